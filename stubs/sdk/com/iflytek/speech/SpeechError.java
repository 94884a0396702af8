// Stand-in for the outside voice-recognition SDK: the error handed to
// RecognizerDialogListener.onEnd. Written from the app's callers (null means success).
package com.iflytek.speech;

/**
 * Why a recognition session ended without a result.
 */
public class SpeechError {
    /** The user cancelled the dialog. */
    public static final int ERROR_CANCELLED = 1;
    /** The dialog was confirmed with an empty phrase. */
    public static final int ERROR_NO_SPEECH = 2;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "SpeechError " + errorCode + ": " + description;
    }
}
