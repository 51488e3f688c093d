/*
 * Binds book rows with name, author, introduction and small cover. After showRank(), each row also
 * shows a rank badge with its 1-based place in the list.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.AppBookDetail;

public class BookDetailListImgAdapter extends CommonAdapter<AppBookDetail> {
    private boolean isShowRank = false;

    public BookDetailListImgAdapter(Context context) {
        super(context, R.layout.book_list_img_item);
    }

    @Override
    public void convert(ViewHolder holder, AppBookDetail item, int position) {
        holder.setText(R.id.bookName, item.getName());
        holder.setText(R.id.bookAuthor, item.getAuthor());
        holder.setText(R.id.bookDesc, item.getIntroduction());
        holder.setImageByUrl(R.id.bookCover, item.getCoverSml());
        
        TextView tvRankNum = holder.getView(R.id.tvRankNum);
        if (isShowRank){
            tvRankNum.setVisibility(View.VISIBLE);
            // Positions 0 to 2 (shown as ranks 1 to 3) get the bgora background, and all later
            // positions get lightgray. For example, position 3 shows 4 on lightgray.
            if (position < 3){
                tvRankNum.setBackgroundColor(context.getResources().getColor(R.color.bgora));
            } else {
                tvRankNum.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
            }
            // Position is zero-based, so 1 is added to make the rank shown start at 1.
            tvRankNum.setText(String.valueOf(position + 1));
        } else {
            tvRankNum.setVisibility(View.GONE);
        }
    }
    
    public void showRank(){
        isShowRank = true;
    }

}
