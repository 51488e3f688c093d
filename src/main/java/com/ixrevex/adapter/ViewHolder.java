/*
 * Caches the child views of one inflated row so repeated lookups skip findViewById. get() either
 * inflates a new row and stores the holder as its tag, or returns the holder from a recycled row's
 * tag. The typed setters then find children through getView's SparseArray cache. The setImageByUrl
 * overloads keep the last requested URL in each ImageView's tag and start a load only when it
 * changes.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ViewHolder {
    private final SparseArray<View> mViews;
    private View mConvertView;
    
    private ViewHolder(int position, ViewGroup parent, Context context, int layoutId, LayoutInflater inflater){
        this.mViews = new SparseArray<View>();
        // With attachToRoot false, the parent supplies only layout params; the adapter view
        // attaches the returned row itself.
        mConvertView = inflater.inflate(layoutId, parent, false);
        // setTag
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     * @param position
     * @param convertView
     * @param parent
     * @param context
     * @param layoutId
     * @param inflater
     * @return
     */
    public static ViewHolder get(int position, View convertView, ViewGroup parent, Context context, int layoutId, LayoutInflater inflater){
        // A recycled convertView needs a ViewHolder tag, because the tag is cast directly.
        // layoutId is ignored on this path, so a recycled row keeps its first layout.
        if (convertView == null) {
            return new ViewHolder(position, parent, context, layoutId, inflater);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }
    
    /**
     * 通过viewId获取控件
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A stored null reads back as a miss, so an id that is absent from the layout is searched
        // again on each call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. The caller's target type has to match the view's class, or a
        // ClassCastException is thrown at the assignment.
        return (T) view;
    }
    
    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 设置TextView的文本
     * @param viewId
     * @param text
     * @return
     */
    public TextView setText(int viewId, CharSequence text){
        TextView tv = getView(viewId);
        tv.setText(text);
        return tv;
    }
    
    public ImageView setImageByUrl(int viewId, String url){
        ImageView iv = getView(viewId);
        // The tag holds the last URL requested, not the last one that finished loading. For
        // example, binding the same URL twice starts only one load. A non-String tag on this
        // ImageView would make the cast fail.
        String tagUrl = (String)iv.getTag();
        if (tagUrl == null || !tagUrl.equals(url)){
            iv.setTag(url);
            ImageLoader.getInstance().displayImage(url, iv);
        }
        
        return iv;
    }
    
    public ImageView setImageByUrl(int viewId, String url, DisplayImageOptions options){
        ImageView iv = getView(viewId);
        String tagUrl = (String)iv.getTag();
        if (tagUrl == null || !tagUrl.equals(url)){
            iv.setTag(url);
            ImageLoader.getInstance().displayImage(url, iv, options);
        }
        
        return iv;
    }
    
    public ImageView setImageByUrl(int viewId, String url, DisplayImageOptions options, ImageLoadingListener listener){
        ImageView iv = getView(viewId);
        String tagUrl = (String)iv.getTag();
        // When the load is skipped, the listener also gets no call for this bind, so a cover
        // already shown in this view is not reported again.
        if (tagUrl == null || !tagUrl.equals(url)){
            iv.setTag(url);
            ImageLoader.getInstance().displayImage(url, iv, options, listener);
        }
        
        return iv;
    }
    
    /**
     * 为checkBox设置一个选中状态，yes or false、
     * @param id
     * @param selected
     * @return
     */
    public CheckBox setCheckBox(int id, boolean selected){
    	CheckBox cb = getView(id);
    	cb.setChecked(selected);
    	return cb;
    }
    
    public View SetVisibile(int id, int visibility){
        View v = getView(id);
        v.setVisibility(visibility);
        return v;
    }
}
