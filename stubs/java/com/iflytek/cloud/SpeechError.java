/*
 * Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud), which no public registry
 * serves: the failure SpeechSynthesizer reports through SynthesizerListener.onCompleted.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
