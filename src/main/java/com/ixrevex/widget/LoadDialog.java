/*
 * Loading dialog built from dialog_load with a theme chosen by the caller. The back key dismisses
 * it but a touch outside does not, and setMessage fills its android.R.id.message text view.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixrevex.R;

/**
 * 网络请求时的“正在加载”对话框：转圈 + 一行文字。
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_load);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(android.R.id.message)).setText(msg);
    }
}
