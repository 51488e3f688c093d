/*
 * The bottom reading menu stacks a 0–100 progress seek bar with previous/next chapter links above
 * a three-item grid. Grid clicks go by position to ReadActivity.settingMenuItemClick. When the
 * user drags the bar, pageFactory.setProgress is called and the page reloads. showAtLocation
 * copies the factory's progress into the bar with isChange off, so that sync does not move or
 * reload the page. setMode rewrites only the middle grid entry's title and icon, optionally writes
 * the night flag, and refreshes the adapter.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.SettingMenuAdapter;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.readhelper.PageFactory;

public class SettingMenu extends PopupWindow {
	private SeekBar progressSeekBar;
	private ReadSettingEntity settingEntity;
	private LinearLayout mLayout;

	private TextView textPre;
	private TextView textNext;

	private String READ_NIGHT_TEXT = "夜间";
	private String READ_DAY_TEXT = "日间";
	private int READ_NIGHT = R.drawable.icon_readnight;
	private int READ_DAY = R.drawable.icon_readday;

	/**
	 * Guard for the seek listener: while false, progress changes made from code are ignored.
	 */
	private Boolean isChange = true;
	private PageFactory pageFactory;

	private SettingMenuAdapter adapter;
	/**
	 * Index 1 is the day/night entry that setMode overwrites before calling notifyDataSetChanged.
	 */
	private String[] tabTitleList = { "目录", "夜间", "设置" };
	private int[] tabIconList = { R.drawable.icon_readcatalog,
			R.drawable.icon_readnight, R.drawable.icon_aa, };

	public SettingMenu(Context context, PageFactory pageFactory) {
		super(context);
		settingEntity = pageFactory.setting;
		this.pageFactory = pageFactory;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View progressView = inflater.inflate(
				R.layout.booksetting_changeprogress, null);
		progressSeekBar = (SeekBar) progressView
				.findViewById(R.id.progressSeekBar);
		// Progress values run 0..100 and go straight to pageFactory.setProgress.
		progressSeekBar.setMax(100);
		progressSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int Progress,
							boolean fromUser) {

						// fromUser is not checked, so isChange is the only filter between
						// code-driven and user-driven changes.
						if (isChange) {
							SettingMenu.this.pageFactory.setProgress(Progress);
							((ReadActivity) context).reloadPage();
						}

					}
				});

		// 上一页、下一页
		textPre = (TextView) progressView.findViewById(R.id.processPre);
		textNext = (TextView) progressView.findViewById(R.id.processNext);

		textPre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReadActivity) context).goChapter("pre");
				// isChange is true here, so if the bar was not already at 1, this also calls
				// pageFactory.setProgress(1) and reloads after the chapter jump.
				progressSeekBar.setProgress(1);
			}
		});
		textNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReadActivity) context).goChapter("next");
				progressSeekBar.setProgress(1);
			}
		});

		// 创建初始化GridView
		GridView gView = new GridView(context);
		// 创建布局参数
		gView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// 设置Selector
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gView.setVerticalSpacing(10);
		gView.setHorizontalSpacing(7);
		gView.setPadding(10, 5, 10, 5);
		gView.setGravity(Gravity.CENTER);
		// Three columns, matching the three entries in tabTitleList and tabIconList, give a single
		// row.
		gView.setNumColumns(3);

		adapter = new SettingMenuAdapter(context, tabIconList, tabTitleList);
		gView.setAdapter(adapter);

		gView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				((ReadActivity) context).settingMenuItemClick(position);
			}

		});

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(progressView);
		mLayout.addView(gView);

		// The layout must be focusable in touch mode to receive the key events handled below.
		mLayout.setFocusableInTouchMode(true);
		mLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The menu key closes the popup only while it is showing. Other keys return false
				// and pass on.
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		this.setContentView(mLayout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
		this.setAnimationStyle(R.style.popupWindowPane_bottom);
		// The popup must be focusable for the layout's key listener to get the menu key.
		this.setFocusable(true);
	}

	public int getLayoutHeight() {
		// This is 0 until the layout has been measured and laid out, for example before the first
		// show.
		return mLayout.getHeight();
	}

	/*
	 * 显示窗口
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Order matters: the guard goes off, the bar is synced, and the guard goes back on before
		// showing, so only later user drags reach pageFactory.
		isChange = false;
		progressSeekBar.setProgress(pageFactory.getProgress());
		isChange = true;
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 设置日间、夜间
	 * 
	 * @param day
	 *            true-日间，false-夜间
	 */
	public void setMode(boolean day, boolean save) {
		// Only index 1 changes. With save false, the entity is left untouched, so the label can be
		// restored without writing the setting.
		if(day){//夜间->日间
			tabTitleList[1] = READ_DAY_TEXT;
			tabIconList[1] = READ_DAY;
			if(save)
				settingEntity.setNightOn(false);
		}else{//日间->夜间
			tabTitleList[1] = READ_NIGHT_TEXT;
			tabIconList[1] = READ_NIGHT;
			if(save)
				settingEntity.setNightOff(false);
			
		}
		
		adapter.notifyDataSetChanged();
	}
}
