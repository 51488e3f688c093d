/*
 * Dialog for choosing a fixed amount of book coins and writing a comment. Every button click goes
 * to the host's listener, which tells the buttons apart by view id. The host calls
 * clearFlowerStatus with the user's balance to enable only the affordable amounts and preselect
 * one, and reads the comment through GetSupportComments.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrevex.R;

/*
 * 捧场对话框：选书币数、写一句话；点击都交给宿主的 listener 处理
 * */
public class Dialog_Support extends Dialog {

    private static final int[] AMOUNTS = {100, 500, 2000, 5000, 10000, 100000};
    /**
     * Runs parallel to AMOUNTS: the button at index i stands for AMOUNTS[i].
     */
    private static final int[] AMOUNT_IDS = {R.id.rbtOne, R.id.rbtTwo, R.id.rbtThree,
            R.id.rbtFour, R.id.rbtFive, R.id.rbtAll};

    private RadioButton[] amountButtons = new RadioButton[AMOUNTS.length];
    private EditText txtComment;
    private TextView txtBalance;

    public Dialog_Support(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_support, null);
        for (int i = 0; i < AMOUNTS.length; i++) {
            amountButtons[i] = (RadioButton) v.findViewById(AMOUNT_IDS[i]);
            // Amount buttons share the host listener with the action buttons, so the host also
            // sees each amount pick.
            amountButtons[i].setOnClickListener(listener);
        }
        txtComment = (EditText) v.findViewById(R.id.txtSupportComment);
        txtBalance = (TextView) v.findViewById(R.id.txtSupportBalance);
        v.findViewById(R.id.closeSupportPanel).setOnClickListener(listener);
        v.findViewById(R.id.btnSubmit).setOnClickListener(listener);
        v.findViewById(R.id.btnGoPay).setOnClickListener(listener);
        setContentView(v);
        setCancelable(true);
        // The back key closes the dialog; touching outside does not.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    //选中 total（余额够时），余额不够的数额不能选
    public void clearFlowerStatus(int total, int userMoney) {
        txtBalance.setText(getContext().getString(R.string.support_balance, userMoney));
        for (int i = 0; i < AMOUNTS.length; i++) {
            amountButtons[i].setEnabled(AMOUNTS[i] <= userMoney);
            // When total exceeds the balance, the checked states are left as they were. For
            // example, with a balance of 600 and a total of 500, 100 and 500 are enabled and only
            // 500 is checked; a total of 2000 would change no check.
            if (total <= userMoney) {
                amountButtons[i].setChecked(AMOUNTS[i] == total);
            }
        }
    }

    public String GetSupportComments() {
        return txtComment.getText().toString();
    }
}
