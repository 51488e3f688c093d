/*
 * Lets the user choose between two options, stored through CommonLocal as sex 1 (the male image)
 * or 2 (the female image), and then closes. On open only the stored choice is highlighted: value 1
 * highlights the male image, and any other value highlights the female image. Day or night mode is
 * applied on every resume.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.local.CommonLocal;

public class UserBookPreference extends BaseActivity implements View.OnClickListener {

    private ImageView ivMale, ivFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guid_viewpager_item);

        setSwipeAnyWhere(true);

        ivMale = (ImageView) findViewById(R.id.ivMale);
        ivMale.setOnClickListener(this);
        ivFemale = (ImageView) findViewById(R.id.ivFemale);
        ivFemale.setOnClickListener(this);

        int sex = CommonLocal.getInstance().getSex();
        if (sex == 1) {
            ivMale.setImageResource(R.drawable.sex_gg_on);
        } else {
            ivFemale.setImageResource(R.drawable.sex_mm_on);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on ivMale is treated as the female choice.
        boolean isMale = v.getId() == R.id.ivMale;
        int sex;

        // Looking up the clicked view's own id returns the image that was tapped.
        ImageView currentSelectedView = (ImageView) findViewById(v.getId());
        if (isMale) {
            sex = 1;
            currentSelectedView.setImageResource(R.drawable.sex_gg_on);
            ivFemale.setImageResource(R.drawable.sex_mm);

        } else {
            sex = 2;
            currentSelectedView.setImageResource(R.drawable.sex_mm_on);
            ivMale.setImageResource(R.drawable.sex_gg);
        }
        // The choice is saved and the screen finishes at once, so the icon swap above shows only
        // briefly.
        CommonLocal.getInstance().setSex(sex);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cover view is shown in night mode and hidden otherwise, re-checked on every resume.
        ReadSettingEntity readSettingEntity = new ReadSettingEntity(this);
        boolean isNight = readSettingEntity.GetNightStatus();
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.dayNightCover);
        if (isNight) {
            bg.setVisibility(View.VISIBLE);
        } else {
            bg.setVisibility(View.GONE);
        }
    }
}
