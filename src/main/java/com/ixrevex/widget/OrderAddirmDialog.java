/*
 * Bottom-panel dialog that confirms a subscription purchase. It takes its host from the context,
 * which must implement OrderAffirm or the constructor throws ClassCastException. The host fills
 * the texts through setBookInfo, and show reads the night-mode setting to decide whether to
 * overlay a cover. Confirm passes the auto-buy checkbox to the host's buy, and close dismisses the
 * dialog.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

/**
 * 订阅确认：显示章节（或全本）价格和余额，确认后交给宿主订阅；勾选自动订阅则以后的章节余额够时直接订阅。
 * 宿主 context 须实现 OrderAffirm。
 */
public class OrderAddirmDialog extends Dialog implements View.OnClickListener {

    private OrderAffirm orderAffirm;

    private TextView tvName, tvWordNum, tvPrice, tvBalance;

    private CheckBox cbAutoBuy;

    private ReadSettingEntity settingEntity;

    private RelativeLayout dnCover;

    public OrderAddirmDialog(Context context, int theme) {
        super(context, theme);
        settingEntity = new ReadSettingEntity(context);
        // Because of this cast, a context that does not implement OrderAffirm fails when the
        // dialog is built, not when the user confirms.
        orderAffirm = (OrderAffirm) context;
        View layout = LayoutInflater.from(context).inflate(R.layout.order_addirm_dialog, null);
        tvName = (TextView) layout.findViewById(R.id.name);
        tvWordNum = (TextView) layout.findViewById(R.id.wordNum);
        tvPrice = (TextView) layout.findViewById(R.id.price);
        tvBalance = (TextView) layout.findViewById(R.id.balance);
        cbAutoBuy = (CheckBox) layout.findViewById(R.id.autoBuy);
        dnCover = (RelativeLayout) layout.findViewById(R.id.dayNightCover);
        layout.findViewById(R.id.close).setOnClickListener(this);
        layout.findViewById(R.id.buttonConfirm).setOnClickListener(this);
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // 与充值方式一样的底部面板
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Three quarters of the screen height, for example 1440 px on a screen 1920 px tall.
        params.height = (int) (dm.heightPixels * 0.75f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    //bookTypeId 为 1 时是全本订阅
    public void setBookInfo(String bookName, int wordNum, int price,
                            int balance, int balanceUnBind, int bookTypeId) {
        // Whole-book mode (bookTypeId 1) uses the whole_b_* strings and hides the word count and
        // the auto-buy box; any other id takes the chapter strings.
        if (bookTypeId == 1) {
            // Every string goes through Html.fromHtml, so the format resources may carry markup.
            tvName.setText(Html.fromHtml(getContext().getString(R.string.whole_b_name, bookName)));
            tvPrice.setText(Html.fromHtml(getContext().getString(R.string.whole_b_price, price)));
            tvBalance.setText(Html.fromHtml(getContext().getString(R.string.whole_b_balance, balance, balanceUnBind)));
            tvWordNum.setVisibility(View.GONE);
            cbAutoBuy.setVisibility(View.GONE);
        } else {
            tvName.setText(Html.fromHtml(getContext().getString(R.string.b_name, bookName)));
            tvWordNum.setText(Html.fromHtml(getContext().getString(R.string.b_word_num, wordNum)));
            tvPrice.setText(Html.fromHtml(getContext().getString(R.string.b_price, price)));
            tvBalance.setText(Html.fromHtml(getContext().getString(R.string.b_balance, balance, balanceUnBind)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonConfirm:
                // The checkbox is read at confirm time: checked sends 1, otherwise 0. The dialog
                // is not dismissed here; that is left to the host.
                orderAffirm.buy(cbAutoBuy.isChecked() ? 1 : 0);
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // The night-mode setting is read on every show, so a change made while the dialog was
        // hidden applies the next time it opens.
        dnCover.setVisibility(settingEntity.GetNightStatus() ? View.VISIBLE : View.GONE);
        super.show();
    }

    public interface OrderAffirm {
        //viptag 非 0 即以后自动订阅
        void buy(int viptag);
    }
}
