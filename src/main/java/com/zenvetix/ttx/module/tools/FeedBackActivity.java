/*
 * Lets the user send general feedback through the same layout as the suggestion screen, with its
 * own title and input hint. The counter shows the characters left out of 140. Submit checks that
 * the trimmed text is non-empty and at most 140, then sends a FeedbackRequest of type FEEDBACK
 * with an empty contact. A success toast and finish follow only a successful reply.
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
 * this activity lets the user send feedback.
 */
public class FeedBackActivity extends CommonActivity {
    /**
     * The limit is compared with the trimmed length on submit but with the raw length in the
     * counter. For example, 140 letters plus 5 trailing spaces shows -5, yet it still passes the
     * check.
     */
    private static final int MAX_CONTENT_LEN = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collect_user_need);
        ViewUtil.setScreenTitle(this, R.string.feedback_title);
        final EditText yourSuggestion = (EditText) findViewById(R.id.record_content_input);
        // The hint replaces the layout's default prompt so the shared input reads as a feedback
        // box.
        yourSuggestion.setHint(R.string.feedback_content_hint);
        initManualInput(this);

        TextView submitButton = (TextView) findViewById(R.id.title_button); 
        submitButton.setText(getResources().getString(R.string.submit));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = yourSuggestion.getEditableText().toString();
                // The empty check comes first, so text of only spaces, which trims to length 0,
                // gets the info tip and never reaches the length check.
                if (content == null || content.trim().length() == 0) {
                    Toast.makeText(FeedBackActivity.this, R.string.info_tips, Toast.LENGTH_SHORT).show();
                } else if(content.trim().length() > MAX_CONTENT_LEN){
                	Toast.makeText(FeedBackActivity.this, R.string.feedback_tips, Toast.LENGTH_SHORT).show();
                }else{
                    sendFeedback(content, "FEEDBACK", "");
                }
            }
        });
    }

    /**
     * Starts the counter at 140 and opens the keyboard on the input. Each edit then sets the
     * counter to 140 minus the raw length: 30 characters show 110, and 160 show -20.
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
     * Shows loading while the request runs, and dismisses it first thing in the callback, whatever
     * the outcome.
     */
    protected void sendFeedback(String content , String type, String strContact) {
        showLoading();
        FeedbackRequest request = new FeedbackRequest(content, type, strContact);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                dismissLoading();
                FeedbackResponse feedbackResponse = new FeedbackResponse(response);
                // Only a successful reply is acted on, with the toast and finish posted to the UI
                // thread; a failure leaves the screen and its text as they were.
                if(feedbackResponse.isSuccess()){
                	runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                    Toast.makeText(FeedBackActivity.this,
		                                   FeedBackActivity.this.getString(R.string.send_feedback_successfully),
		                                   Toast.LENGTH_SHORT).show();
							FeedBackActivity.this.finish();
						}
					});
                }
            }

        });
    }
}
