/*
 * Fills comment rows with a heading, a date, the body text, a round avatar loaded by URL and
 * optional reply and agree counts. The constructor builds one set of image options that every row
 * shares. setShowCommend switches the two counts on or off for all later binds. The agree count
 * view gets the caller's click listener, so a single listener serves every row.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrevex.R;
import com.ixrevex.entities.AppCommentDetail;

public class BookCommentAdapter extends CommonAdapter<AppCommentDetail> {
    
    private View.OnClickListener clickListener;
    private DisplayImageOptions options;
    private boolean isShowCommend = true;

    public BookCommentAdapter(Context context, View.OnClickListener clickListener) {
        super(context, R.layout.book_comment_item);
        this.clickListener = clickListener;
        // Half the avatar side is used as the corner radius, so a square avatar is drawn as a
        // circle. For example, a 60 px side gives a radius of 30.
        int size = context.getResources().getDimensionPixelSize(R.dimen.comment_list_headportrait_width_height)/2;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.user_img_gg)
        .showImageForEmptyUri(R.drawable.user_img_gg)
        .showImageOnFail(R.drawable.user_img_gg)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(size))
        .build();
    }
    
    public void setShowCommend(boolean isShowCommend){
        this.isShowCommend = isShowCommend;
    }

    @Override
    public void convert(ViewHolder holder, AppCommentDetail item, int position) {
        // A non-empty title hides the author line, and a null or empty title shows it. Both texts
        // are still set below, so visibility alone decides which one is seen.
        if (item.title != null && item.title.length() > 0){
            holder.getView(R.id.commentTitle).setVisibility(View.VISIBLE);
            holder.getView(R.id.commentAuthor).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.commentTitle).setVisibility(View.GONE);
            holder.getView(R.id.commentAuthor).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.commentTitle, item.title);
        holder.setText(R.id.commentAuthor, item.author);
        holder.setText(R.id.commentDate, item.date);
        holder.setText(R.id.commentDetail, item.content);

        holder.setImageByUrl(R.id.headportrait, item.logoUrl, options);
        
        
        TextView tvComments = holder.getView(R.id.tvComments);
        TextView tvCommends = holder.getView(R.id.tvCommends);
        if (isShowCommend){
            tvComments.setVisibility(View.VISIBLE);
            tvComments.setText(String.valueOf(item.CommentTotal));
            tvCommends.setVisibility(View.VISIBLE);
            tvCommends.setText(String.valueOf(item.AgreeTotal));
            tvCommends.setOnClickListener(clickListener);
            // The row position goes in the tag so the shared clickListener can tell which
            // comment's agree count was tapped.
            tvCommends.setTag(position);
        } else {
            tvComments.setVisibility(View.GONE);
            tvCommends.setVisibility(View.GONE);
        }
    }

}
