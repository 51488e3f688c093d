/*
 * A popup with a slider for the auto-read interval and a text button that stops auto reading.
 * Slider changes are saved to ReadSettingEntity, after which the ReadActivity that owns the popup
 * is told to close its auto-read menu. A change takes effect only after the popup has been shown
 * once through showAtLocation.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.entities.ReadSettingEntity;

public class SettingAutoRead extends PopupWindow {


    private TextView txtCancelAutoRead;

    private SeekBar autoSeekBar;

    private ReadSettingEntity setting;

    /**
     * Stays false until the first showAtLocation. The listener ignores changes until then, and
     * once set it never returns to false.
     */
    private Boolean isChange = false;

    public SettingAutoRead(Context context) {
        super(context);
        setting = new ReadSettingEntity(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.booksetting_autoread,
                null);
        txtCancelAutoRead = (TextView) layout
                .findViewById(R.id.TextCancelAutoRead);
        // The context is cast to ReadActivity at click time, so the popup must belong to one.
        txtCancelAutoRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ((ReadActivity) context).stopAutoChange();
            }
        });
        int autoPlayTime = setting.getAutoPlayTime();
        autoSeekBar = (SeekBar) layout.findViewById(R.id.autoReadSeekBar);
        // The range is 0 to 10 steps, and the saved value seeds the starting position. The
        // listener is attached after this, so the seed does not save itself.
        autoSeekBar.setMax(10);
        autoSeekBar.setProgress(autoPlayTime);
        autoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress,
                                          boolean fromUser) {
                if (isChange) {
                    // A step of 0 is saved as 1, so the stored interval is always between 1 and
                    // 10; for example, dragging to 0 stores 1. The upper clamp matches setMax(10).
                    if (newProgress <= 0) {
                        newProgress = 1;
                    } else if (newProgress > 10) {
                        newProgress = 10;
                    }
                    // The new value is saved first and then the activity is called with false.
                    setting.setAutoPlayTime(newProgress);
                    ((ReadActivity) context).autoReadMenuCancel(false);
                }
            }
        });

        this.setContentView(layout);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        this.setBackgroundDrawable(new ColorDrawable(0xde000000));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Sets the flag before showing, so later slider moves are saved.
        isChange = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
