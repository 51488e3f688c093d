/*
 * A popup that shows a list from the inflated spiner_pop_window layout. Callers give it a
 * SpinerAdapter through setAdatper and a selection callback through setItemListener, then show it
 * with the usual PopupWindow calls. Tapping a row closes the popup and then passes that row's
 * position to the callback, if one is set.
 */
package com.ixrevex.comp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixrevex.R;
import com.ixrevex.adapter.SpinerAdapter;

/**
 * 下拉选择框：在文字框下方弹出 SpinerAdapter 的列表，点选一行后关闭并回调选中位置。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_pop_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部关闭
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup close it. Being
        // transparent, it adds nothing visible over the layout.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The popup itself is the row click listener, so every tap ends up in onItemClick below.
        mListView = (ListView) view.findViewById(R.id.lvSpiner);
        mListView.setOnItemClickListener(this);
    }

    public void setAdatper(SpinerAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the callback runs. If no listener is set, a tap only closes it;
        // the position passed on is the adapter row index.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(position);
        }
    }
}
