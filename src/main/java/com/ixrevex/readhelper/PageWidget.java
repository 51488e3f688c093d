/*
 * Draws the reading page from two caller-supplied bitmaps, the page shown now and the page being
 * turned to, and moves between them by one progress value from 0 to 1. Callers fix the turning
 * direction with calcCornerXY before passing touches to doTouchEvent; startAction does this
 * itself. The left half of the width turns back and the right half turns forward. Dragging sets
 * the progress from the finger distance. On release, the page either animates on to 1, or, if the
 * finger ended back past the touch slop, animates to 0 and the CancelChangePage listener is told.
 * onDraw lays the bitmaps out as slide, cover or curl, or in auto-read mode reveals the target
 * page down to autoReadHeight.
 */
package com.ixrevex.readhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 阅读页的翻页控件：显示 ReadActivity 画好的当前页和下一页两张图，
 * 按翻页方式（1 仿真、2 滑动、3 覆盖）随手指或动画翻页；4 为自动阅读，下一页从上往下显示到 autoReadHeight。
 */
public class PageWidget extends View {

    private int mWidth;
    private int mHeight;
    /**
     * Turning mode: 2 is slide, 3 is cover and 4 is auto-read. Any other value, 1 included, draws
     * the curl.
     */
    private int mChangePage;

    /** 自动阅读时下一页已显示到的高度 */
    public int autoReadHeight = 0;

    private Bitmap mCurPageBitmap;
    private Bitmap mNextPageBitmap;
    private int mBgColor;

    // 翻页的角：左边为上一页，右边为下一页
    private float mCornerX;
    /**
     * X of the touch-down point. Both the drag distance and the back-drag test are measured from
     * here, not from the farthest point the finger reached.
     */
    private float mDownX;
    /**
     * True from a DOWN until its UP or CANCEL. MOVE and UP events with no DOWN before them change
     * nothing.
     */
    private boolean mTouching = false;
    // 翻页进度：0 显示当前页，1 显示下一页
    private float mProgress = 0;
    private ValueAnimator mAnimator;

    private int mTouchSlop;
    private Paint mBackPaint;
    /**
     * Shadow strip that runs from dark on the left to clear, drawn 30 px wide just right of a
     * moving page edge or fold.
     */
    private GradientDrawable mShadow;
    private CancelChangePage mCancelChangePage;

