package com.fx678.finace.m132.tools;

import android.app.NotificationManager;
import android.content.Context;

// PLACEHOLDER
public class TTS4NewsNotify {
    public NotificationManager nm;
    public boolean isPlaying;

    public TTS4NewsNotify(Context context, int playType, String text) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void upNotifyView(String text) {
    }
}
