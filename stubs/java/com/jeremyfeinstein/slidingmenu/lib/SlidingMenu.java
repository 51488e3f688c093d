// Stand-in for the SlidingMenu library (jfeinstein10) class of the same name: the library isn't
// served by any package registry. Only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A small working sliding menu. It holds the activity's content and a menu view in one frame; the
 * shown menu covers the content (sliding in from its side when animated) and takes its touches.
 * A horizontal swipe opens or closes the menu unless the touch mode for that side is NONE (2) or
 * the swipe starts on an ignored view. As in the library, onClose is called whenever the menu
 * closes, and onOpened only once an animated open (or a swipe) has finished.
 */
public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    private static final long SLIDE_MILLIS = 250;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout above;
    private final FrameLayout behind;
    private final List<View> ignoredViews = new ArrayList<>();
    private final int touchSlop;
    private int mode;
    private int touchModeAbove;
    private int touchModeBehind;
    private boolean menuShowing;
    private boolean swipeAllowed;
    private float downX, downY;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setClickable(true); // touches on the shown menu never reach the content
        behind.setVisibility(INVISIBLE);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    /** Moves the activity's content view into this menu and puts this menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The library also accepts SLIDING_WINDOW; this stub throws for any style but
        // SLIDING_CONTENT.
        if (slideStyle != SLIDING_CONTENT)
            throw new IllegalArgumentException("this stand-in supports SLIDING_CONTENT only");
        if (getParent() != null)
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        above.addView(content);
        // window background behind both, so neither shows through the other
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        if (content.getBackground() == null)
            content.setBackground(a.getDrawable(0));
        behind.setBackground(a.getDrawable(0));
        a.recycle();
    }

    public void setMenu(int res) {
        behind.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(res, behind, false);
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    /**
     * The library draws a fade of this degree during the slide; this stub ignores the value.
     */
    public void setFadeDegree(float degree) {
        // no fade is drawn
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void addIgnoredView(View v) {
        if (!ignoredViews.contains(v))
            ignoredViews.add(v);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu(boolean animate) {
        setMenuShowing(true, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        setMenuShowing(false, animate);
    }

    private void setMenuShowing(boolean show, boolean animate) {
        if (show == menuShowing)
            return;
        menuShowing = show;
        behind.animate().cancel();
        float away = (mode == RIGHT ? 1 : -1) * getWidth();
        if (show) {
            behind.setVisibility(VISIBLE);
            if (animate) {
                behind.setTranslationX(away);
                behind.animate().translationX(0).setDuration(SLIDE_MILLIS).withEndAction(() -> {
                    if (menuShowing && openedListener != null)
                        openedListener.onOpened();
                });
            } else {
                behind.setTranslationX(0);
            }
        } else {
            if (animate) {
                behind.animate().translationX(away).setDuration(SLIDE_MILLIS).withEndAction(() -> {
                    if (!menuShowing)
                        behind.setVisibility(INVISIBLE);
                });
            } else {
                behind.setVisibility(INVISIBLE);
            }
            if (closeListener != null)
                closeListener.onClose();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // claims a gesture no child took, so that its moves still arrive here
        return trackSwipe(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && swipeAllowed);
    }

    /** Returns true once a horizontal swipe has opened or closed the menu. */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Every touch mode but NONE acts as fullscreen here; the library's margin mode
                // starts swipes only near the edge.
                swipeAllowed = (menuShowing ? touchModeBehind : touchModeAbove) != TOUCHMODE_NONE
                        && !inIgnoredView(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swipeAllowed || Math.abs(dx) < touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY))
                    return false;
                swipeAllowed = false;
                boolean towardsMenu = (mode == RIGHT) == (dx < 0);
                if (towardsMenu == menuShowing)
                    return false;
                setMenuShowing(towardsMenu, true);
                return true;
            default:
                return false;
        }
    }

    private boolean inIgnoredView(MotionEvent ev) {
        int[] at = new int[2];
        for (View v : ignoredViews) {
            if (!v.isShown())
                continue;
            v.getLocationOnScreen(at);
            float x = ev.getRawX() - at[0], y = ev.getRawY() - at[1];
            if (x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight())
                return true;
        }
        return false;
    }
}
