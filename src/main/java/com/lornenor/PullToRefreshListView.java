/*
 * Wraps a plain ListView in the pull-to-refresh base and adds scroll-to-load. When scroll loading
 * is on, a non-selectable footer is appended to the list. On every scroll event the list checks
 * that real rows exist, the last item is on screen, more data remains and nothing is busy, and if
 * so it posts startLoading. The list is its own scroll listener, and setScrollLoadEnabled is the
 * only place the shared loadMoreFooter field is created or cleared.
 */
package com.lornenor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView；开启滚动加载后列表末尾加一个加载底部，滚动到它出现时回调 onPullUpToRefresh。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private View loadMoreFooter;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes this view the list's only OnScrollListener, which is what drives shouldLoadMore;
        // if a caller sets another listener on the list, this one is replaced and scroll loading
        // stops.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isAtBottom(getRefreshableView());
    }

    @Override
    public void setScrollLoadEnabled(boolean enabled) {
        super.setScrollLoadEnabled(enabled);
        ListView listView = getRefreshableView();
        // The null checks make repeated enables add just one footer; disabling removes it and
        // clears the field, so a later enable inflates a fresh one.
        if (enabled && loadMoreFooter == null) {
            loadMoreFooter = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_load_footer, listView, false);
            // Added with null data and isSelectable false, so the footer does not act as a
            // selectable item.
            listView.addFooterView(loadMoreFooter, null, false);
            updateFooters();
        } else if (!enabled && loadMoreFooter != null) {
            listView.removeFooterView(loadMoreFooter);
            loadMoreFooter = null;
        }
    }

    @Override
    protected void updateFooters() {
        super.updateFooters();
        if (loadMoreFooter != null)
            updateFooter(loadMoreFooter);
    }

    // 列表里已有数据行、且最后一项（加载底部）露出来时加载下一页
    private boolean shouldLoadMore() {
        ListView listView = getRefreshableView();
        int total = listView.getCount();
        // getCount includes headers and footers, so requiring more items than those keeps a list
        // holding only the load footer from loading; e.g. 0 headers, 1 footer and a total of 1
        // gives no load.
        return isScrollLoadEnabled() && hasMoreData && !isBusy()
                && total > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                && listView.getLastVisiblePosition() >= total - 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (shouldLoadMore()) {
            // The check runs again when the posted task runs, because several scroll events can
            // post before any of them runs and the state may have changed by then.
            post(new Runnable() {
                @Override
                public void run() {
                    if (shouldLoadMore())
                        startLoading();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
