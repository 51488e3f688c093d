/*
 * Vertical layout that adds pull-down refresh and pull-up load-more around a child view that
 * subclasses create. The header is laid out above the visible area and the footer below it; a drag
 * moves this view's own scrollY, negative to reveal the header and positive to reveal the footer.
 * Touch handling decides when a drag starts, pull tracks it and sets the READY or NORMAL state,
 * and release either starts loading through the listener or animates back. The host ends loading
 * with the matching complete method, and only one end can be LOADING at a time.
 */
package com.lornenor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的基类：头部(pull_to_refresh_header)在可刷新视图之上、底部(pull_to_load_footer)在其下，
 * 都放在本视图的可见区域之外，拖动时用 scrollTo 把它们拉出来。子类只负责创建可刷新视图并告知是否在顶部/底部。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called on a release past the threshold, or through doPullRefreshing and startLoading. The
     * listener must later call the matching complete method to return that end to NORMAL.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Shared by the header and the footer: NORMAL is idle, READY means pulled far enough to
     * trigger on release, and LOADING means waiting for the host.
     */
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_READY = 1;
    protected static final int STATE_LOADING = 2;

    /**
     * Finger movement is divided by this value, so a 250 px drag moves the content 100 px.
     */
    private static final float OFFSET_RADIO = 2.5f;
    private static final int SCROLL_DURATION = 200;

    private final T refreshableView;
    private final View header;
    private final View footer;
    private int headerHeight, footerHeight;
    /**
     * The header starts at -1 so that the constructor's setHeaderState(STATE_NORMAL) is not
     * skipped by the same-state check and does set the header texts.
     */
    private int headerState = -1, footerState = STATE_NORMAL;
    private boolean pullRefreshEnabled = true, pullLoadEnabled = false, scrollLoadEnabled = false;
    protected boolean hasMoreData = true;
    private OnRefreshListener<T> listener;

    private final int touchSlop;
    private float downY, lastY;
    private boolean dragging;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        // Called from the base constructor before subclass field initializers run, so
        // implementations must not rely on their own instance state.
        refreshableView = createRefreshableView(context, attrs);
        footer = inflater.inflate(R.layout.pull_to_load_footer, this, false);
        addView(header);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(footer);
        setHeaderState(STATE_NORMAL);
        setLastUpdatedLabel(null);
        updateFooters();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Subclasses report whether their content sits at its start, which allows a downward drag to
     * pull the header; isAtTop does this for list views.
     */
    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooters();
    }

    public void setLastUpdatedLabel(CharSequence label) {
        TextView time = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
        if (time != null)
            time.setText(label);
        View title = header.findViewById(R.id.pull_to_refresh_last_update_time_text);
        if (title != null)
            title.setVisibility(TextUtils.isEmpty(label) ? INVISIBLE : VISIBLE);
    }

    /** 代码触发下拉刷新：延迟 delayMillis 后展开头部并回调 onPullDownToRefresh */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // The call is posted, so even a zero delay runs it on a later pass of the message queue.
        // If a refresh or a load is running by then, startRefreshing does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing(smoothScroll);
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        // Ignored unless a refresh is running. The header scrolls back only when no drag is in
        // progress; during a drag, release settles the position.
        if (headerState == STATE_LOADING) {
            setHeaderState(STATE_NORMAL);
            if (!dragging && getScrollY() < 0)
                smoothScrollTo(0);
        }
    }

    public void onPullUpRefreshComplete() {
        if (footerState == STATE_LOADING) {
            footerState = STATE_NORMAL;
            if (!dragging && getScrollY() > 0)
                smoothScrollTo(0);
        }
        updateFooters();
    }

    protected boolean isBusy() {
        return headerState == STATE_LOADING || footerState == STATE_LOADING;
    }

    private boolean startRefreshing(boolean smoothScroll) {
        if (isBusy())
            return false;
        setHeaderState(STATE_LOADING);
        // Opens the header exactly to its height (scrollY = -headerHeight), so the loading hint
        // stays visible until the refresh completes.
        if (smoothScroll)
            smoothScrollTo(-headerHeight);
        else
            scrollTo(0, -headerHeight);
        if (listener != null)
            listener.onPullDownToRefresh(this);
        return true;
    }

    /** 上拉或滚动到底部时加载更多 */
    protected boolean startLoading() {
        // Returns false while either end is busy or no more data is expected, and release then
        // scrolls back instead.
        if (isBusy() || !hasMoreData)
            return false;
        footerState = STATE_LOADING;
        updateFooters();
        // When the load starts from a pull (scrollY > 0), the footer settles fully open; when the
        // call comes at scrollY 0, the scroll position is left alone.
        if (getScrollY() > 0)
            smoothScrollTo(footerHeight);
        if (listener != null)
            listener.onPullUpToRefresh(this);
        return true;
    }

    private void setHeaderState(int state) {
        if (headerState == state)
            return;
        headerState = state;
        setText(header, R.id.pull_to_refresh_header_hint_textview, state == STATE_LOADING
                ? R.string.pull_to_refresh_header_hint_loading : state == STATE_READY
                ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal);
        showProgress(header.findViewById(R.id.pull_to_refresh_header_progressbar), state == STATE_LOADING, INVISIBLE);
        View arrow = header.findViewById(R.id.pull_to_refresh_header_arrow);
        if (arrow != null) {
            arrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
            arrow.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(150);
        }
    }

    /** 刷新底部的文字和进度（子类有自己的列表底部时一并刷新） */
    protected void updateFooters() {
        updateFooter(footer);
    }

    /**
     * Hint priority is loading, then no more data, then ready, then normal. The progress bar
     * becomes GONE when idle, whereas the header's becomes INVISIBLE.
     */
    protected void updateFooter(View v) {
        boolean loading = footerState == STATE_LOADING;
        setText(v, R.id.pull_to_load_footer_hint_textview, loading ? R.string.pull_to_refresh_header_hint_loading
                : !hasMoreData ? R.string.pull_to_refresh_no_more_data : footerState == STATE_READY
                ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal2);
        showProgress(v.findViewById(R.id.pull_to_load_footer_progressbar), loading, GONE);
    }

    private static void setText(View parent, int id, int resId) {
        TextView tv = (TextView) parent.findViewById(id);
        if (tv != null)
            tv.setText(resId);
    }

    private static void showProgress(View v, boolean show, int hidden) {
        if (v != null)
            v.setVisibility(show ? VISIBLE : hidden);
    }

    protected static boolean isAtTop(AbsListView v) {
        if (v.getChildCount() == 0)
            return true;
        // True when the first item is shown and its top is not above the top padding; an empty
        // list counts as being at the top.
        return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    protected static boolean isAtBottom(AbsListView v) {
        int count = v.getCount();
        if (v.getChildCount() == 0)
            return true;
        // Any item past the last visible one means the list is not at the bottom; otherwise the
        // last child's bottom must sit within the bottom padding.
        if (v.getLastVisiblePosition() < count - 1)
            return false;
        View last = v.getChildAt(v.getChildCount() - 1);
        return last.getBottom() <= v.getHeight() - v.getPaddingBottom();
    }

    // 头部在 [-头高, 0)，可刷新视图占满本视图，底部在 [高, 高+底高)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children as usual. The next lines re-measure the header and footer at
        // their natural height and force the content to exactly this view's height, so the header
        // and footer lie outside it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChild(header, widthSpec, unspecified);
        measureChild(footer, widthSpec, unspecified);
        refreshableView.measure(widthSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        // Heights are captured here, so the pull thresholds and snap targets stay 0 until the
        // first layout.
        headerHeight = header.getMeasuredHeight();
        footerHeight = footer.getMeasuredHeight();
        header.layout(0, -headerHeight, w, 0);
        refreshableView.layout(0, 0, w, h);
        footer.layout(0, h, w, h + footerHeight);
    }

    private boolean checkStartDrag(float y) {
        // A move within the touch slop never starts a drag, so taps and small jitters still reach
        // the child.
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop)
            return false;
        // A drag starts if the view is already scrolled (for example, caught mid-animation), or if
        // the move goes down at the top with refresh enabled, or up at the bottom with loading
        // enabled and more data available.
        if (getScrollY() != 0 || (dy > 0 && pullRefreshEnabled && isReadyForPullDown())
                || (dy < 0 && pullLoadEnabled && hasMoreData && isReadyForPullUp())) {
            dragging = true;
            lastY = y;
            if (scrollAnimator != null)
                scrollAnimator.cancel();
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnabled && !pullLoadEnabled && getScrollY() == 0)
            return false;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging)
                checkStartDrag(ev.getY());
            break;
        }
        // Returning true takes the rest of the gesture away from the child and routes it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = ev.getY();
            dragging = false;
            // Claims the gesture only when a pull is enabled; otherwise the gesture's later events
            // are not sent to this view.
            return pullRefreshEnabled || pullLoadEnabled;
        case MotionEvent.ACTION_MOVE:
            if (dragging || checkStartDrag(ev.getY())) {
                pull((ev.getY() - lastY) / OFFSET_RADIO);
                lastY = ev.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                // Both UP and CANCEL end the drag through release, so an interrupted drag still
                // settles.
                release();
            }
            return true;
        }
        return false;
    }

    private void pull(float dy) {
        int y = getScrollY();
        if (y < 0 || (y == 0 && dy > 0 && pullRefreshEnabled && isReadyForPullDown())) {
            // Clamped at 0, so a reversed drag closes the header but never reaches into the footer
            // in one move. For example, scrollY -40 with dy -60 gives 0.
            int ny = Math.min(0, Math.round(y - dy));
            scrollTo(0, ny);
            if (headerState != STATE_LOADING)
                setHeaderState(-ny > headerHeight ? STATE_READY : STATE_NORMAL);
        } else if (y > 0 || (y == 0 && dy < 0 && pullLoadEnabled && hasMoreData && isReadyForPullUp())) {
            int ny = Math.max(0, Math.round(y - dy));
            scrollTo(0, ny);
            if (footerState != STATE_LOADING) {
                footerState = ny > footerHeight ? STATE_READY : STATE_NORMAL;
                updateFooters();
            }
        }
    }

    private void release() {
        int y = getScrollY();
        if (y < 0) {
            // A refresh that starts successfully already scrolls to the open header, so returning
            // here avoids a second animation.
            if (headerState == STATE_READY && startRefreshing(true))
                return;
            if (headerState != STATE_LOADING)
                setHeaderState(STATE_NORMAL);
            // A refresh that is already running keeps the header fully open; in every other case
            // the header closes.
            smoothScrollTo(headerState == STATE_LOADING ? -headerHeight : 0);
        } else if (y > 0) {
            // Mirrors the header case: a load that starts scrolls by itself, a running load keeps
            // the footer open, and anything else closes it.
            if (footerState == STATE_READY && startLoading())
                return;
            if (footerState != STATE_LOADING) {
                footerState = STATE_NORMAL;
                updateFooters();
            }
            smoothScrollTo(footerState == STATE_LOADING ? footerHeight : 0);
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null)
            scrollAnimator.cancel();
        if (getScrollY() == y)
            return;
        // Animates scrollY from its current value to y over 200 ms. A new drag cancels this
        // animator in checkStartDrag.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
