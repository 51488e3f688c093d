/*
 * Draws a grid with a background image tiled vertically behind its children. Each constructor
 * loads R.drawable.fav_bg and scales it to the screen width and the bookshelf_horizontal_height
 * dimension. The context must be an Activity, because it is cast to read the display size. The
 * scaled bitmap is recycled when the view is detached, and nothing is drawn behind the children
 * after that.
 */
package com.lornenor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.lornenor.R;

import java.io.IOException;
import java.io.InputStream;

public class FavGridView extends GridView {

	private Bitmap background = null;

	public FavGridView(Context context) {
		super(context);
		createBg(context);
	}

	public FavGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createBg(context);
	}

	public FavGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createBg(context);
	}

	private void createBg(Context context) {
		Bitmap tmp = null;
		InputStream is = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			is = getResources().openRawResource(R.drawable.fav_bg);
			tmp = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.bookshelf_horizontal_height);
			// createScaledBitmap can return its source when the size already matches, so the
			// finally block recycles tmp only when it is a different object from background.
			background = Bitmap.createScaledBitmap(tmp, dm.widthPixels, maxHeight, true);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try {
				if (is != null)
					is.close();
			} catch (IOException ignored) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (tmp != null && !tmp.isRecycled() && tmp != background)
				tmp.recycle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (background != null) {
			int y = 0;
			// 底图
			if (getChildCount() > 0) {
				// Tiling starts at the first child's top, so the background moves with scrolling.
				// For example, with a top of -40, a 200 px tile and a 600 px view, tiles are drawn
				// at -40, 160, 360 and 560.
				y = getChildAt(0).getTop();
			}
			int bgHeight = background.getHeight();
			int height = getHeight();
			while (y < height) {
				canvas.drawBitmap(background, 0, y, null);
				y += bgHeight;
			}
		}
		// The tiles are drawn before super.dispatchDraw, so the children appear on top of them.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
		super.onDetachedFromWindow();
	}
}
