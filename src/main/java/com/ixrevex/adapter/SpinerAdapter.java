/*
 * Adapter for a single-choice dropdown list. refreshData swaps in a list and a selected index, and
 * getView colours the selected row bgora and the rest black3. The nested interface lets the popup
 * report the chosen position.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框（SpinerPopWindow）的列表适配器：每行一个文字，当前选中项高亮。
 */
public class SpinerAdapter extends BaseAdapter {

    //选中某一行时的回调
    public interface IOnItemSelectListener {
        /**
         * Receives the index of the tapped row.
         */
        void onItemClick(int pos);
    }

    private Context context;
    private List<String> mObjects = new ArrayList<String>();
    /**
     * Index of the highlighted row; it is not bounds-checked, so an index outside the list
     * highlights nothing.
     */
    private int mSelectItem = 0;

    public SpinerAdapter(Context context, List<String> list) {
        this.context = context;
        refreshData(list, 0);
    }

    //替换列表并设置选中项（列表为空时显示为空）
    public void refreshData(List<String> list, int selIndex) {
        // Keeps the caller's list itself, and replaces null with an empty list.
        mObjects = list != null ? list : new ArrayList<String>();
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public String getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spiner_adapter_item, parent, false);
        }
        TextView tvItem = (TextView) convertView.findViewById(R.id.tvSpinerItem);
        tvItem.setText(getItem(position));
        // Colour is set on every row, not only the selected one, so a recycled view does not keep
        // a stale highlight.
        tvItem.setTextColor(context.getResources().getColor(position == mSelectItem ? R.color.bgora : R.color.black3));
        return convertView;
    }
}
