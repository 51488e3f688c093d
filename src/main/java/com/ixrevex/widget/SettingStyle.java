/*
 * Shows a full-width popup of radio buttons that selects the reader's page-turn style. The
 * constructor wires a listener that writes the chosen code both to the passed setting entity and
 * to the host ReadActivity, then preselects the button for the stored code. Codes and buttons map
 * crosswise: 3 is style2, 2 is style3, anything else is style1.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.ReadSettingEntity;

public class SettingStyle extends PopupWindow {
	private RadioGroup radioGroup;
	/**
	 * True while the group is checked from code, so the listener ignores that change instead of
	 * writing it back.
	 */
	private boolean isAbort = false;

	public SettingStyle(final Context context,final ReadSettingEntity setting) {
		super(context);
		View popupView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.booksetting_style, null);
		radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(isAbort){
							return;
						}
						int changePage = 1;
						switch (checkedId) {
						case R.id.style2:
							changePage = 3;
							break;
						case R.id.style3:
							changePage = 2;
							break;
						default:
							changePage = 1;
							break;
						}
						// The context must be a ReadActivity, or the cast on the next line throws
						// ClassCastException.
						setting.setChangePage(changePage);
						((ReadActivity) context).setChangePage(changePage);
					}
				});
		// Runs after the listener is attached but with isAbort set, so a stored code 2 checks
		// style3 without any write.
		setChangePage(setting.getChangePage());
		this.setContentView(popupView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setAnimationStyle(R.style.popupWindowPane_alpha);
		this.setBackgroundDrawable(new ColorDrawable(0xde000000));
	}

	private void setChangePage(int changePage) {
		isAbort = true;
		switch (changePage) {
		case 2:
			radioGroup.check(R.id.style3);
			break;
		case 3:
			radioGroup.check(R.id.style2);
			break;
		default:
			radioGroup.check(R.id.style1);
			break;
		}
		isAbort = false;
	}
}
