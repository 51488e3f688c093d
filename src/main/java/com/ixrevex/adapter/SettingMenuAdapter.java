/*
 * Supplies one icon-and-title cell per title, reusing a recycled view when one is passed in.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevex.R;

/**
 * 阅读菜单底部的图标 + 文字格子；两个数组按下标对应，菜单改了数组内容后 notifyDataSetChanged 即重画。
 */
public class SettingMenuAdapter extends BaseAdapter {

    private Context context;
    private int[] iconList;
    private String[] titleList;

    public SettingMenuAdapter(Context context, int[] iconList, String[] titleList) {
        this.context = context;
        // The caller's arrays are kept as given, which is why editing them and calling
        // notifyDataSetChanged redraws the menu.
        this.iconList = iconList;
        this.titleList = titleList;
    }

    @Override
    public int getCount() {
        // The count comes from the titles alone, so iconList must be at least as long as
        // titleList.
        return titleList.length;
    }

    @Override
    public Object getItem(int position) {
        return titleList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; both icon and title are set every time, so
        // a reused cell shows the new position's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_menu_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.menuIcon)).setImageResource(iconList[position]);
        ((TextView) convertView.findViewById(R.id.menuTitle)).setText(titleList[position]);
        return convertView;
    }
}
