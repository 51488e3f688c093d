/*
 * List adapter base that keeps items in its own ArrayList. setData and replace swap in a copy,
 * append adds to the end, and each change calls notifyDataSetChanged. getView gets a recycled or
 * new row through ViewHolder.get and passes it with the item to the subclass's convert.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，由子类在 convert 中填充。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Never null, because setData builds a fresh list even when given null.
     */
    protected List<T> data = new ArrayList<T>();
    private final int layoutId;
    private final LayoutInflater inflater;

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    //整体替换数据（复制一份，调用方之后改动自己的列表不影响这里）
    public void setData(List<T> list) {
        data = new ArrayList<T>();
        if (list != null) {
            // A null list leaves the adapter empty rather than failing.
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    //同 setData
    public void replace(List<T> list) {
        setData(list);
    }

    //追加一页
    public void append(List<T> list) {
        // A null page is ignored, but observers are still notified.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // Returns the live list, so direct edits need a notifyDataSetChanged call before they
        // show.
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(position, convertView, parent, context, layoutId, inflater);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
