/*
 * Fills feedback rows with the submission date and text. When the item has a reply, the row also
 * shows a block with the reply text and its date.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrevex.R;
import com.ixrevex.entities.AppFeedBackDetail;

public class FeedBackAdapter extends CommonAdapter<AppFeedBackDetail> {
    
    private View.OnClickListener clickListener;
    private DisplayImageOptions options;
    private boolean isShowCommend = true;

    public FeedBackAdapter(Context context, View.OnClickListener clickListener) {
        super(context, R.layout.feedback_item);
        this.clickListener = clickListener;
        // The radius is half the avatar side, so square avatars are drawn as circles.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.comment_list_headportrait_width_height)/2;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.user_img_gg)
        .showImageForEmptyUri(R.drawable.user_img_gg)
        .showImageOnFail(R.drawable.user_img_gg)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(radius))
        .build();
    }
    
    public void setShowCommend(boolean isShowCommend){
        this.isShowCommend = isShowCommend;
    }

    @Override
    public void convert(ViewHolder holder, AppFeedBackDetail item, int position) {
        holder.setText(R.id.txtCreateDate, item.CreateDate);
        holder.setText(R.id.txtDetail, item.Detail);
        RelativeLayout relConfirm = holder.getView(R.id.relConfirm) ;
        // Only null hides the reply block. An empty reply string still shows the block, with empty
        // text.
        if (item.Confirm == null) {
        	relConfirm.setVisibility(View.GONE);
        }
        else {
        	relConfirm.setVisibility(View.VISIBLE);
        	// The reply text is set only in the visible branch. A hidden block in a recycled row
        	// may still hold an older reply, but it cannot be seen.
        	holder.setText(R.id.txtConfirm, item.Confirm);
        	holder.setText(R.id.txtConfirmDate, item.ConfirmDate);
        }
    }

}
