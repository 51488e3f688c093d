/*
 * Lets a user reset a password by phone: a verification code is requested first, then the phone,
 * new password and code are submitted. Both requests call UserUtils.GetPass on a background thread
 * and post the result to the handler, as message 1 for the submit and message 2 for the code
 * request. The handler dismisses the shared loading dialog and reacts on the main thread.
 * getCheckCodeStatus blocks repeated code requests until a request fails or the countdown in
 * showWaiting runs out.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码
 */
public class UserGetPass extends BaseActivity {

	EditText uPhone,uPass1,etCode;
	/**
	 * True while a new code may be requested. Cleared when a request starts, and set again on a
	 * failed request or when the countdown reaches zero.
	 */
	private boolean getCheckCodeStatus = true;
	private TextView tvTitle, tvGetCheck;
	/**
	 * Decremented once per countdown tick and reset to 120 when the countdown ends, so the next
	 * countdown starts from the full value.
	 */
	private int secondStep = 120;//重新获取验证码的倒计时秒数
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button mBtnRight = (Button) findViewById(R.id.btnRight);
		mBtnRight.setText("注册");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserGetPass.this, UserRegister.class));
				finish();
			}
		});

		uPhone  =(EditText) findViewById(R.id.etPhone); 
		uPass1	=(EditText) findViewById(R.id.etPass1); 
		etCode	=(EditText) findViewById(R.id.etCode); 
		tvTitle	=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("找回密码");
		tvGetCheck = (TextView) findViewById(R.id.tvGetChkCode);
		tvGetCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GetChkCode();
			}
		});
		dialog = new LoadDialog(this, R.style.dialog);
	}

	public void btnSubmit(View view) {
		final String phone = uPhone.getText().toString().trim();
		final String pass1 = uPass1.getText().toString().trim();
		final String chkCode = etCode.getText().toString().trim();
		// Checks in order: the phone is exactly 11 characters after trimming, the password passes
		// CFun.IsNewUPassword, and the code is exactly 5 characters. The first failure shows a
		// toast and returns before any network call.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
			return;
		}
		if (!CFun.IsNewUPassword(pass1)) {
			showToast(R.string.check_password);
			return;
		}
		if (chkCode.length() != 5) {
			showToast(R.string.check_captcha);
			return;
		}
		dialog.show();
		final String mCode = CFun.getUUID(this);
		// Runs off the main thread. A returned result, even null, is posted as message 1; an
		// exception is only printed and nothing is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ZheStatus zs = UserUtils.GetPass(phone, pass1, chkCode, mCode);
					handler.sendMessage(handler.obtainMessage(1, zs));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void GetChkCode(){
		// While a request or countdown is in progress, the click does nothing.
		if(getCheckCodeStatus){
			final String phone = uPhone.getText().toString().trim();
			if (phone.length() != 11) {
				showToast(R.string.check_phone);
				return;
			}
			this.getCheckCodeStatus=false;
			dialog.show();
			final String mCode = CFun.getUUID(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Sent with an empty password and code. The result is posted as message 2,
						// so the handler treats it as a code request.
						ZheStatus zs = UserUtils.GetPass(phone, "", "", mCode);
						handler.sendMessage(handler.obtainMessage(2, zs));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Each call schedules one tick a second later on a new Handler on the main thread. A tick
	 * either shows the remaining seconds and reschedules itself, or, once secondStep is 0,
	 * re-enables requests and restores the label. Starting from 120, the label runs from "120秒后获取"
	 * down to "1秒后获取", then resets after about 121 seconds.
	 */
	private void showWaiting(){
		Handler mHandler=new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(secondStep<=0){
					getCheckCodeStatus=true;
					tvGetCheck.setText(getResources().getString(R.string.register_get_captcha));
					secondStep=120;
				}else {
					tvGetCheck.setText(secondStep + "秒后获取");
					secondStep--;
					showWaiting();
				}
			}
		},1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both message kinds, because both requests show the same dialog.
			dialog.dismiss();
			ZheStatus zheStatus = (ZheStatus) msg.obj;
			switch (msg.what) {
				case 1:
					if (zheStatus == null) {
						showToast(R.string.error_unknown);
					} else if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
						showToast(R.string.password_success);
						finish();
					}else{
						showToast(zheStatus.getErrorMessage());
					}
					break;
				case 2:
					// A null or failed result re-enables code requests so the user can retry. A
					// success starts the countdown, which keeps requests blocked until it ends.
					if(zheStatus==null){
						getCheckCodeStatus=true;
						showToast(R.string.error_unknown);
					}else if(zheStatus.getErrStatus()==StatusCodeConstant.CODE_SUCCESS){
						showWaiting();
					}else{
						getCheckCodeStatus=true;
						showToast(zheStatus.getErrorMessage());
					}
			}
		}
	};

	@Override
	public void onResume(){
		super.onResume();
		// Shows the dayNightCover overlay when night mode is set. It is checked on every resume,
		// so a change made on another screen applies on return.
		ReadSettingEntity myReadSetting=new ReadSettingEntity(this);
		RelativeLayout mRelativeLayout = (RelativeLayout) this.findViewById(R.id.dayNightCover);
		if(myReadSetting.GetNightStatus()){
			mRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			mRelativeLayout.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Drops pending result messages so handleMessage does not run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