    public PageWidget(Context context, int changePage) {
        super(context);
        mChangePage = changePage;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBackPaint = new Paint();
        // Translucent white, used to tint the back of the curled page and to draw the auto-read
        // divider line.
        mBackPaint.setColor(0x66ffffff);// 纸背
        mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, 0x00000000});
    }

    /**
     * Must be called before any touch or drawing. Offsets, the corner, the drag ratio and the
     * auto-read clip all use these values rather than the view's measured size.
     */
    public void setWidthAndHeight(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    public void setBg(int colorResId) {
        // Resolved once here. onDraw fills this color first on every frame, and shows only this
        // color while either bitmap is missing.
        mBgColor = getResources().getColor(colorResId);
    }

    public void setBitmaps(Bitmap current, Bitmap next) {
        // Only the references are stored. The caller can repaint these bitmaps in place, and the
        // next redraw shows the change.
        mCurPageBitmap = current;
        mNextPageBitmap = next;
    }

    public void setChangePage(int changePage) {
        // 退出自动阅读时，下一页已显示完整就停在下一页
        if (mChangePage == 4 && changePage != 4) {
            // For example, with mHeight 1920, an autoReadHeight of 1920 gives 1 and the next
            // bitmap stays on screen; 1500 gives 0 and the current page is shown again.
            mProgress = autoReadHeight >= mHeight ? 1 : 0;
        }
        mChangePage = changePage;
        // postInvalidate queues the redraw, so this setter can be called from a thread other than
        // the UI thread.
        postInvalidate();
    }

    public void setCancelChangePage(CancelChangePage cancelChangePage) {
        mCancelChangePage = cancelChangePage;
    }

    //按触点定翻页的角
    public void calcCornerXY(float x, float y) {
        // y is not used. With mWidth 1080, the half is 540: x = 540 gives corner 0 (previous
        // page), and x = 541 gives corner 1080 (next page).
        mCornerX = x <= mWidth / 2 ? 0 : mWidth;
    }

    //是否往右拖，即翻上一页
    public boolean DragToRight() {
        return mCornerX == 0;
    }

    public boolean doTouchEvent(MotionEvent event) {
        // Auto-read consumes every touch and changes nothing.
        if (mChangePage == 4) {
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouching = true;
            mDownX = x;
            // Progress restarts at 0. The direction comes from the corner already set through
            // calcCornerXY.
            mProgress = 0;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTouching) {
                float moved = DragToRight() ? x - mDownX : mDownX - x;
                // The ratio is clamped to 0..1. For example, turning forward with mWidth 1000, a
                // drag from x 800 to 500 moves 300 and gives progress 0.3; dragging the other way
                // gives 0.
                mProgress = Math.max(0, Math.min(1, moved / mWidth));
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mTouching) {
                break;
            }
            mTouching = false;
            // 往回拖则放弃这次翻页，阅读位置退回原页
            float back = DragToRight() ? mDownX - x : x - mDownX;
            if (back > mTouchSlop || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // mCancelChangePage must be set before any cancelled turn reaches here. It is
                // given DragToRight(), so a cancelled backward turn asks the caller to step
                // forward again.
                mCancelChangePage.pageBackOriginal(DragToRight());
                startAnimation(0);
            } else {
                startAnimation(1);
            }
            break;
        }
        return true;
    }

    //从 (x, y) 起自动翻完一页
    public void startAction(float x, float y) {
        // Any running animation is ended first, then the corner is set from x, and the page turns
        // from 0 to 1 with no touch at all.
        abortAnimation();
        calcCornerXY(x, y);
        mProgress = 0;
        startAnimation(1);
    }

    public void abortAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            // end() jumps to the final value and runs onAnimationEnd, so mProgress already holds
            // the old target when the next animation reads it.
            mAnimator.end();
        }
    }

    private void startAnimation(float to) {
        abortAnimation();
        mAnimator = ValueAnimator.ofFloat(mProgress, to);
        // Scaled to the distance still to go: about 400 ms for a full turn, and about 281 ms from
        // 0.3 to 1. The +1 keeps even a zero distance at 1 ms.
        mAnimator.setDuration((long) (400 * Math.abs(to - mProgress)) + 1);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        final float end = to;
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact target, so a following check of p <= 0 or p >= 1 in onDraw
                // matches even if the last update stopped short.
                mProgress = end;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        if (mCurPageBitmap == null || mNextPageBitmap == null) {
            return;
        }
        if (mChangePage == 4) {
            // 自动阅读：下一页盖住当前页的上半部分，到 autoReadHeight 为止
            canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, mWidth, autoReadHeight);
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            canvas.restore();
            canvas.drawLine(0, autoReadHeight, mWidth, autoReadHeight, mBackPaint);
            return;
        }
        float p = mProgress;
        // Progress at 0 or 1 shows a single page. In both directions the next bitmap is the page
        // being turned to.
        if (p <= 0 || p >= 1) {// 没在翻页
            canvas.drawBitmap(p >= 1 ? mNextPageBitmap : mCurPageBitmap, 0, 0, null);
            return;
        }
        boolean pre = DragToRight();
        if (mChangePage == 2) {// 滑动
            if (pre) {
                // Backward slide: with mWidth 1000 and p 0.25, the target page sits at -750 and
                // the current page at 250, so both move right together.
                canvas.drawBitmap(mNextPageBitmap, -(1 - p) * mWidth, 0, null);
                canvas.drawBitmap(mCurPageBitmap, p * mWidth, 0, null);
            } else {
                // Forward slide: the current page moves left by p times the width, and the target
                // page follows at its right edge.
                canvas.drawBitmap(mCurPageBitmap, -p * mWidth, 0, null);
                canvas.drawBitmap(mNextPageBitmap, (1 - p) * mWidth, 0, null);
            }
        } else if (mChangePage == 3) {// 覆盖
            if (pre) {
                canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
                // Backward cover: the target page slides in from the left over a still current
                // page.
                drawCover(canvas, mNextPageBitmap, -(1 - p) * mWidth);
            } else {
                canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
                // Forward cover: the current page slides off to the left, uncovering the still
                // target page underneath.
                drawCover(canvas, mCurPageBitmap, -p * mWidth);
            }
        } else {// 仿真
            if (pre) {
                // The corner runs from -mWidth to mWidth as p goes 0 to 1, so the fold moves from
                // 0 to mWidth and uncovers the target page from the left.
                drawCurl(canvas, mNextPageBitmap, mCurPageBitmap, -mWidth + 2 * mWidth * p);
            } else {
                // The corner runs from mWidth down to -mWidth, so the fold moves from mWidth to 0.
                // For example, with mWidth 1000 and p 0.25, the corner is 500 and the fold 750.
                drawCurl(canvas, mCurPageBitmap, mNextPageBitmap, mWidth - 2 * mWidth * p);
            }
        }
    }

    //盖在上面移动的一页，右边缘带阴影
    private void drawCover(Canvas canvas, Bitmap page, float left) {
        canvas.drawBitmap(page, left, 0, null);
        // The right edge of the moving page; the shadow is drawn on the page underneath, just past
        // this edge.
        int edge = (int) (left + mWidth);
        mShadow.setBounds(edge, 0, edge + 30, mHeight);
        mShadow.draw(canvas);
    }

    /**
     * 翻起的页：页角移到 x = corner，折线在页角与右边缘正中；
     * 折线左边是未翻起的 top，右边露出 bottom，翻起的部分以折线为轴镜像画成纸背。
     */
    private void drawCurl(Canvas canvas, Bitmap top, Bitmap bottom, float corner) {
        // The fold is halfway between the corner and the right edge. For example, with corner 500
        // and width 1000, the fold is 750: the bottom page shows in 750..1000 and the top page in
        // 0..750.
        float fold = (corner + mWidth) / 2;
        canvas.save();
        canvas.clipRect(fold, 0, mWidth, mHeight);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipRect(0, 0, fold, mHeight);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.restore();

        // The back spans from the corner to the fold. Mirroring around the fold maps x to 2·fold −
        // x, so the back shows the top page's strip between the fold and the right edge, reversed.
        // With fold 750 and corner 500, 500..750 shows 1000..750. The rect is then tinted with the
        // paper-back paint. A corner at mWidth means nothing has turned yet.
        if (corner < fold) {
            float backLeft = Math.max(corner, 0);
            canvas.save();
            canvas.clipRect(backLeft, 0, fold, mHeight);
            canvas.scale(-1, 1, fold, 0);
            canvas.drawBitmap(top, 0, 0, null);
            canvas.restore();
            canvas.drawRect(backLeft, 0, fold, mHeight, mBackPaint);
        }
        mShadow.setBounds((int) fold, 0, (int) fold + 30, mHeight);
        mShadow.draw(canvas);
    }

    public interface CancelChangePage {
        //放弃翻页时退回原页：isNext 为 true 时往后翻一页
        void pageBackOriginal(boolean isNext);
    }
}
