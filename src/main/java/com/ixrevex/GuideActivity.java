/*
 * Runs a first-launch guide in which the user picks a gender, then opens the main screen. onCreate
 * first builds one view per entry of bgs and then hands that array to a ViewPager adapter, so the
 * views must exist before the adapter is set. The last page holds the male and female buttons. A
 * tap on either button stores a preset book list from MApplication through DbHelper, starts
 * MainActivity with an isMale extra and finishes the guide.
 */
package com.ixrevex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.ImageUtil;

import java.util.Date;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds one background per page. Its length sizes views and dots. With a single entry, the
	 * only page built is the gender-choice page.
	 */
	private final int[] bgs = new int[] { R.drawable.z3 };
	private View[] views = new View[bgs.length];
	private ImageView ivMale, ivFemale;
	private ImageView[] dots;
	private LayoutInflater inflater;
	/**
	 * Index of the page whose dot is highlighted. It starts at 0 to match the first dot, which
	 * initDots turns on.
	 */
	private int currentPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		initPagerViews();
		initViewPager();
	}

	private void initPagerViews() {
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int len = bgs.length;
		for (int i = 0; i < len; i++) {
			// the last page carries the gender choice buttons
			if (i == len - 1) {
				// Inflated without a parent, so the adapter can add the view to the pager
				// container later.
				View view = inflater.inflate(R.layout.guid_viewpager_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.ivBg);
				iv.setImageBitmap(ImageUtil.getImageFromResource(this, bgs[i], 0, 0));
				ivMale = (ImageView) view.findViewById(R.id.ivMale);
				ivMale.setOnClickListener(this);
				ivFemale = (ImageView) view.findViewById(R.id.ivFemale);
				ivFemale.setOnClickListener(this);
				views[i] = view;
			} else {
				// Every page except the last is a full-size, center-cropped image created in code.
				ImageView iv = new ImageView(this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap(ImageUtil.getImageFromResource(this, bgs[i], 0, 0));
				views[i] = iv;
			}
		}
	}

	@SuppressWarnings("unused")
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llDots);
		int len = bgs.length;
		int dotPadding = applyDimension(5);
		dots = new ImageView[len];
		for (int i = 0; i < len; i++) {
			ImageView iv = new ImageView(this);
			// The first dot starts in the "on" state because the pager opens at position 0.
			if (i == 0) {
				iv.setImageResource(R.drawable.dot_red_on);
			} else {
				iv.setImageResource(R.drawable.dot_red);
			}
			iv.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
			dots[i] = iv;
			ll.addView(iv);
		}
	}

	/**
	 * Serves the views that were built in advance instead of creating pages. instantiateItem
	 * returns the view itself as the page key, so isViewFromObject only has to compare identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views[position]);
			return views[position];
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views[position]);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private void initViewPager() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Out-of-range indexes and reselecting the current page leave the dots unchanged.
				// For example, moving from 0 to 1 turns dot 0 off, turns dot 1 on and stores 1.
				if (index < 0 || index >= bgs.length || index == currentPosition) {
					return;
				}
				dots[currentPosition].setImageResource(R.drawable.dot_red);
				dots[index].setImageResource(R.drawable.dot_red_on);
				currentPosition = index;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Any view other than ivMale is treated as the female choice.
		boolean isMale = (view.getId() == R.id.ivMale);
		ImageView iv = (ImageView) findViewById(view.getId());
		if (isMale) {
			iv.setImageResource(R.drawable.sex_gg_on);
			saveData(MApplication.maleList);
		} else {
			iv.setImageResource(R.drawable.sex_mm_on);
			saveData(MApplication.femaleList);
		}
		// Launched only after the books are saved. finish keeps the guide out of the back stack.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isMale", isMale);
		startActivity(intent);
		finish();
	}

	private void saveData(List<HotImgFav> list) {
		DbHelper db = DbHelper.Instance(this);
		// A null or empty list writes nothing and leaves the CommonLocal flag as it was.
		if (list != null && !list.isEmpty()) {
			CommonLocal.getInstance().setGetComment(false);
			for (HotImgFav book : list) {
				// Each book is written with its own id, author, name, first chapter and cover,
				// plus the same fixed remaining arguments and the current time.
				db.setBookShelf(book.getBId(), book.getAuthor(), book.getName(), book.getFirstChapterId(), 0, "", book.getCover(), 0.1f, new Date(), true);
			}
		}
	}
}
