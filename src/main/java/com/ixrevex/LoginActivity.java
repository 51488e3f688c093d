/*
 * Runs a two-step phone login: InputPhoneFragment first, then InputCaptchaFragment, both added to
 * R.id.container. The title switches between "enter phone number" and "enter verification code"
 * according to whether the fragment back stack has entries. When a phone extra is supplied, the
 * captcha fragment is shown at once. onResume and onPause report to Umeng analytics, and onResume
 * also applies the night-mode cover.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.fragment.InputCaptchaFragment;
import com.ixrevex.fragment.InputPhoneFragment;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {

	private FragmentManager fManager;
	/**
	 * isLogin keeps its default of false until initActivityViews reads the extra, which defaults
	 * to true.
	 */
	private boolean canChangeUser = true,isLogin;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setSwipeAnyWhere(true);
	}
	
	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		
		((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A back-stack entry means the captcha step sits over the phone step, so the
				// button returns to the phone step instead of closing the activity.
				if (fManager.getBackStackEntryCount()>0) {
					fManager.popBackStack();
				} else {
					finish();
				}
			}
		});
		
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("输入手机号");
		
		fManager = getSupportFragmentManager();
		fManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fManager.getBackStackEntryCount() > 0) {
					tvTitle.setText("输入验证码");
				} else {
					tvTitle.setText("输入手机号");
				}
			}
		});
		
		isLogin=getIntent().getBooleanExtra("isLogin", true);
		canChangeUser=getIntent().getBooleanExtra("canchangeuser", true);
		String phone=getIntent().getStringExtra("phone");
		// With a phone number given, the captcha fragment is added with state 0. No back-stack
		// entry is made, so the left button finishes the activity.
		if (phone!=null) {
			tvTitle.setText("输入验证码");
			goToLogin(phone, true, 0);
		} else {
			InputPhoneFragment inputPhoneFragment = new InputPhoneFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLogin", isLogin);
			bundle.putBoolean("canchangeuser", canChangeUser);
			inputPhoneFragment.setArguments(bundle);
			FragmentTransaction transaction = fManager.beginTransaction();
			transaction.add(R.id.container, inputPhoneFragment);
			transaction.commit();
		}
	}
	
	/**
	 * Only state 1 puts the captcha fragment on the back stack, so back returns to the phone step.
	 * Any other state adds it as a root page.
	 */
	public void goToLogin(String phoneNumber,boolean isLogin,int state){
		this.isLogin=isLogin;
		InputCaptchaFragment inputCaptchaFragment = new InputCaptchaFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phone", phoneNumber);
		bundle.putBoolean("isLogin", this.isLogin);
		inputCaptchaFragment.setArguments(bundle);
		FragmentTransaction transaction = fManager.beginTransaction();
		transaction.add(R.id.container, inputCaptchaFragment);
		if(state==1)
			transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The night setting is read again on every resume, so a change made on another screen
		// shows here.
		ReadSettingEntity rs = new ReadSettingEntity(this);
		RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		if (rs.GetNightStatus()) {
			dayNightCover.setVisibility(View.VISIBLE);
		} else {
			dayNightCover.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
