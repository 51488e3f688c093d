/*
 * A bottom-sheet dialog that shows what a book costs next to the user's balances and offers two
 * ways to recharge. setBookInfo fills four text views from format strings picked by bookTypeId.
 * Taps on the payment radios go to the host Activity through RechargeWay. show() matches the night
 * cover to the saved reading setting before it displays.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class RechargeWayDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Cast from the constructor's context, so the host Activity must implement this nested
     * interface. OrderBatchDialog declares its own interface of the same shape, so the two are
     * separate types.
     */
    private RechargeWay rechargeWay;

    private TextView tvName, tvWordNum, tvPrice, tvBalance;

    private ReadSettingEntity settingEntity;

    private RelativeLayout dnCover;

    public RechargeWayDialog(Context context) {
        super(context);
        initView(context);
    }

    public RechargeWayDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        settingEntity = new ReadSettingEntity(context);
        rechargeWay = (RechargeWay) context;
        // The inflate call passes a null parent, so the window sizing below sets the dialog's
        // size.
        LayoutInflater inflater = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.order_recharge_type, null);
        tvName = (TextView) layout.findViewById(R.id.name);
        tvWordNum = (TextView) layout.findViewById(R.id.wordNum);
        tvPrice = (TextView) layout.findViewById(R.id.price);
        tvBalance = (TextView) layout.findViewById(R.id.balance);

        layout.findViewById(R.id.close).setOnClickListener(this);

        RadioButton rbZhiFuBao = (RadioButton) layout.findViewById(R.id.rbZhiFuBao);
        rbZhiFuBao.setText(Html.fromHtml(context.getString(R.string.recharge_zhifubao_txt)));
        rbZhiFuBao.setOnClickListener(this);

        RadioButton rbWeiXin = (RadioButton) layout.findViewById(R.id.rbXianZaiWeiXin);
        rbWeiXin.setText(Html.fromHtml(context.getString(R.string.recharge_weixin_txt)));
        rbWeiXin.setOnClickListener(this);
        dnCover = (RelativeLayout) layout.findViewById(R.id.dayNightCover);
        setContentView(layout);
        setCancelable(true); // 点击返回键能够取消
        setCanceledOnTouchOutside(true); // 点击外部能够取消
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Full width, pinned to the bottom, at 75% of the display height.
        params.height = (int) (dm.heightPixels * 0.75f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    /**
     * Prices and balances are ints put straight into the format strings. The two balance arguments
     * fill one string together.
     */
    public void setBookInfo(String bookName, int wordNum, int price,
                            int balance, int balanceUnBind, int bookTypeId) {
        // Type 1 picks the whole_b_* strings and hides the word count. Every other type uses the
        // b_* strings and shows it. The word count text is set in both branches, so it is current
        // if the view is shown again.
        if (bookTypeId == 1) {
            tvName.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_name, bookName)));
            tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_word_num, wordNum)));
            tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_price, price)));
            tvBalance.setText(Html.fromHtml(getContext().getResources().getString(R.string.whole_b_balance, balance, balanceUnBind)));
            tvWordNum.setVisibility(View.GONE);
        } else {
            tvName.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_name, bookName)));
            tvWordNum.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_word_num, wordNum)));
            tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_price, price)));
            tvBalance.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_balance, balance,balanceUnBind)));
            tvWordNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rbZhiFuBao:
                // Only a type code goes to the host (1 for the rbZhiFuBao radio, 4 for
                // rbXianZaiWeiXin); the dialog stays open.
                rechargeWay.showChooseDenomination(1);
                break;
            case R.id.rbXianZaiWeiXin:
                rechargeWay.showChooseDenomination(4);
                break;
            case R.id.close:
                if (isShowing())
                    dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // The night setting is read again on each show, so a dialog built in day mode still
        // follows a later switch.
        if (settingEntity.GetNightStatus()) {
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }

    public interface RechargeWay {
        void showChooseDenomination(int type);
    }
}
