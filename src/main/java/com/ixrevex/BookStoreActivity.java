/*
 * Hosts the bookstore screen, where a title bar and a bottom radio group swap one fragment at a
 * time into a shared container. Setup reads the stored sex value, makes both title-bar buttons
 * close the activity, and opens the store tab with a class chosen from that value. Each tab method
 * sets the title, then hands a new fragment to changeFragment, which replaces the container's
 * contents. The back key is consumed while the shown fragment is a SearchFragment whose isBack
 * returns true.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.fragment.BookClassFragment;
import com.ixrevex.fragment.BookStoreFragment;
import com.ixrevex.fragment.MyFragment;
import com.ixrevex.fragment.RankFragment;
import com.ixrevex.fragment.SearchFragment;
import com.ixrevex.local.CommonLocal;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * @ClassNmae：BookStoreActivity
 * @Description：书城首页
 */
public class BookStoreActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private RadioGroup rgBottomMenu;
	/**
	 * Read once from CommonLocal during setup. It picks the default store class and is passed to
	 * RankFragment.
	 */
	private int sex;
	private TextView tvTitle;
	/**
	 * The class last passed to gotoStore(int). Re-checking the store radio button reopens this
	 * class instead of the default.
	 */
	private int curClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		setSwipeAnyWhere(true);
	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		fragmentManager = getSupportFragmentManager();
		sex = CommonLocal.getInstance().getSex();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.back_nm);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(R.string.bookshelf);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rgBottomMenu = (RadioGroup) findViewById(R.id.bottom_group);
		// RadioGroup calls this only when the checked button changes, so tapping the tab that is
		// already selected does not rebuild its fragment.
		rgBottomMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_bookstore:
					gotoStore(curClass);
					break;
				case R.id.radio_my:
					gotoMy();
					break;
				case R.id.radio_classify:
					gotoClass();
					break;
				case R.id.radio_ranking:
					gotoRank();
					break;
				}
			}
		});
		// Shows the default store at startup without changing which radio button is checked.
		gotoStore();
	}

	/**
	 * 前往书城
	 */
	private void gotoStore() {
		// A value of 1 gives class 2. Any other value, such as 0 or 2, gives class 3.
		if (sex == 1) {
			gotoStore(2);
		} else {
			gotoStore(3);
		}
	}

	/**
	 * 前往书城
	 *
	 * @param sClass
	 */
	public void gotoStore(int sClass) {
		// Recorded before the fragment is built, so a later switch back to the store tab shows the
		// same class.
		curClass = sClass;
		tvTitle.setText(R.string.bookstore);
		Bundle bundle = new Bundle();
		// The class reaches the fragment only through this argument bundle.
		bundle.putInt("sclass", sClass);
		BookStoreFragment fragment = new BookStoreFragment();
		fragment.setArguments(bundle);
		changeFragment(fragment);
	}

	/**
	 * 分类
	 */
	private void gotoClass() {
		tvTitle.setText(R.string.classify);
		changeFragment(new BookClassFragment());
	}

	/**
	 * 排行
	 */
	private void gotoRank() {
		tvTitle.setText(R.string.ranking);
		RankFragment rankFragment = new RankFragment();
		Bundle args = new Bundle();
		// The ranking fragment gets the stored sex value under the key "sex".
		args.putInt("sex", sex);
		rankFragment.setArguments(args);
		changeFragment(rankFragment);
	}

	/**
	 * 搜索
	 */
	private void gotoSearch() {
		tvTitle.setText(R.string.search);
		changeFragment(new SearchFragment());
	}

	/**
	 * 我
	 */
	private void gotoMy() {
		tvTitle.setText(R.string.my);
		changeFragment(new MyFragment());
	}

	/**
	 * 改变fragment
	 *
	 * @param fragment
	 */
	private void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replace drops the fragment currently in the container. Every tab switch therefore starts
		// from a new fragment with no state from an earlier visit.
		transaction.replace(R.id.container_bookstore, fragment);
        // Lets the switch go through even after the activity has saved its state, at the cost that
        // the change may be missing when the activity is restored.
        transaction.commitAllowingStateLoss();
	}

	private boolean isSearchBack() {
		// Checks only the fragment now in the container. It returns false for any fragment that is
		// not a SearchFragment.
		Fragment fragment = fragmentManager.findFragmentById(R.id.container_bookstore);
		if (fragment != null && fragment instanceof SearchFragment) {
			return ((SearchFragment) fragment).isBack();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the search fragment handles back itself, the key is consumed and the activity stays
		// open. Every other key goes to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearchBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics agent, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

}
