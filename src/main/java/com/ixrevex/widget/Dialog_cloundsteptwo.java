/*
 * Bottom-panel dialog for the second cloud-bookshelf step. It offers to delete or keep the local
 * shelf before restoring, or to cancel, and all three views report clicks to one host listener by
 * view id.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrevex.R;

/*
 * 云书架第二步：恢复前先删除本地书架，或保留本地书架合并恢复，或取消
 * */
public class Dialog_cloundsteptwo extends Dialog {

	public Dialog_cloundsteptwo(Context context, View.OnClickListener listener) {
		super(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_cloundsteptwo, null);
		v.findViewById(R.id.TextDelFav).setOnClickListener(listener);
		v.findViewById(R.id.TextKeepFav).setOnClickListener(listener);
		v.findViewById(R.id.TextCancel).setOnClickListener(listener);
		setContentView(v);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full width at the bottom of the screen, with the same slide animation as the first
		// step's dialog.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}
}
