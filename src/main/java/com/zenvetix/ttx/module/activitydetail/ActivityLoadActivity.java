/*
 * Short-lived screen that turns a message id from the intent into a full message with one network
 * request, then opens the detail screen and closes itself.
 */
package com.zenvetix.ttx.module.activitydetail;

import android.os.Bundle;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ActivityRequest;
import com.zenvetix.ttx.network.protocal.ActivityResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;

public class ActivityLoadActivity extends CommonActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        String messageId = getIntent().getStringExtra("messageId");
        ActivityRequest activityRequest = new ActivityRequest(messageId);

        NetworkTask.execute(activityRequest, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
                ActivityResponse activityResponse = new ActivityResponse(response);
                MessageBean message = activityResponse.getMessage();
                // On success it passes the message id, its attachment id, the literal type 16, the
                // content and the creation time to ActivityFlowUtil.startActivityDetail, then
                // finishes. 16 is the type that ActivityDetailActivity's delete button routes to
                // TTXInnerMsgManager.
                if (message != null) {
                    long attachId = message.getAttachmentId();
                    ActivityFlowUtil.startActivityDetail(ActivityLoadActivity.this, message.getId(), attachId, 16, message.getContent(), message.getCreateTime());
                    finish();

                } else {
                    // With no message, the error is shown and this screen stays open.
                    ViewUtil.showNetworkErrorMessage(ActivityLoadActivity.this);
                }
            }
        });
    }

}
