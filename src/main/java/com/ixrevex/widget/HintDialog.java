/*
 * Full-screen first-use hint that shows one of two fixed messages: the bookshelf one by default,
 * or the reader one when isBookshelf is false. Tapping the message's parent view closes it.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrevex.R;

/**
 * 首次使用的操作提示：书架页（默认）或阅读页（isBookshelf 为 false），点任意处关闭。
 */
public class HintDialog extends Dialog {

    public HintDialog(Context context) {
        this(context, true);
    }

    public HintDialog(Context context, boolean isBookshelf) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_hint);
        // The dialog_hint layout needs a TextView with android.R.id.message, or the setText call
        // below throws.
        TextView message = (TextView) findViewById(android.R.id.message);
        message.setText(isBookshelf
                ? "下拉书架可检查更新\n长按书籍可编辑、删除"
                : "点击屏幕中间呼出菜单\n点击左右两侧或滑动翻页");
        ((View) message.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        // Clearing the decor padding and setting both sizes to MATCH_PARENT lets the hint cover
        // the whole screen; setAttributes applies the changed params.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
