/*
 * Runs the top-up flow as fragments stacked in one container: a type chooser, then an amount page,
 * then a success page. Callers move the flow forward through goToRechargeDenomination and
 * goToRechargeSuccess. A back-stack listener keeps the title in step with the stack depth, so
 * depths 0, 1 and 2 map to the chooser, the amount page and the success page. The stored type
 * picks both the amount fragment and the title shown at depth 1.
 */
package com.ixrevex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.fragment.RechargeDenominationFragment;
import com.ixrevex.fragment.RechargeDenominationFragmentWeiXin;
import com.ixrevex.fragment.RechargeSuccessFragment;
import com.ixrevex.fragment.RechargeTypeFragment;

public class RechargeActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private TextView tvTitle;
    /**
     * The last type passed to goToRechargeDenomination; the back-stack listener reads it to choose
     * the depth-1 title.
     */
    private int type;
    int fromChannel = 0;//充值进入渠道：1 时直接显示充值成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any page is stacked, the header back button pops one; it closes the
                // activity only at the chooser.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choose_recharge_type));

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // For example, choosing type 2 from the chooser gives depth 1 and the
                // recharge_weixin title, and adding the success page then gives depth 2.
                int counter = fragmentManager.getBackStackEntryCount();
                switch (counter) {
                    case 0:
                        tvTitle.setText(getString(R.string.choose_recharge_type));
                        break;
                    case 1:
                        // 类型 2 和 4 使用微信面额页
                        if (type == 2 || type == 4) {
                            tvTitle.setText(getString(R.string.recharge_weixin));
                        } else {
                            tvTitle.setText(getString(R.string.recharge_zhifubao));
                        }
                        break;
                    case 2:
                        tvTitle.setText("充值成功");
                        break;
                }
            }
        });
        fromChannel = getIntent().getIntExtra("fromchannel", 0);
        // The type fragment is not added here, and the success page is not put on the back stack,
        // so back from success closes the activity.
        if (1 == fromChannel) {
            tvTitle.setText("充值成功");
            goToRechargeSuccess();
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            RechargeTypeFragment rtf = new RechargeTypeFragment();
            ft.add(R.id.container, rtf);
            ft.commit();
        }
    }

    /**
     * Both amount fragments get the type in their arguments and go on the back stack, so going
     * back returns to the chooser.
     */
    public void goToRechargeDenomination(int type) {
        // Stored before the commit, so the back-stack listener reads the new type when the
        // transaction runs.
        this.type = type;
        if (type == 2 || type == 4) {
            RechargeDenominationFragmentWeiXin denomination = new RechargeDenominationFragmentWeiXin();

            Bundle args = new Bundle();
            args.putInt("type", type);
            denomination.setArguments(args);

            FragmentTransaction ft1 = fragmentManager.beginTransaction();
            ft1.setCustomAnimations(R.anim.msp_right_in, R.anim.msp_right_out);
            ft1.add(R.id.container, denomination);
            ft1.addToBackStack(null);
            ft1.commit();
        } else {
            RechargeDenominationFragment denomination = new RechargeDenominationFragment();
            Bundle args = new Bundle();
            args.putInt("type", type);
            denomination.setArguments(args);

            FragmentTransaction ft1 = fragmentManager.beginTransaction();
            ft1.setCustomAnimations(R.anim.msp_right_in, R.anim.msp_right_out);
            ft1.add(R.id.container, denomination);
            ft1.addToBackStack(null);
            ft1.commit();
        }

    }

    /**
     * Adds the success page with fromChannel in its arguments. In the normal flow it is stacked at
     * depth 2. commitAllowingStateLoss lets the commit go through even if the activity state has
     * already been saved.
     */
    public void goToRechargeSuccess() {
        FragmentTransaction ft1 = fragmentManager.beginTransaction();
        ft1.setCustomAnimations(R.anim.msp_right_in, R.anim.msp_right_out);
        RechargeSuccessFragment success = new RechargeSuccessFragment();
        Bundle args = new Bundle();
        args.putInt("fromchannel", fromChannel);
        success.setArguments(args);
        ft1.add(R.id.container, success);
        if (1 != fromChannel) {
            ft1.addToBackStack(null);
        }
        ft1.commitAllowingStateLoss();
    }

    /**
     * Pops every stacked page and returns to the chooser, where the listener resets the title. The
     * count is read once, and each popBackStack call removes one entry.
     */
    public void back() {
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The night cover is re-applied on each resume from the current reading setting.
        ReadSettingEntity readSetting = new ReadSettingEntity(this);
        RelativeLayout layout_night = (RelativeLayout) findViewById(R.id.dayNightCover);
        if(readSetting.GetNightStatus()){
            layout_night.setVisibility(View.VISIBLE);
        }else{
            layout_night.setVisibility(View.GONE);
        }
    }



}
