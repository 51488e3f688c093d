/*
 * Fills grid cells for recommended books with name, author and cover URL. The one-argument
 * constructor uses the default grid item layout. The two-argument constructor takes any layout,
 * which still needs bookName, bookAuthor and bookCover views.
 */
package com.ixrevex.adapter;

import android.content.Context;

import com.ixrevex.R;
import com.ixrevex.entities.AppCommendImg;

public class BookGridImgAdapter extends CommonAdapter<AppCommendImg> {

    public BookGridImgAdapter(Context context) {
        this(context, R.layout.book_grid_img_item);
    }
    
    public BookGridImgAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void convert(ViewHolder holder, AppCommendImg item, int position) {
        holder.setText(R.id.bookName, item.Name);
        holder.setText(R.id.bookAuthor, item.Author);
        holder.setImageByUrl(R.id.bookCover, item.Cover);
    }

}
