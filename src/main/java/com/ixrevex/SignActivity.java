/*
 * Lets the current user sign in for the day's reward. The button is disabled,
 * UserUtils.UserFlowerGet runs on a background thread, and handler reports the returned ZheStatus
 * on the main thread. On success the button stays disabled and reads signed. On a network failure
 * or server error it is enabled again so the user can retry.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;

/**
 * 零钱签到：每日签到领取奖励（getflower），可查看代金券记录（签到列表页）
 */
public class SignActivity extends BaseActivity {
	private Button btnSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.sign_title);
		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(R.string.moneyGiveRecord);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignActivity.this, browserActivity.class);
				// showinfo selects which page browserActivity shows.
				intent.putExtra("showinfo", 3);
				startActivity(intent);
			}
		});
		btnSign = (Button) findViewById(R.id.btnSign);
		btnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps cannot send a second sign-in while
				// one is pending.
				btnSign.setEnabled(false);
				sign();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive while the page is closing are dropped and leave the button
			// untouched.
			if (isFinishing()) {
				return;
			}
			// A null status means no reply and is handled as a network error.
			ZheStatus status = (ZheStatus) msg.obj;
			if (status == null) {
				btnSign.setEnabled(true);
				showToast(R.string.error_not_network);
			} else if (status.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
				btnSign.setText(R.string.signed);
				// Falls back to the local success text when the server sends an empty remark.
				showToast(TextUtils.isEmpty(status.getErrRemark()) ? getString(R.string.sign_success) : status.getErrRemark());
			} else {
				btnSign.setEnabled(true);
				showToast(status.getErrRemark());
			}
		}
	};

	private void sign() {
		// Read on the main thread; getUser() is dereferenced directly, so a user must be logged
		// in.
		final int uId = UserLocal.getInstance().getUser().getId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// handler does not read the what value 1.
				handler.sendMessage(handler.obtainMessage(1, UserUtils.UserFlowerGet(uId)));
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		RelativeLayout dnCover = (RelativeLayout) findViewById(R.id.dayNightCover);
		dnCover.setVisibility(new ReadSettingEntity(this).GetNightStatus() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued results so handleMessage does not run after the page is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
