/*
 * Shows a list of reward entries, fetches their state from the server, and lets the user claim
 * each reward, sign in or share a book. Every network call runs on a new worker thread. Each
 * worker posts its result to the single `handler` using a `what` code. The handler updates
 * `welfareInfo` and calls `initWelfareInfo`, which decides which button each row shows. Sharing is
 * a separate flow: `shareOne` stores one book's details, then one of the `send...` methods pushes
 * it to an SDK. A successful share is recorded in `userSetting`, and that unlocks the share
 * reward. `onResume` re-reads settings and fetches the server state again.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.HttpImage;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.AppWelfareInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.Dialog_Share;
import com.ixrevex.widget.Dialog_Sharemore;
import com.ixrevex.widget.Dialog_welfare;
import com.ixrevex.widget.LoadDialog;
import com.sina.weibo.sdk.openapi.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The one `onClick` below serves both the action buttons and the row containers, so tapping either
 * one starts the same action.
 */
public class MyWelfareActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Each row has an "Over" button plus one or two action buttons. After `initWelfareInfo` runs
	 * with data, exactly one button per row is visible.
	 */
	TextView  tFirstLogin,tFirstCZ,tSevenDay,tSevenDayDays,tShareDay;
	Button bOverShareDay,bCanShareDay,bGetShareDay;
	Button bOverSevenDay,bCanSevenDay,bCanSignDay;
	Button bOverFirstCZ,bCanFirstCZ;
	Button bOverFirstLogin,bCanFirstLogin;
	
	
	/**
	 * Stays null until the first fetch returns. `GetFirstLogin`, `GetFirstCZ`, `StartSignBox` and
	 * `GetShareDay` return early while it is null. Its `Give...` flags use 0 for done, 1 for
	 * claimable and 2 for an action the user still has to take. Success handlers set them to 0
	 * locally.
	 */
	private AppWelfareInfo welfareInfo;
	/**
	 * Holds a local flag, read through `getMyShareWxGetMoneyDay`. `menuSetShareSuccess(true)` sets
	 * it to "1" and a granted share reward resets it to "0". The share reward can only be claimed
	 * while the flag is set.
	 */
	private UserSettingEntity userSetting;
	
	/**
	 * All `what` codes share one switch in `handler`, so 100–105 and 301–303 must stay distinct.
	 */
	private final int HANDLER_INIT_USER = 100;
	private final int HANDLER_GIVE_FIRSTLOGIN = 101;
	private final int HANDLER_GIVE_FIRSTCZ = 102;
	private final int HANDLER_GIVE_SEVENDAY = 103;
	private final int HANDLER_GIVE_SHAREBOOKLIST = 104;
	private final int HANDLER_GIVE_SHAREBOOKMONEY = 105;
	/**
	 * The loading dialog. The handler dismisses it for every message, including paths that never
	 * showed it.
	 */
	private  Dialog dialog;
	/**
	 * Read once in `initActivityViews`. Every request needs a non-null user with an id above 0.
	 */
	private  User user=null;
	public  Tencent mTencent;
	private IWXAPI shareApi;
	/**
	 * Written by the image-download worker before it posts its message. `sendWXHY` and `sendWXYQ`
	 * read it only when that message arrives.
	 */
	private byte[] shareImgByte;
	
	private Dialog_welfare dialogWelfare;
	private Dialog_Share dialogShareOne;
	private Dialog_Sharemore dialogShare;

	
	/**
	 * Set by `shareOne` and read by every `send...` method, so `shareOne` must run before any
	 * share. `firstId` holds the book's `Author` field and becomes part of the shared URL path.
	 */
	private int bid;
	private String bookName;
	private String bookIntroduce;
	private String firstId;
	
	
	private final int SHARE_WX_GETIMGSUCCESS=301;
	private final int SHARE_WX_GETIMGSUCCESS_YQ=302;
	private final int SHARE_WX_GETIMGFALSE=303;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		// Created here because `initWelfareInfo`, `GetShareDay` and `onResume` all read it.
		userSetting=new UserSettingEntity(this);
		 this.setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的福利");
		Button btnRight=(Button)findViewById(R.id.btnRight);
		btnRight.setText("福利说明");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, browserActivity.class);
				intent.putExtra("showinfo", 4);
				context.startActivity(intent);
			}
		});
		tFirstLogin=(TextView)findViewById(R.id.txtFirstLogin);
		tFirstCZ=(TextView)findViewById(R.id.txtFirstCZ);
		tSevenDay=(TextView)findViewById(R.id.txtSvenDay);
		tSevenDayDays=(TextView)findViewById(R.id.txtSevenDayDays);
		tShareDay=(TextView)findViewById(R.id.txtShareDay);
		tFirstLogin.setText(Html.fromHtml(getString(R.string.first_login_txt)));
		tFirstCZ.setText(Html.fromHtml(getString(R.string.first_pay_txt)));
		tSevenDay.setText(Html.fromHtml(getString(R.string.first_signin_txt)));
		tShareDay.setText(Html.fromHtml(getString(R.string.first_sharebook_txt)));
		bOverShareDay=(Button)findViewById(R.id.btnOverShareDay);
		bCanShareDay=(Button)findViewById(R.id.btnCanShareDay);
		bGetShareDay=(Button)findViewById(R.id.btnGetShareDay);
		bOverSevenDay=(Button)findViewById(R.id.btnOverSevenDay);
		bCanSevenDay=(Button)findViewById(R.id.btnCanSevenDay);
		bCanSignDay=(Button)findViewById(R.id.btnCanSignDay);
		bOverFirstCZ=(Button)findViewById(R.id.btnOverFirstCZ);
		bCanFirstCZ=(Button)findViewById(R.id.btnCanFirstCZ);
		bOverFirstLogin=(Button)findViewById(R.id.btnOverFirstLogin);
		bCanFirstLogin=(Button)findViewById(R.id.btnCanFirstLogin);
		
		bCanShareDay.setOnClickListener(this);
		bCanSevenDay.setOnClickListener(this);
		bGetShareDay.setOnClickListener(this);
		bCanSignDay.setOnClickListener(this);
		bCanFirstCZ.setOnClickListener(this);
		bCanFirstLogin.setOnClickListener(this);
		findViewById(R.id.rlFirstLogin).setOnClickListener(this);
		findViewById(R.id.rlFirstCZ).setOnClickListener(this);
		findViewById(R.id.rlSevenDay).setOnClickListener(this);
		findViewById(R.id.rlShareDay).setOnClickListener(this);
		// The null check keeps the existing loading dialog if this method runs again.
		if (dialog == null) {
			dialog = new LoadDialog(this, R.style.dialog);
		}
		// Both SDK handles must exist before any share method runs. `sendWXHY`, `sendWXYQ` and the
		// QQ methods use them without checking for null.
		shareApi = WXAPIFactory.createWXAPI(this, MApplication.WXAppId);
    	mTencent=Tencent.createInstance(MApplication.QQAppKey, this);
    	user=UserLocal.getInstance().getUser();
    	getWelfareInfo();
	} 
	/**
	 * Does nothing when there is no user with a positive id, so `welfareInfo` stays null and no
	 * row changes. The worker only stores the result. Rendering waits for `HANDLER_INIT_USER`, so
	 * the views are touched only on the thread that owns `handler`.
	 */
	private void getWelfareInfo(){
    	if(user!=null&&user.getId()>0)
		{
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					welfareInfo=UserUtils.GetWelfareInfo(user.getId(),CFun.getUUID(MyWelfareActivity.this));
					handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER));
				}
			}).start();
		}
	}
	/**
	 * Keeps one reward dialog and only updates its amount on later calls. Callers pass the amount
	 * for each reward: 100 after the first-login claim, 50 after the seven-day claim, 5 after the
	 * share claim.
	 */
	private void showdialogWelfare(int money){
		if(dialogWelfare==null){
			dialogWelfare=new Dialog_welfare(this, money, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					case R.id.btn_ok:
						//选择书籍阅读
						dialogWelfare.dismiss();
						Intent intent=new Intent(MyWelfareActivity.this, browserActivity.class);
						intent.putExtra("showinfo", 3);
						startActivity(intent);
						break;
					case R.id.btn_cancel:
						dialogWelfare.dismiss();
						break;
					default:
						break;
					}
				}
			});
		}else {
			dialogWelfare.setMoney(money);
		}
		dialogWelfare.show();
	}
	/**
	 * The no-argument `Handler` binds to the looper of the thread that builds the activity.
	 * Messages that arrive after `finish` are dropped before any view is touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MyWelfareActivity.this.isFinishing()) {
				return;
			}
			if(dialog!=null)
				dialog.dismiss();
			switch (msg.what) {
			case HANDLER_INIT_USER:
				initWelfareInfo();
				break;
			// On success the matching flag is set to 0 before re-rendering, so the row switches to
			// its "Over" button and the claim cannot be started again from the screen. A null or
			// non-`ZheStatus` result only dismisses the loading dialog.
			case HANDLER_GIVE_FIRSTLOGIN:
				if(msg.obj!=null&&msg.obj instanceof ZheStatus)
				{
					ZheStatus status=(ZheStatus)msg.obj;
					if(status.getErrStatus()==StatusCodeConstant.CODE_SUCCESS)
					{
						showdialogWelfare(100);
						welfareInfo.GiveLogin=0;
						initWelfareInfo();
					}else {
						showToast(status.getErrRemark());
					}
				}
				break;
			case HANDLER_GIVE_FIRSTCZ:
				if(msg.obj!=null&&msg.obj instanceof ZheStatus)
				{
					ZheStatus status=(ZheStatus)msg.obj;
					if(status.getErrStatus()==StatusCodeConstant.CODE_SUCCESS)
					{
						showdialogWelfare(100);
						welfareInfo.GiveFirstCZ=0;
						initWelfareInfo();
					}else {
						showToast(status.getErrRemark());
					}
				}
				break;
			case HANDLER_GIVE_SEVENDAY:			
				if(msg.obj!=null&&msg.obj instanceof ZheStatus)
				{
					ZheStatus status=(ZheStatus)msg.obj;
					if(status.getErrStatus()==StatusCodeConstant.CODE_SUCCESS)
					{
						showdialogWelfare(50);
						welfareInfo.GiveSevenDay=0;
						initWelfareInfo();
					}else {
						showToast(status.getErrRemark());
					}
				}
				break;
			// A null list shows nothing. The first list creates the share-more dialog and later
			// lists replace its books through `setBookList`. The `btnNext` button moves to the
			// next book in the dialog.
			case HANDLER_GIVE_SHAREBOOKLIST:
				if(msg.obj!=null)
				{
					if(dialogShare==null)
					{
						dialogShare=new Dialog_Sharemore(MyWelfareActivity.this,(List<AppCommendImg>)msg.obj,new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btnClose:
									dialogShare.dismiss();
									break;
								case R.id.btnNext:
									dialogShare.setNextBook();
									break;
								default:
									break;
								}
							}
						});
					}
					else {
						dialogShare.setBookList((List<AppCommendImg>)msg.obj);
					}
					dialogShare.show();
				}
				break;
				// Besides zeroing `GiveDayShare`, this resets the local share flag to "0". A later
				// share has to set it again before another claim is possible.
				case HANDLER_GIVE_SHAREBOOKMONEY:
					ZheStatus status=(ZheStatus)msg.obj;
					if(status==null)
						break;
					if(status.getErrStatus()==StatusCodeConstant.CODE_SUCCESS)
					{
						showdialogWelfare(5);
						userSetting.setMyShareWxGetMoneyDay("0");
						welfareInfo.GiveDayShare=0;
						initWelfareInfo();
					}else {
						showToast(status.getErrRemark());
					}					
					break;
				// The cover download finished. The friend and timeline paths differ only in which
				// builder runs. Any exception during the download leads to the failure toast.
				case SHARE_WX_GETIMGSUCCESS:
					sendWXHY();
					break;
				case SHARE_WX_GETIMGSUCCESS_YQ:
					sendWXYQ();
					break;
				case SHARE_WX_GETIMGFALSE:
					showToast("分享失败");
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With null data nothing changes. Example for the share row: `GiveDayShare` 1 with the local
	 * flag set shows the "get" button, and 1 without the flag shows the "share" button. Any other
	 * value shows "Over".
	 */
	private void initWelfareInfo(){
		if(welfareInfo!=null)
		{
			//首次登陆
			if(welfareInfo.GiveLogin==1)
			{
				bOverFirstLogin.setVisibility(View.GONE);
				bCanFirstLogin.setVisibility(View.VISIBLE);
			}else {
				bOverFirstLogin.setVisibility(View.VISIBLE);
				bCanFirstLogin.setVisibility(View.GONE);
			}
			//首次充值 0-以领取 1-领取 2-充值
			if(welfareInfo.GiveFirstCZ!=0)
			{
				bOverFirstCZ.setVisibility(View.GONE);
				bCanFirstCZ.setVisibility(View.VISIBLE);
				if(welfareInfo.GiveFirstCZ==1)
				{
					bCanFirstCZ.setText("去领取");
				}else if(welfareInfo.GiveFirstCZ==2){
					bCanFirstCZ.setText("去充值");
				}
			}else {
				bOverFirstCZ.setVisibility(View.VISIBLE);
				bCanFirstCZ.setVisibility(View.GONE);
			}
			//分享福利
			if(welfareInfo.GiveDayShare==1)
			{
				if(userSetting.getMyShareWxGetMoneyDay())
				{
					bOverShareDay.setVisibility(View.GONE);
					bGetShareDay.setVisibility(View.VISIBLE);
					bCanShareDay.setVisibility(View.GONE);
				}else {
					bOverShareDay.setVisibility(View.GONE);
					bGetShareDay.setVisibility(View.GONE);
					bCanShareDay.setVisibility(View.VISIBLE);
				}
			}else {
				bOverShareDay.setVisibility(View.VISIBLE);
				bCanShareDay.setVisibility(View.GONE);
				bGetShareDay.setVisibility(View.GONE);
			}
			//七天签到
			if(welfareInfo.SignDayTotal>0)
				tSevenDayDays.setText("[已签"+String.valueOf(welfareInfo.SignDayTotal)+"天]");
			// For `GiveSevenDay`, 1 shows the claim button and any other positive value shows the
			// sign button. Zero or below shows "Over".
			if(welfareInfo.GiveSevenDay>0)
			{
				bOverSevenDay.setVisibility(View.GONE);
				if(welfareInfo.GiveSevenDay==1)
				{
					bCanSevenDay.setVisibility(View.VISIBLE);
					bCanSignDay.setVisibility(View.GONE);
				}else {
					bCanSevenDay.setVisibility(View.GONE);
					bCanSignDay.setVisibility(View.VISIBLE);
				}
			}else {
				bOverSevenDay.setVisibility(View.VISIBLE);
				bCanSevenDay.setVisibility(View.GONE);
				bCanSignDay.setVisibility(View.GONE);
			}
			
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCanFirstCZ:
				GetFirstCZ();
				break;
			case R.id.btnCanFirstLogin:
				GetFirstLogin();
				break;
			// Both seven-day buttons call `StartSignBox`, which branches on `GiveSevenDay`.
			case R.id.btnCanSevenDay:
				StartSignBox();
				break;
			case R.id.btnCanShareDay:
				StartShareBox();
				break;
			case R.id.btnCanSignDay:
				StartSignBox();
				break;
			case R.id.btnGetShareDay:
				GetShareDay();
				break;
			case R.id.rlFirstCZ:
				GetFirstCZ();
				break;
			case R.id.rlFirstLogin:
				GetFirstLogin();
				break;
			case R.id.rlSevenDay:
				StartSignBox();
				break;
			case R.id.rlShareDay:
				StartShareBox();
				break;
			default:
				break;
		}
	}
	/**
	 * Unlike the claim methods, this does not require `welfareInfo` or a user. The argument is 2
	 * when `CommonLocal` reports sex 1 and 3 otherwise. The list comes back as
	 * `HANDLER_GIVE_SHAREBOOKLIST`.
	 */
	private void StartShareBox(){
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<AppCommendImg> bList=BookUtils.getBookShareList(CommonLocal.getInstance().getSex()==1?2:3);
				handler.sendMessage(handler.obtainMessage(HANDLER_GIVE_SHAREBOOKLIST,bList));
			}
		}).start();
	}
	/**
	 * `GiveSevenDay` 1 claims through `GiveWelfareMoney` with 5 and answers with
	 * `HANDLER_GIVE_SEVENDAY`. A value of 2 opens `SignActivity`, and other values do nothing.
	 */
	private void StartSignBox(){
		if(welfareInfo==null) return;
		if(welfareInfo.GiveSevenDay==1)
		{
			if(user!=null&&user.getId()>0)
			{
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZheStatus status=UserUtils.GiveWelfareMoney(user.getId(), 5, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(HANDLER_GIVE_SEVENDAY,status));						
					}
				}).start();
			}
		}else if(welfareInfo.GiveSevenDay==2){
			//去签到
			startActivity(new Intent(MyWelfareActivity.this,SignActivity.class));
		}
	}
	/**
	 * Needs both the server flag and the local share flag. No loading dialog is shown here. The
	 * result arrives as `HANDLER_GIVE_SHAREBOOKMONEY`.
	 */
	private void GetShareDay(){
		if(welfareInfo==null) return;
		if(welfareInfo.GiveDayShare==1&&userSetting.getMyShareWxGetMoneyDay())
		{
			if(user!=null&&user.getId()>0)
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZheStatus status=UserUtils.GiveWelfareMoney(user.getId(), 3, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(HANDLER_GIVE_SHAREBOOKMONEY,status));						
					}
				}).start();
			}
		}
	}
	
	/**
	 * `GiveLogin` 1 claims with 10. A value of 2 opens `LoginActivity` with `isLogin` set to
	 * false, and other values do nothing.
	 */
	private void GetFirstLogin(){
		if(welfareInfo==null) return;
		if(welfareInfo.GiveLogin==1)
		{
			if(user!=null&&user.getId()>0)
			{
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZheStatus status=UserUtils.GiveWelfareMoney(user.getId(), 10, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(HANDLER_GIVE_FIRSTLOGIN,status));						
					}
				}).start();
			}
		}else if(welfareInfo.GiveLogin==2){
			showToast("开始绑定手机");
			startActivity(new Intent(MyWelfareActivity.this, LoginActivity.class).putExtra("isLogin", false));
		}
	}
	/**
	 * `GiveFirstCZ` 2 opens `RechargeActivity`. A value of 1 claims with 11, and 0 does nothing.
	 */
	private void GetFirstCZ(){
		if(welfareInfo==null) return;
		if(welfareInfo.GiveFirstCZ==2)
		{
			//去充值
			startActivity(new Intent(MyWelfareActivity.this,RechargeActivity.class));
		}
		else if(welfareInfo.GiveFirstCZ==1)
		{
			//领取首充福利
			if(user!=null&&user.getId()>0)
			{
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZheStatus status=UserUtils.GiveWelfareMoney(user.getId(), 11, CFun.getUUID(MyWelfareActivity.this));
						handler.sendMessage(handler.obtainMessage(HANDLER_GIVE_FIRSTCZ,status));						
					}
				}).start();
			}
		}
	}
	/**
	 * Copies the book's fields into the shared fields before showing the dialog. Because of this,
	 * each platform button shares the book passed most recently. One `Dialog_Share` is reused and
	 * only its title and id are updated.
	 */
	public void shareOne(AppCommendImg book) {
		bid=book.BId;
		bookName=book.Name;
		bookIntroduce=book.Description;
		firstId=book.Author;
		if(dialogShareOne==null)
		{
			dialogShareOne=new Dialog_Share(this, bookName, bid,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// Passing false only dismisses the dialog and leaves the share flag unchanged.
					case R.id.imgShareClose:
						//取消事件处理
						menuSetShareSuccess(false);
						break;
					case R.id.imgShareWX:
						//分享微信好友
						sendWXHYStart();
						break;
					case R.id.imgShareYQ:
						//分享到微信朋友圈
						sendWXHYStartYQ();
						break;
					case R.id.imgShareQQ:
						sendQQStart();
						break;
					case R.id.imgShareQQKJ:
						sendQQStartKJ();
						break;
					case R.id.imgShareWB:
						sendWBStart();
						break;
					default:
						break;
					}
				}
			});
		}
		else {
			dialogShareOne.setBookInfo(bookName,bid);
		}
		dialogShareOne.show();
	}
	/**
	 * Downloads the cover before sending, because the WeChat message carries the thumbnail bytes.
	 * For example, a `bid` of 42 fetches `WebImgUrl` followed by "upload/book/42/smlcover.jpg".
	 */
	private void sendWXHYStart(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String imgUrl;
				try{
					imgUrl=MApplication.WebImgUrl+"upload/book/"+String.valueOf(bid)+"/smlcover.jpg";
					shareImgByte=HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
				}catch(Exception ex){
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);					
				}				
			}
		}).start();
	}
	/**
	 * Same as `sendWXHYStart`, except it posts `SHARE_WX_GETIMGSUCCESS_YQ`, which leads to
	 * `sendWXYQ`.
	 */
	private void sendWXHYStartYQ(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String imgUrl;
				try{
					imgUrl=MApplication.WebImgUrl+"upload/book/"+String.valueOf(bid)+"/smlcover.jpg";
					shareImgByte=HttpImage.getImage(imgUrl);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS_YQ);
				}catch(Exception ex){
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);					
				}				
			}
		}).start();
	}
	
	/**
	 * Sends to a WeChat chat session. The link omits `firstId`, so a `bid` of 42 gives `WebMUrl`
	 * followed by "book/42.html?share=and". This path does not mark the share as done; `onResume`
	 * handles that through `myShareWx`.
	 */
	private void sendWXHY() {
		String url=MApplication.WebMUrl+"book/"+bid+".html?share=and";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title =bookName;
		msg.description = bookIntroduce;
		msg.thumbData=shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		shareApi.sendReq(req);
	}
	private void sendWXYQ() {
		// The timeline link includes `firstId`, as in "book/42/<firstId>.html?share=and", and the
		// title wraps the book name.
		String url=MApplication.WebMUrl+"book/"+bid+"/"+firstId+".html?share=and";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title ="分享好书——《"+bookName+"》";
		msg.description = bookIntroduce;
		msg.thumbData=shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		shareApi.sendReq(req);
	}
	
	/**
	 * Registers and shares through the Sina manager, then closes the dialog with false. This path
	 * never sets the share flag.
	 */
	private void sendWBStart(){
		ShareManager shareManager=new ShareManager();
		shareManager.registSina(MyWelfareActivity.this);
		String url=MApplication.WebMUrl+"book/"+bid+"/"+firstId+".html?share=and";
		String text ="一盏清茶，一本好书……与《"+bookName+"》相伴，开启读书之旅！好书分享——《"+bookName+"》 "+url;
		shareManager.shareBySina(shareManager.new ShareContentText(text), MyWelfareActivity.this);
		menuSetShareSuccess(false);
	}
	
	
	/**
	 * The listener's `doComplete` is empty. A QQ share is recorded as successful only through the
	 * listener in `onActivityResult`.
	 */
	private void sendQQStart(){
		Bundle params=new Bundle();
    	params.putInt("req_type",1);
    	params.putString("title", "分享好书——《"+bookName+"》");
    	params.putString("summary", bookIntroduce);
    	params.putString("targetUrl",MApplication.WebMUrl+"book/"+bid+"/"+firstId+".html?share=and");
    	params.putString("imageUrl",MApplication.WebImgUrl+"upload/book/"+String.valueOf(bid)+"/smlcover.jpg");
    	params.putString("appName","书橱小说");
    	MyWelfareActivity.this.mTencent.shareToQQ(MyWelfareActivity.this, params, new BaseUiListener(){

			@Override
			protected void doComplete(JSONObject values) {
			}});		
	}
	
	/**
	 * The Qzone call takes the cover as a list of URLs, while `sendQQStart` passes a single
	 * `imageUrl` string.
	 */
	private void sendQQStartKJ(){
        final Bundle params = new Bundle();
        ArrayList<String> imgUrl=new ArrayList<String>();
        imgUrl.add(MApplication.WebImgUrl+"upload/book/"+String.valueOf(bid)+"/smlcover.jpg");
        params.putInt("req_type", 1);
        params.putString("title", bookName);
        params.putString("summary", bookIntroduce);
        params.putString("targetUrl", MApplication.WebMUrl+"book/"+bid+"/"+firstId+".html?share=and");
        params.putStringArrayList("imageUrl", imgUrl);
        params.putString("appName","书橱小说");
        mTencent.shareToQzone(MyWelfareActivity.this, params, new BaseUiListener(){
        	@Override
        	protected void doComplete(JSONObject values) {
        	}
		});
	}
	/**
	 * Ignores null and empty JSON responses, so `doComplete` runs only for a non-empty
	 * `JSONObject`. Errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener{
		@Override
		public void onComplete(Object response) {			
			if (null == response) {
		    	return;
		    }
		    JSONObject jsonResponse = (JSONObject) response;
		    if (null != jsonResponse && jsonResponse.length() == 0) {
		        return;
		    }
		    doComplete(jsonResponse);
		}
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onCancel() {
		}
	}
	/**
	 * Builds a unique tag for each request: the type followed by the current millisecond count, or
	 * only the digits when the type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Always dismisses the single-share dialog. On success it stores "1" and re-renders, so a row
	 * whose `GiveDayShare` is 1 switches to the "get" button.
	 */
	public void menuSetShareSuccess(boolean isSuccess){
		if(dialogShareOne!=null)
		{
			dialogShareOne.dismiss();
		}
		if(isSuccess)
		{
			userSetting.setMyShareWxGetMoneyDay("1");
			initWelfareInfo();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes the QQ result into a listener whose `doComplete` records the share, then lets the
		// base class handle the result.
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(){
			@Override
			protected void doComplete(JSONObject values) {
				menuSetShareSuccess(true);
			}});
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//初始夜间模式
		ReadSettingEntity readSetting=new ReadSettingEntity(this);
		RelativeLayout dayNightCover=(RelativeLayout)this.findViewById(R.id.dayNightCover);
		if(readSetting.GetNightStatus())
			dayNightCover.setVisibility(View.VISIBLE);
		else
			dayNightCover.setVisibility(View.GONE);
		// A stored `myShareWx` of 2 is reset to 0 before being recorded as a success, so it counts
		// once. The refetch that follows updates the rows after the user returns from the sign,
		// recharge or login screens.
		userSetting.readSetting();
		if(userSetting.myShareWx==2) //分享成功
		{
			userSetting.setMyShareWx(0);
			menuSetShareSuccess(true);
		}
		getWelfareInfo();
	}
}
