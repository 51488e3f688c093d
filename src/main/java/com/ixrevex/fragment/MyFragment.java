/*
 * Drives the user-centre screen: it shows the user's name, avatar, balance or expiry date and
 * unread-message badge inside a pull-down-to-refresh scroll view, and it routes taps to other
 * screens. onResume reads the locally stored user. For a positive id, it fetches fresh info on a
 * worker thread, and the handler applies it to the views and replaces the stored user. For a
 * logged-in account, the handler then starts a second fetch for message totals, whose result comes
 * back through the noteTotal field and HANDLER_GETNOTE. A create-user path asks the server for a
 * new id and stores it locally before reloading. Every tap except the sex preference needs a user
 * with a positive id, and without one it opens the login screen.
 */
package com.ixrevex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lornenor.PullToRefreshBase;
import com.lornenor.PullToRefreshScrollView;
import com.ixrevex.FeedBackActivity;
import com.ixrevex.LoginActivityOther;
import com.ixrevex.MainActivity;
import com.ixrevex.MyCommentActivity;
import com.ixrevex.MyWelfareActivity;
import com.ixrevex.OrderHistoryActivity;
import com.ixrevex.PayHistoryActivity;
import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.SignActivity;
import com.ixrevex.UserBookPreference;
import com.ixrevex.UserInfoActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.LoadDialog;

public class MyFragment extends StatefulFragment implements View.OnClickListener {

	private TextView tvCoin;
	private String coinFormat;
	private TextView tvUsername;
	private Button btnCreateUser;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private DisplayImageOptions options;
	private ImageView ivHeadportrait;

