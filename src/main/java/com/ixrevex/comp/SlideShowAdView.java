/*
 * Banner carousel built from a ViewPager and a caption bar added in the constructor. setAdClass
 * shows any cached ads for the slot and starts a background fetch of up to SHOW_NUM ads. handler
 * caches and shows a non-empty result, and hides the view only when nothing is shown yet. While
 * the view is attached, the slide runnable advances one page every SLIDE_DELAY milliseconds and
 * wraps to the first page.
 */
package com.ixrevex.comp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrevex.BookDetailActivity;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.local.BookStoreLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城顶部的轮播广告（布局中声明）。setAdClass 选定广告位后，先显示缓存，再从服务器
 * indexad.aspx?ac=广告位 取最新的广告；每隔几秒自动翻页，点击打开对应书籍的详情。
 * 没有广告时整个控件隐藏。
 */
public class SlideShowAdView extends FrameLayout {

    private static final int SHOW_NUM = 5;          //最多显示几条
    private static final int SLIDE_DELAY = 4000;    //自动翻页间隔（毫秒）
    /**
     * what value for fetched ad lists; messages with any other code are ignored.
     */
    private static final int HANDLER_LOAD_AD = 1;

    private ViewPager viewPager;
    private TextView tvName;
    /**
     * Starts empty so the slide runnable and handler can check its size before any ads arrive. The
     * adapter and the page listener both read it.
     */
    private List<AdInfo> ads = new ArrayList<AdInfo>();
    /**
     * Slot id used as the cache key when a fetched list is saved.
     */
    private int adClass;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_LOAD_AD) {
                List<AdInfo> list = (List<AdInfo>) msg.obj;
                // An empty fetch result keeps whatever ads are already on screen.
                if (!list.isEmpty()) {
                    BookStoreLocal.getInstance().setAdData(adClass, list);
                    showAds(list);
                } else if (ads.isEmpty()) {
                    // With no new ads and nothing shown from cache, the banner is hidden.
                    setVisibility(View.GONE);
                }
            }
        }
    };

    private Runnable slide = new Runnable() {
        @Override
        public void run() {
            // With one ad or none there is nothing to move to, but the timer keeps rescheduling
            // itself.
            if (ads.size() > 1) {
                // Wraps around: with 3 ads, page 2 moves to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % ads.size());
            }
            // View.postDelayed runs the runnable on the UI thread; removeCallbacks in
            // onDetachedFromWindow cancels it.
            postDelayed(this, SLIDE_DELAY);
        }
    };

    public SlideShowAdView(Context context) {
        this(context, null);
    }

    public SlideShowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvName = new TextView(context);
        // Semi-transparent black strip so the white caption stays readable over any image.
        tvName.setBackgroundColor(0x66000000);
        tvName.setTextColor(Color.WHITE);
        tvName.setSingleLine(true);
        // 6 dp converted to pixels; horizontal padding is twice the vertical padding.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tvName.setPadding(pad * 2, pad, pad * 2, pad);
        addView(tvName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The caption shows the className of the ad on the selected page.
                tvName.setText(ads.get(position).className);
            }
        });
    }

    /**
     * 选定广告位（书城频道 1-4 对应 10-13）并加载广告
     */
    public void setAdClass(int adClass) {
        this.adClass = adClass;
        // Cached ads are shown at once so the banner is not blank while the fetch runs.
        List<AdInfo> cache = BookStoreLocal.getInstance().getAdData(adClass);
        if (cache != null && !cache.isEmpty()) {
            showAds(cache);
        }
        // Copied into a final local so the worker thread can use it.
        final int ac = adClass;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_AD, AdUtils.GetIndexAdInfo(ac, SHOW_NUM)));
            }
        }).start();
    }

    /**
     * Setting ads and a new adapter together keeps getCount consistent with the list. The list
     * must be non-empty because the first caption is read directly.
     */
    private void showAds(List<AdInfo> list) {
        ads = list;
        setVisibility(View.VISIBLE);
        viewPager.setAdapter(new AdAdapter());
        tvName.setText(ads.get(0).className);
    }

    private class AdAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own ImageView.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdInfo ad = ads.get(position);
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Universal Image Loader loads the image asynchronously into the view.
            ImageLoader.getInstance().displayImage(ad.imgUrl, iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 广告的 cId 是书籍 id
                    Intent intent = new Intent(getContext(), BookDetailActivity.class);
                    intent.putExtra("bid", ad.ClassId);
                    getContext().startActivity(intent);
                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager removes pages it drops, so only pages near the current one keep their
            // ImageViews.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-slide starts on attach, whether or not any ads have arrived yet.
        postDelayed(slide, SLIDE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer and drops pending fetch results; a worker thread already running is not
        // stopped.
        removeCallbacks(slide);
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
