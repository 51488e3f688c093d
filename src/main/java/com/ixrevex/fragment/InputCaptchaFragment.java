/*
 * Verifies a phone number by SMS code, either to log in or to bind the number to the current
 * account. On start it registers an SMS observer and begins a 30-second countdown driven by
 * delayed HANDLER_TIME messages. When it runs out, the label turns into a resend link that
 * requests a new code. Login and resend run on worker threads and post their replies to the
 * handler, and parseZheStatus turns a reply into a stored user and finishes the activity. Any
 * error restarts the countdown so the user can try again.
 */
package com.ixrevex.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.R;
import com.ixrevex.SmsContent;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

import org.jsoup.internal.StringUtil;

public class InputCaptchaFragment extends StatefulFragment {
	/**
	 * Phone number passed in the arguments under "phone"; used in every request and saved on the
	 * user.
	 */
	private String phone;
	/**
	 * Device identifier from CFun.getUUID, sent with every request.
	 */
	private String mCode;
	private EditText etCaptcha;
	/**
	 * 登录
	 */
	private final static int HANDLER_LOGIN = 1;
	/**
	 * 短信验证码
	 */
	private final static int HANDLER_SEND_CAPTCHA = 2;
	/**
	 * 短信时间
	 */
	private final static int HANDLER_TIME = 3;
	
