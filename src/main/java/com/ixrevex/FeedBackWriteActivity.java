/*
 * Lets the user type one feedback message and submit it. btnSubmit trims the text, rejects blank
 * input with a toast, and calls uploadData. uploadData sends the text on a background thread with
 * the user id and mCode, then posts the returned ZheStatus to the handler. The handler turns the
 * status into a toast and closes the screen only on success.
 */
package com.ixrevex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.umeng.analytics.MobclickAgent;

import org.jsoup.internal.StringUtil;

/**
 * 问题反馈
 */
public class FeedBackWriteActivity extends BaseActivity {
	private Button btnLeft;
	private TextView tvTitle;
	private EditText etContent;
	/**
	 * Set once from CFun.getUUID during setup and sent with every submission made from this
	 * screen.
	 */
	private String mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_write);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.advice));
		etContent = (EditText) findViewById(R.id.etContent);
		mCode = CFun.getUUID(this);
	}

	/**
	 * A public method taking a View, so it can serve as a layout click target.
	 */
	public void btnSubmit(View v) {
		String content = etContent.getText().toString().trim();
		// Trimming comes first, so text made only of spaces or newlines counts as blank and is not
		// sent.
		if (StringUtil.isBlank(content)) {
			Toast.makeText(this, getString(R.string.feedback_hint), Toast.LENGTH_LONG).show();
			return;
		}
		uploadData(content);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after the activity begins finishing are ignored.
			if (isFinishing()) {
				return;
			}
			if (msg.what == 1) {
				ZheStatus zheStatus = (ZheStatus) msg.obj;
				// A null status means no response came back, so the user sees the network error
				// message.
				if (zheStatus != null) {
					switch (zheStatus.getErrStatus()) {
					case 1:
						Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_sources),
								Toast.LENGTH_LONG).show();
						break;
					case 8:
						Toast.makeText(FeedBackWriteActivity.this, getString(R.string.username_not_existing),
								Toast.LENGTH_LONG).show();
						break;
					// Only success closes the screen. For every other code the typed text stays,
					// so the user can submit again.
					case StatusCodeConstant.CODE_SUCCESS:
						Toast.makeText(FeedBackWriteActivity.this, getString(R.string.sendSuccess),
								Toast.LENGTH_LONG).show();
						finish();
						break;
					case 33:
						Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_code_33),
								Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
						break;
					}
				} else {
					Toast.makeText(FeedBackWriteActivity.this, getString(R.string.error_not_network),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private void uploadData(final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The result always reaches the handler as message 1,
				// even when it is null.
				ZheStatus zs = UserUtils.replyMessage(content, UserLocal.getInstance().getUser().getId(),
						mCode);
				handler.sendMessage(handler.obtainMessage(1, zs));
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any result still queued once the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	public void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        ReadSettingEntity entity = new ReadSettingEntity(this);
        RelativeLayout dayNight = (RelativeLayout) findViewById(R.id.dayNightCover);
        // The night-mode overlay is shown or hidden from the stored reading setting.
        if (entity.GetNightStatus()){
            dayNight.setVisibility(View.VISIBLE);
        }else {
            dayNight.setVisibility(View.GONE);
        }
	}

	public void onPause() {
		super.onPause();
		// Pairs with the analytics resume call in onResume.
		MobclickAgent.onPause(this);
	}

}