	/**
	 * Refreshed from UserLocal in initUserInfo and replaced in parseCreateUserData; getUserInfo's
	 * worker and the click guard read it.
	 */
	private User user = null;
	private String mCode;
	/**
	 * Created lazily in createUser, so it may still be null when the handler or onDestroy runs.
	 */
	private Dialog dialog;
	private TextView userSignBtn ;
	private static final int HANDLER_INIT_USER = 1;
	private static final int HANDLER_CREATE_USER = 2;
	private static final int HANDLER_GETNOTE = 3;
	/**
	 * Written by the GetNoteInfo worker thread; HANDLER_GETNOTE carries no object, so SetNoteInfo
	 * reads the value from here.
	 */
	private AppNoteTotal noteTotal = null;
	private TextView tvNoteMessage;//代表消息条数
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if(isFinishing()){
				return;
			}
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			
			switch (msg.what) {
			case HANDLER_INIT_USER:
				((MainActivity)getActivity()).DialogDismiss();
				boolean isBaoNian = false;
				// Ends the pull indicator on every info reply, whether the fetch came from a pull
				// or from onResume.
				pullToRefreshScrollView.onPullDownRefreshComplete();
				pullToRefreshScrollView.setLastUpdatedLabel(CFun.getCurrentDate());
				// A null or ZheStatus result means the fetch failed: the views and the stored user
				// are left as they were.
				if (msg.obj != null && !(msg.obj instanceof ZheStatus)) {
					AppUserInfo info = (AppUserInfo)msg.obj;
					// When the uId is 0, no message totals are fetched, but the code below still
					// saves the money values and stores a user with id 0.
					if (info.getuId() ==0) {
						//用户未登录
						tvUsername.setText("点击登录");
						tvCoin.setText("登录后可享受更多特权");
					}else{
						String name =info.getniceName();
						if(!name.equals(user.getNickname())){
							UserLocal.getInstance().setNickname(name);
						}
						
						UserLocal.getInstance().setHeadportraitUrl(info.getLogoUrl());
						ImageLoader.getInstance().displayImage(info.getLogoUrl(), ivHeadportrait, options);
						tvUsername.setText(name);
						String expireDate = info.getExpireDate();
						// An empty expiry date formats coinFormat with the total money and the
						// given money; otherwise the expiry text is shown and the user is flagged
						// as isBaoNian.
						if(expireDate.equals("")){
							tvCoin.setText(String.format(coinFormat,info.getTotalMoney(),info.getTotalGiveMoney()));								
							isBaoNian = false;
						}else{
							expireDate = String.format(getString(R.string.usercenterbaonian), expireDate);
							tvCoin.setText(expireDate);
							isBaoNian = true;
						}
						GetNoteInfo();
					}
					// The server values always replace the locally stored user, which the next
					// initUserInfo will read.
					CFun.saveMoney(info.getTotalMoney(), info.getTotalGiveMoney(), info.getExpireDate());	
					User newuser = new User();
					newuser.setId(info.getuId());
					newuser.setUsername(info.getuName());
					newuser.setNickname(info.getniceName());
					newuser.setHeadportraitUrl(info.getLogoUrl());
					newuser.setPhone(info.getuPhone());
					newuser.setuFrom(info.getuFrom());
					newuser.setisBaoNian(isBaoNian);
					//保存用户信息
					UserLocal.getInstance().login(newuser);
				}
				break;
			case HANDLER_CREATE_USER:
				// createUser's worker can post null here; parseCreateUserData handles that as a
				// network error.
				parseCreateUserData((ZheStatus)msg.obj);
				break;
			case HANDLER_GETNOTE:
				SetNoteInfo();
				break;
			}
			
		}
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_my;
	}

	@Override
	protected void initViews(View parentView) {
		super.initViews(parentView);
		// Taken from MainPreferences, not from CFun.getUUID as on the phone-input screen.
		mCode = MainPreferences.getInstance().getMCode();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and placed inside the refresh scroll view, so the profile
		// widgets are looked up in mainView, while btnCreateUser and the container come from
		// parentView.
		View mainView = inflater.inflate(R.layout.activity_my, null);
		pullToRefreshScrollView = new PullToRefreshScrollView(getActivity());
		// Only pull-down is enabled, and it refetches the user info; the pull-up callback is
		// empty.
		pullToRefreshScrollView.setPullRefreshEnabled(true);
		pullToRefreshScrollView.setPullLoadEnabled(false);
		pullToRefreshScrollView.setScrollLoadEnabled(false);
		pullToRefreshScrollView.getRefreshableView().addView(mainView);

		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getUserInfo();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		btnCreateUser = (Button) parentView.findViewById(R.id.btnCreateUser);
		btnCreateUser.setOnClickListener(this);
		FrameLayout container = (FrameLayout) parentView.findViewById(R.id.container);
		container.addView(pullToRefreshScrollView);
		
		tvCoin = (TextView) mainView.findViewById(R.id.tvCoin);
		coinFormat =getString(R.string.coin);
		tvUsername = (TextView) mainView.findViewById(R.id.tvUsername);
		ivHeadportrait = (ImageView) mainView.findViewById(R.id.ivHeadportrait);
		mainView.findViewById(R.id.userSign).setOnClickListener(this);
		mainView.findViewById(R.id.userInfo).setOnClickListener(this);
		mainView.findViewById(R.id.recharge).setOnClickListener(this);
		mainView.findViewById(R.id.myOrder).setOnClickListener(this);
		mainView.findViewById(R.id.payHistory).setOnClickListener(this);
		mainView.findViewById(R.id.myComment).setOnClickListener(this);
		mainView.findViewById(R.id.feedback).setOnClickListener(this);
		mainView.findViewById(R.id.login).setOnClickListener(this);
		mainView.findViewById(R.id.sex).setOnClickListener(this);
		mainView.findViewById(R.id.myTask).setOnClickListener(this);
		// Hidden even though a click listener was set just above.
		mainView.findViewById(R.id.myComment).setVisibility(View.GONE);
		tvNoteMessage = (TextView) mainView.findViewById(R.id.tvNoteMessage);
		int defaultImageId = R.drawable.user_img_gg;
		if (CommonLocal.getInstance().getSex()==2) {
			defaultImageId = R.drawable.user_img_mm;
		}
		
		// Half of the avatar size, so a 120px avatar gets a 60px corner radius; these options
		// serve both avatar loads and fall back to the sex-based default picture.
		int radius = getResources().getDimensionPixelSize(R.dimen.my_headportrait_width_height) / 2;
		options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(defaultImageId)//
				.showImageForEmptyUri(defaultImageId)//
				.showImageOnFail(defaultImageId)//
				.cacheInMemory(true)//
				.cacheOnDisc(true)//
				.imageScaleType(ImageScaleType.EXACTLY)//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.displayer(new RoundedBitmapDisplayer(radius))//
				.build();
	}

	@Override
	public void onResume() {
		// Resets the avatar to the default for the current sex preference; initUserInfo then loads
		// the user's image over it when there is a user.
		if (CommonLocal.getInstance().getSex() == 2)
			ivHeadportrait.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.user_img_mm));
		else
			ivHeadportrait.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.user_img_gg));
		initUserInfo();
		super.onResume();
	}

	private void initUserInfo() {
		user = UserLocal.getInstance().getUser();
		// The logged-out branch only sets the prompt texts and does not change the visibility of
		// btnCreateUser or the scroll view.
		if (user == null || (user != null && user.getId() <= 0)) {
			tvUsername.setText("点击登录");
			tvCoin.setText("登录后可享受更多特权");
		} else {
			btnCreateUser.setVisibility(View.GONE);
			pullToRefreshScrollView.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHeadportrait, options);
			getUserInfo();
			
		}
	}
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user field is set before the thread starts, so the worker sees the user from
				// the latest initUserInfo.
				Object data = UserUtils.getUserInfo(user.getId());
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER, data));
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The sex view is exempt from the login check; every other id, btnCreateUser among them,
		// goes to loginUser when the user id is not positive.
		if (v.getId() != R.id.sex) {
			// 是否登录
			if (user == null || user.getId() <= 0) {
				loginUser();
				return;
			}
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnCreateUser:// 点击我 创建用户表
			createUser();
			break;
		case R.id.userSign://零钱签到
			intent = new Intent(getActivity(),SignActivity.class);
			startActivity(intent);
			break;
		case R.id.userInfo:// 个人资料
			intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		// Both the login and userInfo entries open UserInfoActivity.
		case R.id.login:// 登录
			intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.recharge:// 充值
			intent = new Intent(getActivity(), RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.myOrder:// 我的订单
			intent = new Intent(getActivity(), OrderHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.payHistory:// 零钱历史记录
			intent = new Intent(getActivity(), PayHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.myComment:// 我的评价
			intent = new Intent(getActivity(), MyCommentActivity.class);
			startActivity(intent);
			break;
		case R.id.feedback:// 意见反馈
			intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.sex://性别 偏好
			intent = new Intent(getActivity(), UserBookPreference.class);
			startActivity(intent);
			break;
		case R.id.myTask:
			intent = new Intent(getActivity(), MyWelfareActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void loginUser() {
		Intent intent = new Intent(getActivity(), LoginActivityOther.class);
		startActivity(intent);
	}

	// 点击我
	private void createUser() {
		if (dialog == null) {
			dialog = new LoadDialog(getActivity(), R.style.dialog);
		}
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The status may be null, and parseCreateUserData treats that as a network error.
				ZheStatus status = UserUtils.createUser(mCode);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_USER, status));
			}
		}).start();
	}

	private void parseCreateUserData(ZheStatus status) {
		dialog.dismiss();
		if (status == null) {
			showToast(R.string.error_not_network);
		} else {
			// On success the objCode becomes the new user id and its username comes from
			// CFun.makeUserName; initUserInfo then shows it and starts a full info fetch.
			if (status.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
				user = new User();
				user.setId(status.getObjCode());
				user.setUsername(CFun.makeUserName(status.getObjCode()));
				UserLocal.getInstance().login(user);
				// 重新加载用户信息
				initUserInfo();
			} else {
				showToast(status.getErrorMessage());
			}
		}
	}

	@Override
	public void onDestroy() {
		if(dialog!=null){
			dialog.dismiss();
		}
		// Drops every queued reply, so no handler code touches the views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void GetNoteInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The id is read from UserLocal, not from the user field; no request is made for
				// ids of 0 or below.
				int uId = UserLocal.getInstance().getUser().getId();
				if(uId >0){
					Object obj = UserUtils.GetNoteInfo(uId);
					// Any result other than an AppNoteTotal is dropped without posting a message,
					// so the badge keeps its old state.
					if(obj instanceof AppNoteTotal)
					{
						noteTotal = (AppNoteTotal)obj;
						handler.sendMessage(handler.obtainMessage(HANDLER_GETNOTE));
					}
				}
			}
		}).start();
	}
	private void SetNoteInfo()
	{
		// A count of 3 shows "3" on a visible badge, while 0 or less sets "0" and hides it; either
		// way the count is passed to MainActivity's footer.
		if(noteTotal.getCmd() >0)
		{
			tvNoteMessage.setText(String.valueOf(noteTotal.getCmd()));
			tvNoteMessage.setVisibility(View.VISIBLE);
		}else {
			tvNoteMessage.setText("0");
			tvNoteMessage.setVisibility(View.GONE);
		}
		((MainActivity)getActivity()).SetFootShowMessage(noteTotal.getCmd());
	}
}
