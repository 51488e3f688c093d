package com.ixrevex.widget;

import android.content.Context;

/**
 * 用户操作（登录、提交等）时的加载对话框，可带自己的提示文字。
 */
public class UserLoadDialog extends LoadDialog {

    public UserLoadDialog(Context context, int theme) {
        super(context, theme);
        // Default wait text; the other constructor takes a custom one.
        setMessage("请稍候…");
    }

    public UserLoadDialog(Context context, int theme, String msg) {
        super(context, theme);
        setMessage(msg);
    }
}
