/*
 * Shows book cells in a grid with name, author and a cover loaded by URL. showFree() switches all
 * later binds to the small cover with a visible free badge. No call switches it back, so the
 * adapter stays in that mode.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.view.View;

import com.ixrevex.R;
import com.ixrevex.entities.AppBookDetail;

public class BookDetailGridImgAdapter extends CommonAdapter<AppBookDetail> {

    private boolean isFree = false;
    public BookDetailGridImgAdapter(Context context) {
        super(context, R.layout.book_grid_img_item);
    }
    
    public void showFree(){
        isFree = true;
    }

    @Override
    public void convert(ViewHolder holder, AppBookDetail item, int position) {
        holder.setText(R.id.bookName, item.getName());
        holder.setText(R.id.bookAuthor, item.getAuthor());
        // The flag applies to every cell alike, so either all cells show the badge or none do.
        if (isFree){
            holder.setImageByUrl(R.id.bookCover, item.getCoverSml());
            holder.getView(R.id.isFree).setVisibility(View.VISIBLE);
        } else {
            holder.setImageByUrl(R.id.bookCover, item.getCoverBig());
            holder.getView(R.id.isFree).setVisibility(View.GONE);
        }
    }

}
