package com.fx678.finace.m132.tools;

import android.content.Context;

// PLACEHOLDER
public class NewsLiveUtil {
    public static void showNotify(Context context, String text, int playType) {
    }
}
