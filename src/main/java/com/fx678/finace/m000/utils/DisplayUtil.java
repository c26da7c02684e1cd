/*
 * Reads the screen width in pixels from the current display metrics.
 */
package com.fx678.finace.m000.utils;

import android.content.Context;

public class DisplayUtil {
    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
