/*
 * Registers an account with a phone number and a password entered twice. btnSubmit validates the
 * input, shows the loading dialog and calls UserUtils.registerUser on a background thread. The
 * result is posted to the handler as message 1, which dismisses the dialog, shows a toast and
 * closes the screen on success. The right-hand title button also just closes the screen.
 */
package com.ixrevex;

import android.app.Dialog;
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
 * 注册
 */
public class UserRegister extends BaseActivity {

	EditText uPhone,uPass1,uPass2;
	private TextView tvTitle;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
		// Its click only finishes this activity, returning to whatever screen is below it in the
		// back stack.
		mBtnRight.setText("登录");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle	=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("注册");
		uPhone  =(EditText)	findViewById(R.id.etPhone);
		uPass1	=(EditText)	findViewById(R.id.etPass1);
		uPass2	=(EditText)	findViewById(R.id.etPass2);
		dialog  =new LoadDialog(this,R.style.dialog);
	}

	public void btnSubmit(View view) {
		final	String phone = uPhone.getText().toString().trim();
		final String pass1 = uPass1.getText().toString().trim();
		String pass2 = uPass2.getText().toString().trim();
		// Checks in order: an 11-character phone, a password accepted by CFun.IsNewUPassword, and
		// a second entry equal to the first. The first failure shows its toast and nothing is
		// sent.
		if (phone.length() != 11) {
			showToast(R.string.check_phone);
			return;
		}
		if (!CFun.IsNewUPassword(pass1)) {
			showToast(R.string.check_password);
			return;
		}
		if(!pass1.equals(pass2)){
			showToast(R.string.check_affirm_password);
			return;
		}
		dialog.show();
		// Read on the main thread before the worker starts, and sent along with the phone and
		// password.
		final	String mCode  = CFun.getUUID(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ZheStatus zs = UserUtils.registerUser(phone, pass1, mCode);
					// If registerUser throws, the exception is printed and no message is posted.
					handler.sendMessage(handler.obtainMessage(1, zs));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if(msg.what==1) {
				ZheStatus zheStatus = (ZheStatus) msg.obj;
				// A null result gives the unknown-error toast. CODE_SUCCESS gives the success
				// toast and closes the screen. Any other status shows the message carried by the
				// result.
				if (zheStatus == null) {
					showToast(R.string.error_unknown);
				} else if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
					showToast(R.string.register_success);
					finish();
				} else {
					showToast(zheStatus.getErrorMessage());
				}
			}
		}
	};

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		ReadSettingEntity myReadSetting=new ReadSettingEntity(this);
		RelativeLayout mRelativeLayout = (RelativeLayout) this.findViewById(R.id.dayNightCover);
		if(myReadSetting.GetNightStatus()){
			mRelativeLayout.setVisibility(View.VISIBLE);
		}else{
			mRelativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Removes pending messages so a late result cannot reach the dismissed dialog or the
		// finished activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
