/*
 * Decodes a drawable resource into an RGB_565 bitmap, shrunk when both sizes are given by first
 * reading only its bounds.
 */
package com.ixrevex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * 从资源解码图片。reqWidth、reqHeight 都大于0时按2的幂缩小采样，不小于所需尺寸；传0则原图解码。
     */
    public static Bitmap getImageFromResource(Context context, int resId, int reqWidth, int reqHeight) {
        Resources res = context.getResources();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (reqWidth > 0 && reqHeight > 0) {
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, opts);
            int sample = 1;
            // The sample doubles while the next halving still meets both sizes. For example,
            // 1080x1920 asked for 300x500 gives 2 (540x960), because 4 would leave a width of 270.
            while (opts.outWidth / (sample * 2) >= reqWidth
                    && opts.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        // 引导页大图，用 RGB_565 省内存
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, opts);
    }
}
