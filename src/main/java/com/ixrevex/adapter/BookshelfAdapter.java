/*
 * Drives the bookshelf grid, where each cell shows a cover, a name, a new-chapter marker and, in
 * multi-select mode, a delete checkbox. The selection lives in deleteArray, a map from row
 * position to shelf entry id. setMul seeds or clears it, each cell's click listener toggles it and
 * the new count goes to DeletedListener. Calling isFirst(listener) before covers load arms a
 * callback that fires once, when enough distinct covers have loaded or failed.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrevex.R;
import com.ixrevex.entities.ShelfEntity;

import java.util.ArrayList;
import java.util.List;

public class BookshelfAdapter extends CommonAdapter<ShelfEntity> {
    /**
     * Cells whose bookid is 0 load this fixed URI through options rather than through the cover
     * listener.
     */
    private final String defaultCover = "drawable://2131099699";
    private boolean isMul;
    /**
     * Keys are list positions, so each entry refers to a row by its place in the data at the
     * moment it was selected.
     */
    private SparseIntArray deleteArray;
    private DeletedListener deletedListener;
    private ImageLoaderListener iLoaderListener;
    /**
     * Holds the URIs already counted during the first load. It becomes null once the callback has
     * fired.
     */
    private List<String> images;
    private boolean isFirst = false;
    /**
     * /drawable/书籍封面
     */
    private DisplayImageOptions options;
    
    /**
     * Options for real covers. There is no loading placeholder and resetViewBeforeLoading is
     * false, so a recycled cell keeps its old bitmap until the new one arrives. book_default_bg is
     * shown for an empty or failed URL.
     */
    private DisplayImageOptions options2;
    
    /**
     * While first-load tracking is on, this counts distinct covers that finished loading or
     * failed to. The count excludes one cell, and the callback fires once.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
           
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failures go through the same counting path, so a broken cover still counts toward
            // the total and cannot hold back the callback.
            onLoadingComplete(imageUri, view, null);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (isFirst) {
                // Only distinct URIs are counted, so a cell bound twice counts once. Two cells
                // that share one URI also count as one.
                if (!images.contains(imageUri))
                    images.add(imageUri);
                // For example, with 7 entries the callback fires when 6 distinct covers are done.
                // Afterwards isFirst is false, so later loads skip this block.
                if (images.size() == getCount() - 1) {
                    isFirst = false;
                    images.clear();
                    iLoaderListener.show();
                    images = null;
                    iLoaderListener = null;
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    public BookshelfAdapter(Context context) {
        super(context, R.layout.fav_item);
        isMul = false;
        deleteArray = new SparseIntArray();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_city_bg)
                .showImageForEmptyUri(R.drawable.book_city_bg).showImageOnFail(R.drawable.book_city_bg).cacheInMemory(true)
                .cacheOnDisc(true).delayBeforeLoading(0).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        //加载缓存图片使用 ：书籍封面
        options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.book_default_bg)
                .showImageOnFail(R.drawable.book_default_bg)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .delayBeforeLoading(0)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void convert(ViewHolder holder, ShelfEntity item, int position) {
        // The fixed cover is loaded without imageLoadingListener, so cells with bookid 0 never add
        // to the first-load count.
        if (item.getBookid() == 0) {
            holder.setImageByUrl(R.id.bImg, defaultCover, options);
            holder.SetVisibile(R.id.bImg, View.VISIBLE);
            holder.SetVisibile(R.id.bookname, View.GONE);
        } else {
            // The image is requested before the empty check, so an empty URL still reaches the
            // loader while the view is hidden.
            holder.setImageByUrl(R.id.bImg, item.getImageurl(),options2,imageLoadingListener);
            if (item.getImageurl().equals(""))
                holder.SetVisibile(R.id.bImg, View.GONE);
            else
                holder.SetVisibile(R.id.bImg, View.VISIBLE);
            holder.setText(R.id.bookname, item.getBookname());
            holder.SetVisibile(R.id.bookname, View.VISIBLE);
        }
        View updateView = holder.getView(R.id.newChapterHave);
        updateView.setVisibility(item.getShowNewStatus() == 1 ? View.VISIBLE : View.GONE);
        CheckBox cb = holder.getView(R.id.cbDelete);
        if (isMul) {
            // In multi-select, an entry with id 0 cannot be chosen, so its cell is hidden. The
            // early return skips the VISIBLE reset at the end, which every other path reaches.
            if (item.getId() == 0) {
                holder.getConvertView().setVisibility(View.GONE);
                return;
            } else {
                // Each bind makes a new listener that captures this row's checkbox, id and
                // position.
                holder.getConvertView()
                        .setOnClickListener(new MyOnClickListener(cb, item.getId(), position));
                // The checkbox is set again from deleteArray on every bind, because the row view
                // may be recycled from another position.
                cb.setChecked(deleteArray.indexOfKey(position) >= 0);
                cb.setVisibility(View.VISIBLE);
            }
        } else {
            holder.getConvertView().setClickable(false);
            cb.setVisibility(View.GONE);
        }
        // Restores visibility for recycled views that an earlier multi-select bind hid.
        holder.getConvertView().setVisibility(View.VISIBLE);
    }

    public void setDeletedListener(DeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    public boolean isMul() {
        return isMul;
    }

    public void setMul(boolean mul) {
        // -1 means no position is preselected.
        setMul(mul, -1);
    }

    /**
     * A non-negative position is preselected, for example the row long-pressed to enter the
     * mode. Leaving the mode clears all selections.
     */
    public void setMul(boolean mul, int position) {
        isMul = mul;
        if (isMul) {
            if (position >= 0)
                deleteArray.put(position, getData().get(position).getId());
        } else
            deleteArray.clear();
    }

    public void removeMul(List<ShelfEntity> deleteList) {
        // Entries are matched through ShelfEntity.equals, and deleteArray is left as it is.
        data.removeAll(deleteList);
    }

    public SparseIntArray getDeleteArray() {
        return deleteArray;
    }

    public void setDeleteArray(SparseIntArray deleteArray) {
        // The map is replaced by reference, so later toggles write straight into the caller's
        // array.
        this.deleteArray = deleteArray;
    }

    private class MyOnClickListener implements View.OnClickListener {
        CheckBox checkBox;
        int id;
        int position;

        public MyOnClickListener(CheckBox checkBox, int id, int position) {
            this.checkBox = checkBox;
            this.id = id;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The new state comes from the checkbox. It is written to deleteArray before the box,
            // so the map and the view agree. deletedListener has to be set before the first click,
            // because it is called without a null check.
            boolean isChecked = !checkBox.isChecked();
            if (isChecked)
                deleteArray.put(position, id);
            else
                deleteArray.delete(position);
            checkBox.setChecked(isChecked);
            deletedListener.update(deleteArray.size());
        }
    }

    public interface DeletedListener {
        public void update(int selected);
    }

    public void isFirst(ImageLoaderListener iLoaderListener) {
        // Each call starts a fresh list and a fresh count. It has to be called before covers start
        // loading for every cover to be counted.
        this.iLoaderListener = iLoaderListener;
        images = new ArrayList<String>();
        isFirst = true;
    }

    public interface ImageLoaderListener {
        public void show();
    }

}
