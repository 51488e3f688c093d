/*
 * Shows each book class's name as one list row. After setExitLookFull(true), the last row shows
 * the look_full string in the bgora color in place of its item's name.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.AppBookClass;

public class BookClassListAdapter extends CommonAdapter<AppBookClass> {

    private boolean isExitLookFull = false;
    
    public BookClassListAdapter(Context context) {
        super(context, R.layout.book_class_list_item);
    }
    
    public void setExitLookFull(boolean isExitLookFull) {
        this.isExitLookFull = isExitLookFull;
    }

    @Override
    public void convert(ViewHolder holder, AppBookClass item, int position) {
        TextView tvName = holder.getView(R.id.tvName);
        // Both branches set the text and the color because a recycled row view may still carry the
        // other style. For example, with 5 items only position 4 gets the look_full text.
        if (isExitLookFull && position == this.getCount() - 1){
            tvName.setText(context.getString(R.string.look_full));
            tvName.setTextColor(context.getResources().getColor(R.color.bgora));
        } else {
            tvName.setText(item.getName());
            tvName.setTextColor(context.getResources().getColor(R.color.black6));
        }
        tvName.refreshDrawableState();
    }

}
