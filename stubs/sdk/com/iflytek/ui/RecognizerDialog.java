// Stand-in for the outside voice-recognition SDK: the recognizer dialog. No audio is recorded;
// the user types the phrase into a small dialog instead. Written from the app's callers
// (HomeActivity, QuickSearchActivity, TopicPoiSelectorActivity, ViewUtil.constructVoiceDialog).
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * show() opens a dialog holding an EditText (id android.R.id.edit), an OK button
 * (android.R.id.button1) and a cancel button (android.R.id.button2). OK with a non-empty phrase
 * reports onResults([phrase], true) and then onEnd(null); OK with an empty phrase, cancel or back
 * report onEnd(SpeechError) and no result. Each session reports once, always on the main thread.
 * <p>
 * A phrase set with setPresetPhrase is used by the next show() instead of the dialog, which then
 * stays closed.
 */
public class RecognizerDialog extends Dialog {
    private static String presetPhrase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EditText editText;
    private RecognizerDialogListener listener;
    /** True once the current session has reported its end. */
    private boolean reported = true;

    /**
     * @param initParams application parameters such as "appid=..."; not needed by the stand-in
     */
    public RecognizerDialog(Context context, String initParams) {
        super(context);
        editText = new EditText(context);
        editText.setId(android.R.id.edit);
        editText.setSingleLine(true);

        Button okButton = new Button(context);
        okButton.setId(android.R.id.button1);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phrase = editText.getText().toString().trim();
                dismiss();
                finishSession(phrase);
            }
        });

        Button cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                report(null, new SpeechError(SpeechError.ERROR_CANCELLED, "cancelled by the user"));
            }
        });
    }

    /**
     * The phrase the next show() recognises without opening the dialog (used once, then cleared).
     * null clears it.
     */
    public static synchronized void setPresetPhrase(String phrase) {
        presetPhrase = phrase;
    }

    private static synchronized String takePresetPhrase() {
        String phrase = presetPhrase;
        presetPhrase = null;
        return phrase;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the recognition domain ("poi", "sms"). A typed phrase needs no domain, so the
     * stand-in ignores it.
     */
    public void setEngine(String engine, String params, String grammar) {
    }

    /**
     * The stand-in records no audio, so the rate is ignored.
     */
    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    /**
     * Starts a recognition session.
     */
    @Override
    public void show() {
        reported = false;
        String phrase = takePresetPhrase();
        if (phrase != null) {
            finishSession(phrase.trim());
        } else {
            editText.setText("");
            super.show();
        }
    }

    private void finishSession(String phrase) {
        if (phrase.length() > 0) {
            report(phrase, null);
        } else {
            report(null, new SpeechError(SpeechError.ERROR_NO_SPEECH, "no phrase entered"));
        }
    }

    /**
     * Posts the end of the session to the main thread: the phrase (if any) as the only result,
     * then onEnd with the error (null on success). Later calls in the same session do nothing.
     */
    private void report(final String phrase, final SpeechError error) {
        if (reported) {
            return;
        }
        reported = true;
        final RecognizerDialogListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (phrase != null) {
                    ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
                    results.add(new RecognizerResult(phrase));
                    // This always makes one onResults call with isLast true, carrying the whole
                    // phrase. The isLast flag in the iFlytek listener exists because its dialog
                    // can split a result over several onResults calls, with only the last one
                    // marked true.
                    target.onResults(results, true);
                }
                target.onEnd(error);
            }
        });
    }
}