	/**
	 * 短信变化
	 */
	private final static int HANDLER_SMS = 4;
	private Dialog dialog;
	private TextView tvReceiveSmsTime;
	/**
	 * Seconds still shown in the countdown; ticks display 30 down to 0, so the resend link appears
	 * on the 32nd tick.
	 */
	private int secondsLeft = 30;//倒计时
	private boolean countdownRunning = true;
	private SmsContent smsContent;
	/**
	 * Id of the locally stored user, sent with login requests along with isBind.
	 */
	private int uId = 0;
	/**
	 * 是否已经绑定手机 0 未绑定 1绑定
	 */
	private int isBind = 0;
	private User user;
	/**
	 * true 登录 false 绑定手机
	 */
	private boolean isLogin;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_LOGIN:
				parseZheStatus(msg.obj, false);
				break;
			case HANDLER_SEND_CAPTCHA:
				parseZheStatus(msg.obj,true);
				break;
			case HANDLER_TIME:
				// countdownRunning is cleared when a login starts, which stops the countdown. A failed reply
				// lets it go on; a successful resend sets it back to true and restarts from 30.
				if (countdownRunning) {
					// Each tick shows the remaining seconds, decrements, and schedules the next
					// tick one second later; at -1 it stops scheduling and offers the resend link.
					if (secondsLeft >= 0) {
						tvReceiveSmsTime.setText(Html.fromHtml(getString(R.string.receive_sms_time, secondsLeft)));
						tvReceiveSmsTime.setTextColor(getActivity().getResources().getColor(R.color.black9));
						tvReceiveSmsTime.setClickable(false);
						secondsLeft--;
						handler.sendEmptyMessageDelayed(HANDLER_TIME, 1000);
					}else{
						tvReceiveSmsTime.setText(getString(R.string.re_send_captcha));
						tvReceiveSmsTime.setTextColor(getActivity().getResources().getColor(R.color.red));
						tvReceiveSmsTime.setClickable(true);
					}
					tvReceiveSmsTime.refreshDrawableState();
				}
				break;
			case HANDLER_SMS:
				// The SMS observer posts the text it extracted; it is placed in the field and the
				// normal login checks run on it.
				etCaptcha.setText((String)msg.obj);
				login();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected int setContentView() {
		return R.layout.fragment_input_captcha;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		Bundle data = getArguments();
		phone = data.getString("phone");
		// Defaults to login mode when the argument is absent.
		isLogin = data.getBoolean("isLogin", true);
		mCode = CFun.getUUID(getActivity());
		((Button)view.findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
		etCaptcha = (EditText) view.findViewById(R.id.etCaptcha);
		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
		((TextView)view.findViewById(R.id.tvReceiveSmsPhone)).setText(Html.fromHtml(getString(R.string.send_captcha_to_phone,phone)));
		tvReceiveSmsTime = ((TextView)view.findViewById(R.id.tvReceiveSmsTime));
		tvReceiveSmsTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendCaptcha();
			}
		});
		tvReceiveSmsTime.setClickable(false);
		
		smsContent = new SmsContent(handler,getActivity(),HANDLER_SMS);
		getActivity().getContentResolver().registerContentObserver(Uri.parse( "content://sms/"), true,smsContent); 
		user = UserLocal.getInstance().getUser();
		uId = user.getId();
		// 1 if the stored user already has a phone number, otherwise 0.
		isBind = !TextUtils.isEmpty(user.getPhone())?1:0;
		handler.sendEmptyMessage(HANDLER_TIME);
	}
	private void login() {
		final String captcha = etCaptcha.getText().toString().trim();
		if (StringUtil.isBlank(captcha)) {
			Toast.makeText(getActivity(), getString(R.string.input_captcha), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only five-character codes are sent; anything else shows a check-code message.
		if (captcha.length() != 5) {
			Toast.makeText(getActivity(), getString(R.string.check_captcha), Toast.LENGTH_SHORT).show();
			return;
		}
		// Pauses the countdown while the request runs; the chain of delayed ticks ends at the next
		// tick.
		countdownRunning = false;
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object ret = isLogin?UserUtils.login(phone, mCode, captcha,uId,isBind):UserUtils.BindMobile(phone, UserLocal.getInstance().getUser().getId(), mCode, captcha);
				handler.sendMessage(handler.obtainMessage(HANDLER_LOGIN,ret));
			}
		}).start();
		
	}
	private void sendCaptcha() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The resend uses the login overload without a code, or the bind call with an
				// empty code.
				Object ret = isLogin?UserUtils.login(phone, mCode,uId):UserUtils.BindMobile(phone, UserLocal.getInstance().getUser().getId(), mCode, "");
				handler.sendMessage(handler.obtainMessage(HANDLER_SEND_CAPTCHA,ret));
			}
		}).start();
		
	}
	/**
	 * Handles replies from both login and resend; isSend tells them apart, since both kinds can
	 * return a ZheStatus.
	 */
	private void parseZheStatus(Object object,boolean isSend){
		dialog.dismiss();
		if (object == null) {
			showToast(R.string.error_unknown);
			countdownRunning = true;
			// Removing pending ticks before posting one keeps only one countdown chain running;
			// secondsLeft is not reset, so the countdown continues from where it stopped.
			handler.removeMessages(HANDLER_TIME);
			handler.sendEmptyMessage(HANDLER_TIME);
			return;
		}
		User user = null;
		if (object instanceof ZheStatus) {
			ZheStatus zheStatus = (ZheStatus) object;
			if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
				if (isSend) {
					countdownRunning = true;
					// A resent code restarts the countdown from the full 30 seconds.
					secondsLeft = 30;
					handler.sendEmptyMessage(HANDLER_TIME);
				}else{
					if (isLogin) {
						user = new User();
						// In login mode the new user's id comes from objCode, and the username is
						// derived from that id.
						user.setId(zheStatus.getObjCode());
						user.setUsername(CFun.makeUserName(zheStatus.getObjCode()));
					}else{
						user = UserLocal.getInstance().getUser();
					}
					user.setPhone(phone);
					UserLocal.getInstance().login(user);
					getActivity().setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
					getActivity().finish();
				}
			} else {
				showToast(zheStatus.getErrorMessage());
				countdownRunning = true;
				handler.removeMessages(HANDLER_TIME);
				handler.sendEmptyMessage(HANDLER_TIME);
			}
		}else{
			// Any reply that is not a ZheStatus is treated as the full account info of a
			// successful login.
			AppUserInfo userInfo = (AppUserInfo) object;
			if (isLogin) {
				user = new User();
				user.setId(userInfo.getuId());
				user.setUsername(CFun.makeUserName(userInfo.getuId()));
				// The server name becomes the nickname only when it is non-empty and differs from
				// the phone number.
				if (!TextUtils.isEmpty(userInfo.getuName()) && !phone.equals(userInfo.getuName())) {
					user.setNickname(userInfo.getuName());
				}
				user.setHeadportraitUrl(userInfo.getLogoUrl());
				// Stores the account's balances and expiry date alongside the login.
				CFun.saveMoney(userInfo.getTotalMoney(),userInfo.getTotalGiveMoney(),userInfo.getExpireDate());
			}else{
				user = UserLocal.getInstance().getUser();
			}
			user.setPhone(phone);
			UserLocal.getInstance().login(user);
			getActivity().setResult(StatusCodeConstant.LOGIN_RESULT_CODE);
			getActivity().finish();
		}
	}
	@Override
	public void onDestroy() {
		// Stops pending ticks and SMS messages and releases the observer before the view is
		// destroyed.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		countdownRunning = false;
		getActivity().getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}
}
