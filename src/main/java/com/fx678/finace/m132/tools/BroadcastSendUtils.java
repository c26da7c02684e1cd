package com.fx678.finace.m132.tools;

import android.content.Context;

import com.fx678.finace.m132.data.NewsLive;

// PLACEHOLDER
public class BroadcastSendUtils {
    public static void sendBR2TtsUp(Context context, int position, int upType, int playType, int playState, int playPosition, String playNewsId, String errorCode, NewsLive live) {
    }
}
