/*
 * Wraps one private preferences file holding the night-mode switch and two reload flags; every
 * getter gives false when its key was never written. The setters use apply, so later reads see the
 * new value at once while the disk write finishes in the background.
 */
package com.fx678.finace.m152.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置：夜间模式，设置改动后的重新加载标记
 */
public class SettingsUtil {
    public static final String PREFS = "settings";
    public static final String NIGHT_MODE = "night_mode";
    /**
     * Reachable only through the methods below.
     */
    private static final String NEEDS_RELOAD = "needs_reload";
    private static final String PENDING_RELOAD = "pending_reload";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNightMode(Context context) {
        return prefs(context).getBoolean(NIGHT_MODE, false);
    }

    public static boolean needsReload(Context context) {
        return prefs(context).getBoolean(NEEDS_RELOAD, false);
    }

    public static void setNeedsReload(Context context, boolean reload) {
        prefs(context).edit().putBoolean(NEEDS_RELOAD, reload).apply();
    }

    public static boolean hasPendingReload(Context context) {
        return prefs(context).getBoolean(PENDING_RELOAD, false);
    }

    public static void setPendingReload(Context context, boolean pending) {
        prefs(context).edit().putBoolean(PENDING_RELOAD, pending).apply();
    }
}
