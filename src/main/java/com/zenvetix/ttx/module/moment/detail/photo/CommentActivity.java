/*
 * Collects a comment for one feed and hands it to the moments manager. The caller passes the feed
 * id as the "feedId" long extra. It gets RESULT_OK after a non-empty comment is published, or
 * RESULT_CANCELED when the area above the input is tapped. The soft keyboard is opened on the
 * input as soon as the screen is built.
 */
package com.zenvetix.ttx.module.moment.detail.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.moment.TTXLocalComment;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

public class CommentActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_comment);
        final EditText commentText = (EditText) findViewById(R.id.comment_text);
        final View commentTextAboveView = findViewById(R.id.comment_text_above);
        // The area above the input is optional and, when present, acts as a dismiss target; the
        // null check lets a layout without it still build.
        if (commentTextAboveView != null) {
            commentTextAboveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
        final View commentTextSubmitView = findViewById(R.id.comment_text_submit);
        if (commentTextSubmitView != null) {
                commentTextSubmitView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String content = commentText.getText().toString().trim();
                        // Input that is empty after trimming does nothing: no comment is
                        // published, no result is set and the screen stays open.
                        if (content.length() > 0) {
                            ClientLogger.logEvent("EVENT_MOMENT_ADD_COMMENT_SUCCESS", CommentActivity.this);
                            TTXLocalComment comment = new TTXLocalComment();
                            comment.setContent(content);
                            // A missing extra yields feed id 0, which is published as is.
                            comment.setFeedId(getIntent().getLongExtra("feedId", 0L));
                            comment.setCreateTime(System.currentTimeMillis());
                            TTXMomentsManager.getInstance().publishNewComment(comment);
                            // The input is cleared before the result is set and the screen
                            // finishes.
                            commentText.setText("");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
        }
        

        ViewUtil.showSoftKeyboard(this, commentText);
    }
}
