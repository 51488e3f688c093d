/*
 * Shows the book classification screen by placing a BookClassFragment into R.id.container. The
 * fragment receives the launching intent's "sex" extra as its argument. The back button finishes
 * the activity. Each resume reports to MobclickAgent and shows or hides the night-mode cover to
 * match ReadSettingEntity.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.fragment.BookClassFragment;
import com.umeng.analytics.MobclickAgent;

public class BookClassActivity extends BaseActivity {
	private int sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookclassactivity);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BookClassActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.classify));
		// When the intent carries no "sex" extra, 1 is used, and that value is passed on unchanged
		// as the fragment's "sex" argument.
		sex = getIntent().getIntExtra("sex", 1);

		BookClassFragment fragment = new BookClassFragment();
		Bundle args = new Bundle();
		args.putInt("sex", sex);
		fragment.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		// commitAllowingStateLoss lets the replace go through even if the activity state was
		// already saved; the transaction is then not kept if the state is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ReadSettingEntity settingEntity = new ReadSettingEntity(this);
		RelativeLayout dayNight = (RelativeLayout) findViewById(R.id.dayNightCover);
		// The setting is read again on every resume, so a night-mode change made on another screen
		// shows on return.
		if (settingEntity.GetNightStatus()) {
			dayNight.setVisibility(View.VISIBLE);
		} else {
			dayNight.setVisibility(View.GONE);
		}
	}
}
