/*
 * Converts dp to pixels with the display density, rounded to nearest.
 */
package com.fx678.finace.m000.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp 转为像素
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.0, cast to 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
