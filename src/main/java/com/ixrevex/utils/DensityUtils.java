/*
 * Converts sp to whole pixels with the display's scaled density, rounding by adding 0.5 before
 * truncating.
 */
package com.ixrevex.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    //sp 转 px，四舍五入
    public static int sp2px(Context context, float spValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
