// Stand-in for the outside voice-recognition SDK: recognizer settings. Written from the app's
// callers (they pass only SpeechConfig.RATE.rate16k).
package com.iflytek.speech;

public class SpeechConfig {

    /**
     * Audio sample rate. The stand-in records no audio, so it ignores the value.
     */
    public enum RATE {
        rate16k
    }
}
