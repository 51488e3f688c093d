/*
 * Shows the reading options as check boxes and a radio group, loaded from ReadSettingEntity and
 * written back on every change. One shared listener maps each check box id to its setter. Two
 * parallel arrays map radio button ids to prefetch chapter counts in both directions. The optional
 * isFull extra sets the window to full screen before the layout is set.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;

/**
 * 阅读设置（更多）：全屏、音量键翻页、屏幕常亮、预读章节数、电量显示、按键背光、继续阅读、检查新版本。
 * 改动即存入 iReadSetting，阅读页 onResume 时重新读取。
 */
public class SettingActivity extends BaseActivity {
    /**
     * Loaded once in initActivityViews; every listener writes through this same instance.
     */
    private ReadSettingEntity setting;
    /** 预读章节数，与 rgDownLoadCount 的按钮一一对应 */
    private static final int[] DOWNLOAD_COUNTS = { 0, 2, 5, 10 };
    /**
     * Must match DOWNLOAD_COUNTS in length and order, because index i of one array pairs with
     * index i of the other.
     */
    private static final int[] DOWNLOAD_COUNT_IDS = { R.id.rbDownLoad0, R.id.rbDownLoad2,
            R.id.rbDownLoad5, R.id.rbDownLoad10 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so the status bar stays unless the caller asks for full screen.
        if (getIntent().getBooleanExtra("isFull", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_setting);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        setting = new ReadSettingEntity(this);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.readsetting);

        initCheckBox(R.id.cbFullScreen, setting.getShowfullscreen());
        initCheckBox(R.id.cbVolumeKey, setting.getVolumekey());
        // Checked only when the stored timeout is exactly -1; any other value shows the box
        // unchecked.
        initCheckBox(R.id.cbScreenOn, setting.getScreenOffTime() == -1);
        // Any positive stored value shows as on, while toggling writes 1 or 0.
        initCheckBox(R.id.cbBatteryNumber, setting.getBatteryDisplay() > 0);
        initCheckBox(R.id.cbDisableLight, setting.getDisableLight());
        initCheckBox(R.id.cbContinueRead, setting.getContinueread());
        // Only the value 1 counts as on.
        initCheckBox(R.id.cbCheckVersion, setting.getAutoCheckNewVersion() == 1);

        RadioGroup rgDownLoadCount = (RadioGroup) findViewById(R.id.rgDownLoadCount);
        // If the stored count is none of 0, 2, 5 or 10, no button is checked.
        for (int i = 0; i < DOWNLOAD_COUNTS.length; i++) {
            if (DOWNLOAD_COUNTS[i] == setting.getAutoDownLoadCount()) {
                rgDownLoadCount.check(DOWNLOAD_COUNT_IDS[i]);
            }
        }
        // The listener is attached after the initial check(), so restoring the saved count does
        // not write it back.
        rgDownLoadCount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the index of the checked id and saves the count at that index; for
                // example rbDownLoad5 is at index 2 and saves 5.
                for (int i = 0; i < DOWNLOAD_COUNT_IDS.length; i++) {
                    if (DOWNLOAD_COUNT_IDS[i] == checkedId) {
                        setting.setAutoDownLoadCount(DOWNLOAD_COUNTS[i]);
                    }
                }
            }
        });
    }

    /**
     * setChecked runs before the listener is attached, so the initial value is not written back to
     * the settings.
     */
    private void initCheckBox(int id, boolean checked) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(onCheckedChange);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Dispatches on the view id; a box not listed here changes nothing.
            switch (buttonView.getId()) {
            case R.id.cbFullScreen:
                setting.setShowfullscreen(isChecked);
                break;
            case R.id.cbVolumeKey:
                setting.setVolumekey(isChecked);
                break;
            case R.id.cbScreenOn:// -1 常亮，0 随系统
                setting.setScreenOffTime(isChecked ? -1 : 0);
                break;
            case R.id.cbBatteryNumber:
                setting.setBatteryDisplay(isChecked ? 1 : 0);
                break;
            case R.id.cbDisableLight:
                setting.setDisableLight(isChecked);
                break;
            case R.id.cbContinueRead:
                setting.setContinueread(isChecked);
                break;
            case R.id.cbCheckVersion:
                setting.setAutoCheckNewVersion(isChecked ? 1 : 0);
                break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Shows the dimming cover when night mode is on and removes it from layout otherwise.
        RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
        dayNightCover.setVisibility(setting.GetNightStatus() ? View.VISIBLE : View.GONE);
    }
}
