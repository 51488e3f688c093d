/*
 * Fills text-only book rows with title and description, plus the author and class name, each
 * inserted into a format string resource.
 */
package com.ixrevex.adapter;

import android.content.Context;

import com.ixrevex.R;
import com.ixrevex.entities.AppCommendText;

public class BookListTxtAdapter extends CommonAdapter<AppCommendText> {

    public BookListTxtAdapter(Context context) {
        super(context, R.layout.book_list_txt_item);
    }

    @Override
    public void convert(ViewHolder holder, AppCommendText item, int position) {
        holder.setText(R.id.bookName, item.getTitle());
        // Each value is inserted through its own format resource, so the label text around it
        // comes from the string resources.
        holder.setText(R.id.bookAuthor, String.format(context.getString(R.string.author), item.getAuthor()));
        holder.setText(R.id.bookClass, String.format(context.getString(R.string.book_class2), item.getClsName()));
        holder.setText(R.id.bookDesc, item.getRemark());
    }

}
