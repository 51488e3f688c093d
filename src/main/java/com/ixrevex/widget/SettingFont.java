/*
 * A popup panel that moves the reader's font-size step up or down by one, within the setting's
 * fontSizeStepMin and fontSizeStepMax. Each change is written to the shared ReadSettingEntity, and
 * the hosting ReadActivity is asked to reload the page. The panel also builds a colour-picker
 * dialog seeded with the current text colour; its confirm button writes the picked colour back and
 * reloads. The context is cast to ReadActivity in every handler, so it must be one.
 */
package com.ixrevex.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.ReadSettingEntity;

public class SettingFont extends PopupWindow implements OnClickListener {
	private TextView fontSize;
	private Context context;
	private ReadSettingEntity setting;
	private ColorPickerDialog colorPickerDialog;
	private LinearLayout layout;
	private Dialog dialog;

	public SettingFont(Context context, ReadSettingEntity setting) {
		super(context);
		this.context = context;
		this.setting = setting;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater
				.inflate(R.layout.booksetting_changefont, null);

		menuView.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
		menuView.findViewById(R.id.fontSizeReduce).setOnClickListener(this);
		fontSize = (TextView) menuView.findViewById(R.id.fontSize);
		// The label is the only place the add and reduce handlers read the current step from, so
		// it must always show a number.
		fontSize.setText(String.valueOf(setting.fontSizeStep));

		// 字体颜色
		setFontColor();

		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popupWindowPane_alpha);

		// A 0xDE alpha gives a mostly opaque black backdrop behind the panel.
		this.setBackgroundDrawable(new ColorDrawable(0xDE000000));
	}

	/**
	 * 设置字体颜色
	 */
	private void setFontColor() {

		// Seeding with getTextColor() makes the picker open on the colour in use. The second
		// argument is passed as null.
		colorPickerDialog = new ColorPickerDialog(context, null,
				setting.getTextColor());// 初始化颜色选择器
		layout = new LinearLayout(context);
		layout.setPadding(20, 20, 20, 20);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		colorPickerDialog.setLayoutParams(params);
		layout.addView(colorPickerDialog);

		dialog = new AlertDialog.Builder(context).setTitle("请选择颜色")
				.setView(layout)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// Both the page text colour and the info text colour take the same picked
						// value, so they can't be set apart through this dialog.
						setting.setTextColor(colorPickerDialog.getColor());
						setting.setInfoTextColor(colorPickerDialog.getColor());
						((ReadActivity) context).reloadPage();
						arg0.dismiss();
					}
				}).setNegativeButton("取消", null).create();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fontSizeAdd:
			fontSizeAdd();
			break;
		case R.id.fontSizeReduce:
			fontSizeReduce();
			break;
		}
	}

	private void fontSizeAdd() {
		// The step is parsed back from the label, not from setting, so the label and setting must
		// be kept in step. A non-numeric label throws NumberFormatException.
		int size = Integer.parseInt(fontSize.getText().toString().trim());

		// With fontSizeStepMax 10 and the label at 10, this returns without writing or reloading;
		// at 9, it stores 10 and reloads once.
		if (size >= setting.fontSizeStepMax)
			return;

		size++;
		fontSize.setText(String.valueOf(size));
		setting.setFontSizeStep(size);

		((ReadActivity) context).reloadPage();
	}

	private void fontSizeReduce() {
		int size = Integer.parseInt(fontSize.getText().toString().trim());

		// Mirror of the upper bound: at fontSizeStepMin, the click is ignored and no reload
		// happens.
		if (size <= setting.fontSizeStepMin)
			return;

		size--;
		fontSize.setText(String.valueOf(size));
		setting.setFontSizeStep(size);

		((ReadActivity) context).reloadPage();
	}
}
