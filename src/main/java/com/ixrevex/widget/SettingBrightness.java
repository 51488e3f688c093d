/*
 * A popup with one slider for screen brightness, seeded from and saved to the given
 * ReadSettingEntity. Each slider change is also sent to the owning ReadActivity, so the screen
 * follows the slider as it moves.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.ReadSettingEntity;

public class SettingBrightness extends PopupWindow {

	private SeekBar brightnesssSeekBar;

	public SettingBrightness(Context context, final ReadSettingEntity setting) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.booksetting_changebrightness,
				null);
		brightnesssSeekBar = (SeekBar) layout
				.findViewById(R.id.brightnesssSeekBar);
		// The range is 0 to 255, and the slider position is stored and applied unchanged; for
		// example, the middle position 128 is saved and applied as 128.
		brightnesssSeekBar.setMax(255);
		// The listener is attached only after the slider is seeded, so opening the popup saves and
		// applies nothing.
		brightnesssSeekBar.setProgress(setting.getBrightness());
		brightnesssSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int newProgress, boolean fromUser) {
						// Every change is saved and applied at once, including changes made in
						// code, and 0 is not clamped.
						setting.setBrightness(newProgress);
						((ReadActivity) context).setBrightness(newProgress);
					}
				});

		this.setContentView(layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popupWindowPane_alpha);
		this.setBackgroundDrawable(new ColorDrawable(0xde000000));
	}

}
