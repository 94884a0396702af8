// Stand-in for the outside voice-recognition SDK: the callback of RecognizerDialog. Written from
// the app's callers (HomeActivity, QuickSearchActivity, TopicPoiSelectorActivity, ViewUtil).
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Both methods are called on the main thread. A session gives at most one onResults, then exactly
 * one onEnd; onEnd(null) means success.
 */
public interface RecognizerDialogListener {
    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onEnd(SpeechError error);
}
