/*
 * A small bottom dialog with two choices, picking an existing image or taking a photo. Each choice
 * closes the dialog and calls back into the host Activity through SelectPick.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixrevex.R;

public class SelectPickDialog extends Dialog implements
        View.OnClickListener {

    private SelectPick selectPick;

    public SelectPickDialog(Context context) {
        super(context);
        initView(context);
    }

    public SelectPickDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        // The context is cast to SelectPick, so the dialog can only be built with a host that
        // implements it.
        selectPick = (SelectPick) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_select_pick, null);

        layout.findViewById(R.id.tvPick).setOnClickListener(this);
        layout.findViewById(R.id.tvCamera).setOnClickListener(this);

        setContentView(layout);
        setCancelable(true); //点击返回键能够取消
        setCanceledOnTouchOutside(true); //点击外部能够取消
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Unlike the payment dialogs, the height wraps the two options instead of taking a share
        // of the screen.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPick:
                // Dismissing before the callback means the dialog is already closing when the host
                // opens its picker or camera.
                dismiss();
                selectPick.selectPick();
                break;
            case R.id.tvCamera:
                dismiss();
                selectPick.camera();
                break;
        }
    }

    public interface SelectPick {

        void selectPick();
        void camera();
    }
}
