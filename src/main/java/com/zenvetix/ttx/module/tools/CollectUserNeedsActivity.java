/*
 * Collects a free-text suggestion. The counter shows the characters left out of 140. Submit checks
 * that the trimmed text is neither empty nor longer than 140. Only then does it send a
 * FeedbackRequest of type SUGGESTION with an empty contact. On success a thanks toast appears and
 * the screen closes; otherwise only the loading indicator goes away and the text stays for another
 * try.
 */
package com.zenvetix.ttx.module.tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.util.ViewUtil;

/**
 * this activity is to get more information about pain points from the user.
 */
public class CollectUserNeedsActivity extends CommonActivity {
    /**
     * The submit check uses the trimmed length, while the counter uses the raw length. For
     * example, 130 letters followed by 20 spaces makes the counter read -10, yet submit accepts
     * the text because it trims to 130.
     */
    private static final int MAX_CONTENT_LEN = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_user_need);
        ViewUtil.setScreenTitle(this, R.string.tell_me);
        final EditText needsYouSay = (EditText) findViewById(R.id.record_content_input);
        TextView submit = (TextView) findViewById(R.id.title_button);
        submit.setText(getResources().getString(R.string.submit));
        // The shared title button is relabelled as submit and made visible for this screen.
        submit.setVisibility(View.VISIBLE);
        initManualInput(this);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String needs = needsYouSay.getEditableText().toString();
                // Text made only of whitespace trims to length 0 and gets the info tip rather than
                // the length tip.
                if (needs == null || needs.trim().length() == 0) {
                    Toast.makeText(CollectUserNeedsActivity.this, R.string.info_tips, Toast.LENGTH_SHORT).show();
                } else if (needs.trim().length() > MAX_CONTENT_LEN) {
                    Toast.makeText(CollectUserNeedsActivity.this, R.string.feedback_tips, Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback(needs, "SUGGESTION", "");
                }
            }
        });
    }

    /**
     * Sets the counter to 140 and opens the soft keyboard on the input. After every edit it
     * recomputes 140 minus the current length, which goes negative once the text is too long, for
     * example 150 characters shows -10.
     */
    private void initManualInput(final CommonActivity activity) {
        final TextView lenIndicator = (TextView) findViewById(R.id.comment_content_length_label);
        lenIndicator.setText(String.valueOf(MAX_CONTENT_LEN));
        final EditText commentInput = (EditText) findViewById(R.id.record_content_input);
        ViewUtil.showSoftKeyboard(activity, commentInput);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                lenIndicator.setText(String.valueOf(MAX_CONTENT_LEN - s.length()));
            }
        });
    }

    /**
     * Shows loading, sends the request through NetworkTask, and dismisses loading as soon as any
     * reply arrives. The toast and finish are posted with runOnUiThread so they run on the UI
     * thread, whatever thread delivers the callback.
     */
    protected void sendFeedback(String content , String type, String strContact) {
        showLoading();
        FeedbackRequest request = new FeedbackRequest(content, type, strContact);
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                dismissLoading();
                FeedbackResponse feedbackResponse = new FeedbackResponse(response);
                // A failed reply gives no message; the input is left intact so the user can submit
                // again.
                if(feedbackResponse.isSuccess()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CollectUserNeedsActivity.this, getString(R.string.thanks_for_help),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }
}
