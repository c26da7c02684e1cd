package com.fx678.finace.m132.tools;

import android.content.Context;

import com.iflytek.cloud.SynthesizerListener;

// PLACEHOLDER
public class TTS4News {
    public TTS4News(Context context, SynthesizerListener listener) {
    }

    public void speak(String text) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isSpeaking() {
        return false;
    }

    public void destroy() {
    }

    public void changeSound() {
    }
}
