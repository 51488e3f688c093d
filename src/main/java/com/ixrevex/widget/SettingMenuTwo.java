/*
 * The second bottom settings menu groups font-size steps, a 0–255 brightness bar, background and
 * line-spacing radio groups, and a three-item grid. Grid clicks go by position to
 * ReadActivity.settingMenuTwoItemClick. Each control writes ReadSettingEntity and/or calls the
 * ReadActivity directly: background picks pass an index 0..5 to setStyle, and spacing picks store
 * 30, 60 or 90 and reload. The shared isAbort flag mutes both radio listeners while code checks a
 * button. setBg is rerun on every show so the checked background matches the stored one.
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
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.adapter.SettingMenuAdapter;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.readhelper.PageFactory;

public class SettingMenuTwo extends PopupWindow implements OnClickListener {
	private TextView fontSize;
	private ReadSettingEntity setting;
	private LinearLayout mLayout;

	private SettingMenuAdapter adapter;
	private String[] tabTitleList = { "翻页方式", "自动阅读", "更多" };
	private int[] tabIconList = { R.drawable.icon_readpage, R.drawable.icon_readplay, R.drawable.icon_readsetup };

	private Context context;
	/**
	 * Its value 0..255 is passed unchanged to both the setting and ReadActivity.setBrightness.
	 */
	private SeekBar brightnesssSeekBar;
	/**
	 * Set while setBg, or the first selection of the line spacing, checks a radio button from code
	 * so the listeners do not act on that change.
	 */
	private boolean isAbort = false;

	private RadioGroup rgBg;
	/**
	 * The order lines up with the index the background listener sends: rbBg3 gives 2, which is
	 * read_bg3 here, and rbBg1 gives 0, which is read_bg8.
	 */
	public static final int[] backImages = new int[] { R.color.read_bg8, R.color.read_bg2,
			R.color.read_bg3, R.color.read_bg4, R.color.read_bg5, R.color.read_bg7 };
	/**
	 * Six ARGB colours, the same count as backImages.
	 */
	public static final int[] fontClolors = new int[] { 0xff92a4a6,0xff313531, 0xff000000,0xff7a3343,  0xff949294, 0xff3f3933 };
	private RadioGroup rgLine;

	public SettingMenuTwo(Context context, PageFactory pageFactory) {
		super(context);
		this.context = context;
		setting = pageFactory.setting;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.booksetting_changefont, null);

		menuView.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
		menuView.findViewById(R.id.fontSizeReduce).setOnClickListener(this);
		fontSize = (TextView) menuView.findViewById(R.id.fontSize);
		fontSize.setText(String.valueOf(setting.fontSizeStep));

		// 亮度
		brightnesssSeekBar = (SeekBar) menuView.findViewById(R.id.brightnesssSeekBar);
		brightnesssSeekBar.setMax(255);
		// Set before the listener is attached, so this initial value is not written back or sent
		// to the activity.
		brightnesssSeekBar.setProgress(setting.getBrightness());
		brightnesssSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int Progress, boolean fromUser) {
				// Fires on every change, including intermediate drag positions, so brightness is
				// stored and applied continuously.
				setting.setBrightness(Progress);
				((ReadActivity) context).setBrightness(Progress);
			}
		});

		// 设置背景色
		rgBg = (RadioGroup) menuView.findViewById(R.id.rgBg);
		rgBg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (isAbort)
					return;

				// Example: rbBg4 gives 3; rbBg1 and any id not listed give 0.
				int bg = 0;
				switch (checkedId) {
				case R.id.rbBg2:
					bg = 1;
					break;
				case R.id.rbBg3:
					bg = 2;
					break;
				case R.id.rbBg4:
					bg = 3;
					break;
				case R.id.rbBg5:
					bg = 4;
					break;
				case R.id.rbBg7:
					bg = 5;
					break;
				case R.id.rbBg1:
				default:
					bg = 0;
				}
				
				((ReadActivity) context).setStyle(bg);
			}
		});

		// Runs after the listener is attached, but setBg raises isAbort, so the initial check does
		// not call setStyle.
		setBg(setting.getBackgroudImage());

		// 设置行间距
		rgLine = (RadioGroup) menuView.findViewById(R.id.rgLine);
		rgLine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (isAbort)
					return;

				// An id not listed keeps 2. Example: rbLine3 gives 3, stored as 3 * 30 = 90.
				int line = 2;
				switch (checkedId) {
				case R.id.rbLine1:
					line = 1;
					break;
				case R.id.rbLine2:
					line = 2;
					break;
				case R.id.rbLine3:
					line = 3;
					break;
				}
				// Spacing is stored as a multiple of 30, which the startup switch below maps back
				// to a button.
				setting.setVerticalSpacing(line * 30);
				((ReadActivity) context).reloadPage();
			}
		});

		// Any other stored spacing selects the first button; isAbort keeps the listener from
		// storing the checked button, so opening the menu leaves the stored spacing as it is.
		isAbort = true;
		switch(setting.getVerticalSpacing()){
		case 30:
			rgLine.check(R.id.rbLine1);
			break;
		case 60:
			rgLine.check(R.id.rbLine2);
			break;
		case 90:
			rgLine.check(R.id.rbLine3);
			break;
		default:
			rgLine.check(R.id.rbLine1);
		}
		// Cleared so later user taps on rgLine are handled.
		isAbort = false;
		
		// 创建初始化GridView
		GridView gView = new GridView(context);
		// 创建布局参数
		gView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// 设置Selector
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gView.setVerticalSpacing(10);
		gView.setHorizontalSpacing(7);
		gView.setPadding(10, 5, 10, 5);
		gView.setGravity(Gravity.CENTER);
		gView.setNumColumns(3);

		adapter = new SettingMenuAdapter(context, tabIconList, tabTitleList);
		gView.setAdapter(adapter);

		gView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				((ReadActivity) context).settingMenuTwoItemClick(position);
			}

		});
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(menuView);
		mLayout.addView(gView);

		// As in the other bottom menu, focus in touch mode plus setFocusable let the menu key
		// close the popup.
		mLayout.setFocusableInTouchMode(true);
		mLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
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
		this.setFocusable(true);
	}

	public int getLayoutHeight() {
		// Returns 0 until the layout has been laid out.
		return mLayout.getHeight();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fontSizeAdd:
			fontSizeAdd();
			break;
		case R.id.fontSizeReduce:
			fontSizeReduce();
			break;
		}
	}

	private void fontSizeAdd() {
		// As in SettingFont, the step lives in the label text, which must stay numeric and match
		// setting.fontSizeStep.
		int size = Integer.parseInt(fontSize.getText().toString().trim());

		// At fontSizeStepMax, the click is ignored and no reload happens.
		if (size >= setting.fontSizeStepMax)
			return;

		size++;
		fontSize.setText(String.valueOf(size));
		setting.setFontSizeStep(size);

		((ReadActivity) context).reloadPage();
	}

	private void fontSizeReduce() {
		int size = Integer.parseInt(fontSize.getText().toString().trim());

		// At fontSizeStepMin, the click is ignored and no reload happens.
		if (size <= setting.fontSizeStepMin)
			return;

		size--;
		fontSize.setText(String.valueOf(size));
		setting.setFontSizeStep(size);

		((ReadActivity) context).reloadPage();
	}

	/**
	 * Takes a colour resource id, not an index. Any id not listed, read_bg8 included, checks
	 * rbBg1. isAbort keeps the check from calling setStyle.
	 */
	private void setBg(int bg){
		isAbort = true;
		switch(bg){
		case R.color.read_bg2:
			rgBg.check(R.id.rbBg2);
			break;
		case R.color.read_bg3:
			rgBg.check(R.id.rbBg3);
			break;
		case R.color.read_bg4:
			rgBg.check(R.id.rbBg4);
			break;
		case R.color.read_bg5:
			rgBg.check(R.id.rbBg5);
			break;
		case R.color.read_bg7:
			rgBg.check(R.id.rbBg7);
			break;
		default:
			rgBg.check(R.id.rbBg1);
		}
		isAbort = false;
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The stored background is re-read on each show, so the checked button matches the setting
		// at that moment.
		setBg(setting.getBackgroudImage());
		super.showAtLocation(parent, gravity, x, y);
	}

}
