/*
 * Stand-in for the iFlytek speech SDK's SpeechSynthesizer (com.iflytek.cloud), which no public
 * registry serves: it hands the text on to Android's own TextToSpeech and reports back through
 * SynthesizerListener: onCompleted(null) after each text, onCompleted(error) on a failure, and
 * onSpeakPaused when the speech is paused or stops without being asked to. TextToSpeech has no
 * pause: pausing stops, resuming speaks the same text again. The two voices are told apart by pitch.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
    private static final int INIT_PENDING = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private int initStatus = INIT_PENDING;
    private float pitch = 1f;
    private SynthesizerListener listener;
    private String text;        // the text being spoken or paused, null when none
    private String utteranceId; // the utterance whose callbacks count, null when not speaking
    private int count;

    private SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context, status -> handler.post(() -> {
            initStatus = status;
            if (utteranceId != null) {
                say();
            }
        }));
        // called on the engine's threads: hand each report to the main thread
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                end(id, null);
            }

            @Override
            public void onError(String id) {
                onError(id, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String id, int errorCode) {
                end(id, new SpeechError("语音合成错误 " + errorCode));
            }

            @Override
            public void onStop(String id, boolean interrupted) {
                handler.post(() -> {
                    if (id.equals(utteranceId)) {
                        utteranceId = null;
                        listener.onSpeakPaused();
                    }
                });
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context) {
        return new SpeechSynthesizer(context);
    }

    /** voice_name: xiaoyan (female, higher) or xiaofeng (male, lower) */
    public void setParameter(String key, String value) {
        if ("voice_name".equals(key)) {
            pitch = "xiaofeng".equals(value) ? 0.7f : 1.2f;
        }
    }

    public void startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        say();
    }

    public void pauseSpeaking() {
        if (utteranceId != null) {
            utteranceId = null;
            tts.stop();
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (text != null && utteranceId == null) {
            say();
        }
    }

    public void stopSpeaking() {
        text = null;
        utteranceId = null;
        tts.stop();
    }

    public boolean isSpeaking() {
        return utteranceId != null;
    }

    private void say() {
        utteranceId = "tts" + ++count;
        if (initStatus == INIT_PENDING) {
            return; // spoken once the engine is ready
        }
        tts.setPitch(pitch);
        if (initStatus != TextToSpeech.SUCCESS
                || tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) != TextToSpeech.SUCCESS) {
            end(utteranceId, new SpeechError("语音引擎不可用"));
        }
    }

    private void end(String id, SpeechError error) {
        handler.post(() -> {
            if (id.equals(utteranceId)) {
                utteranceId = null;
                text = null;
                listener.onCompleted(error);
            }
        });
    }
}
