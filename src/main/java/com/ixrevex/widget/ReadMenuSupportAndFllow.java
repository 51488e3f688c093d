/*
 * A transparent, full-width popup on the reading screen that shows a follow count and a follow
 * icon. setInfo draws the count and chooses the button behaviour. When the user does not follow
 * yet, a tap calls startFlvStatus on the ReadActivity that owns it. setFllowSuccess then switches
 * the popup to the followed look and makes the button inert.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;

public class ReadMenuSupportAndFllow extends PopupWindow {

	private ImageView imageFllowEd;
	private TextView fllowTotal;
	private LinearLayout btnFllow;
	private Context cContext;

	/**
	 * The context is kept because the icons and the click callback both need it, and it must be a
	 * ReadActivity for that callback.
	 */
	public ReadMenuSupportAndFllow(Context context) {
		super(context);
		this.cContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.bookreadmenusupportandfllow, null);

		imageFllowEd = (ImageView) layout.findViewById(R.id.imgFllowed);
		fllowTotal = (TextView) layout.findViewById(R.id.fTotal);
		btnFllow = (LinearLayout) layout.findViewById(R.id.btn_flw);

		this.setContentView(layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background drawable is set so the layout's own background shows through.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * dimmed greys out the count text. followed means the user already follows, so the button gets a
	 * no-op listener and a click does nothing.
	 */
	public void setInfo(int total, boolean followed, boolean dimmed) {
		if (dimmed) {
			// A fixed grey colour for the dimmed count; otherwise the count is drawn in black.
			fllowTotal.setTextColor(0xff949294);
		} else {
			fllowTotal.setTextColor(Color.BLACK);
		}
		fllowTotal.setText(String.valueOf(total));
		if (followed) {
			imageFllowEd.setImageDrawable(cContext.getResources().getDrawable(R.drawable.icon_readdz_on));
			// An empty listener, not a null one, replaces any earlier follow listener, so a later
			// tap does nothing.
			btnFllow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			// Only the not-yet-followed state forwards a tap to the activity.
			btnFllow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ReadActivity) cContext).startFlvStatus();
				}
			});
			imageFllowEd.setImageDrawable(cContext.getResources().getDrawable(R.drawable.icon_readdz));
		}
	}

	/**
	 * Marks the follow as done and disables the button the same way setInfo does when followed is
	 * true.
	 */
	public void setFllowSuccess(int total) {
		// The shown count is whatever the caller passes; it is not changed here.
		fllowTotal.setText(String.valueOf(total));
		imageFllowEd.setImageDrawable(cContext.getResources().getDrawable(R.drawable.icon_readdz_on));
		btnFllow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
