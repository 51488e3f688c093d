/*
 * Scales a bitmap to an exact width and height with a matrix, so the aspect ratio changes when the
 * target proportions differ.
 */
package com.ixrevex.comp;

import android.graphics.Bitmap;
import android.graphics.Matrix;

//图片处理
public class MyImageUtil {

    /**
     * 把图片缩放到 width x height
     */
    public static Bitmap ZoomBitMap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // For example, 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
