package com.fx678.finace.m121.tools;

import android.content.Context;

// PLACEHOLDER
public class QuoteNameTool {
    public static String getName(Context context, String symbolType) {
        return symbolType;
    }
}
