/*
 * Supplies a pull-to-refresh grid: the base class hosts a FavGridView set to three columns, and a
 * pull down or up is allowed only when the base class's isAtTop or isAtBottom finds the grid at
 * that edge.
 */
package com.lornenor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.lornenor.widget.FavGridView;

/**
 * 下拉刷新的书架网格：可刷新视图是画书架底图的 FavGridView，每行 3 本。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new FavGridView(context);
        grid.setNumColumns(3);
        return grid;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isAtBottom(getRefreshableView());
    }
}
