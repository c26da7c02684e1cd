package com.iflytek.cloud;

// PLACEHOLDER
public class SpeechError extends Exception {
    public SpeechError(String message) {
        super(message);
    }
}
