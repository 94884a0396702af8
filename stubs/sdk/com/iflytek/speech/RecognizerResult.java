// Stand-in for the outside voice-recognition SDK: one recognition candidate. Written from the
// app's callers (they read only the public field text).
package com.iflytek.speech;

/**
 * One recognised phrase. The stand-in always fills text with a non-null string.
 */
public class RecognizerResult {
    public String text;

    public RecognizerResult(String text) {
        this.text = text;
    }
}
