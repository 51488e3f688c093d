/*
 * Base for app pages that adds an opt-in swipe-to-close gesture. It watches touches in
 * dispatchTouchEvent before any child view sees them.
 */
package com.ixrevex.comp;

import android.view.MotionEvent;

import com.ixrevex.StatefulActivity;

/**
 * 各页面的基类：在 StatefulActivity 之上加右滑返回的开关
 */
public class BaseActivity extends StatefulActivity {

    private boolean swipeAnyWhere;
    /**
     * Touch-down point, kept from the down event until the up event.
     */
    private float downX, downY;

    public void setSwipeAnyWhere(boolean swipeAnyWhere) {
        this.swipeAnyWhere = swipeAnyWhere;
    }

    // 开启后，在屏幕任意处向右滑过三分之一屏宽即关闭当前页面
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeAnyWhere) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                // Needs a rightward move over a third of the screen width, with vertical drift
                // under half of that move. On a 1080-pixel-wide screen dx must exceed 360; a dx of
                // 400 allows under 200 pixels of vertical drift.
                if (dx > getResources().getDisplayMetrics().widthPixels / 3f && Math.abs(ev.getY() - downY) < dx / 2) {
                    finish();
                    // The up event is consumed, so child views do not also treat it as a click.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
