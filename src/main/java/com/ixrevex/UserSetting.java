/*
 * Settings screen with one checkbox that stores, through UserSettingEntity, whether MiPush
 * messages are disabled. Checking it saves the flag and unregisters push at once. Unchecking it
 * only saves the flag and tells the user that push resumes after the app restarts.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.UserSettingEntity;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 系统设置
 */
public class UserSetting extends BaseActivity{
	UserSettingEntity userSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		// Created before the listener is attached, because the listener writes through it.
		userSetting=new UserSettingEntity(this);
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.usersetting));
		CheckBox mCheckBox = (CheckBox) findViewById(R.id.checkboxpush);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				userSetting.setMiPushDisable(isChecked);
				if(isChecked){
					MiPushClient.unregisterPush(getApplicationContext());
				}else{
					showToast("程序重启后可继续接收推送的消息");
				}
			}
		});
		// Runs after the listener is set. If the saved value differs from the layout's initial
		// state, restoring it fires the listener, which saves the same value again and, when true,
		// calls unregisterPush again.
		mCheckBox.setChecked(userSetting.getMiPushDisable());
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Night overlay is re-checked on each resume, so a change made elsewhere shows on return.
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
		super.onDestroy();
	}
}
