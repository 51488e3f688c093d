/*
 * Shows a full-width confirmation dialog at the bottom of the screen, with a title, a message and
 * two buttons. Both buttons share the caller's listener, which tells them apart by view id and
 * decides whether to dismiss. Title and message can be set from strings or resource ids at any
 * time after construction. show sizes a night-mode cover to the panel before it displays the
 * dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class CommonDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessages;

	private RelativeLayout dnCover,sharePanel;
	private ReadSettingEntity settingEntity;

	public CommonDialog(Context context,int theme, View.OnClickListener listener) {
		super(context, theme);
		initView(context, listener);
	}

	public CommonDialog(Context context, View.OnClickListener listener) {
		// Uses the dialog style resource as the theme when the caller gives none.
		this(context, R.style.dialog, listener);
	}

	private void initView(Context context, View.OnClickListener listener) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_common, null);
		dnCover = (RelativeLayout) v.findViewById(R.id.dayNightCover);
		sharePanel=(RelativeLayout)v.findViewById(R.id.sharePanel);

		tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvMessages = (TextView)v.findViewById(R.id.tvMessage);

		settingEntity = new ReadSettingEntity(context);

		// The dialog has no click handling of its own, so it stays up until the listener dismisses
		// it.
		v.findViewById(R.id.btn_ok).setOnClickListener(listener);
		v.findViewById(R.id.btn_cancel).setOnClickListener(listener);

		setContentView(v);
		setCancelable(true);
		// The back key cancels the dialog, but a touch outside it does not.
		setCanceledOnTouchOutside(false);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}
	
	public void setMsgTitle(String msg) {
		this.tvTitle.setText(msg);
	}
	
	public void setMsgTitle(int resId){
		tvTitle.setText(resId);
	}
	
	public void setMessages(String msg) {
		tvMessages.setText(msg);
	}
	
	public void setMessages(int resId){
		tvMessages.setText(resId);
	}
	
	@Override
	public void show() {
		if (settingEntity.GetNightStatus()) {
			ViewGroup.LayoutParams coverParams = dnCover.getLayoutParams();
			// A measure spec of 0 is UNSPECIFIED, so this gets the panel's preferred height before
			// layout, and the cover can take exactly that height.
			sharePanel.measure(0, 0);
			coverParams.height = sharePanel.getMeasuredHeight();
			dnCover.setLayoutParams(coverParams);
			dnCover.setVisibility(View.VISIBLE);
		} else {
			dnCover.setVisibility(View.GONE);
		}
		super.show();
	}

}
