/*
 * Shows and edits two protection flags of a user passed in as JSON, keeping the on-screen buttons
 * in step with the flags. Each click flips one flag on the bean and updates its button at once,
 * then sends both flags to the server. If the server rejects the change, both flags and both
 * buttons go back to the last values the server accepted. On back, the bean (edited or rolled
 * back) is returned to the caller as JSON.
 */
package com.zenvetix.ttx.module.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UpdateFriendProtectPermissionRequest;
import com.zenvetix.ttx.network.protocal.UpdateFriendProtectPermissionResponse;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TTXUserPermissionActivity extends CommonActivity {

    /**
     * Holds the current flags, which may not yet be confirmed by the server; this is what is
     * handed back to the caller.
     */
    private UserInfoBean userInfoBean;
    private View privateProtectedButton;
    private View spamProtectedButton;

    /**
     * Values last known to be accepted, starting from the values passed in; they are the rollback
     * target when an update fails.
     */
    private boolean lastValidPrivateProtectedValue;
    private boolean lastValidSpamProtectedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_permission);
        // The same extra key is used for the result in onBackPressed, so the caller reads the
        // edited bean under the key it sent.
        String userInfoJson = getIntent().getStringExtra("result.user.infostring");
        userInfoBean = JsonSerializer.getInstance().fromJsonString(userInfoJson, UserInfoBean.class);
        lastValidPrivateProtectedValue = userInfoBean.isPrivateProtected();
        lastValidSpamProtectedValue = userInfoBean.isSpamProtected();
        privateProtectedButton = findViewById(R.id.private_protected_button);
        spamProtectedButton = findViewById(R.id.spam_protected_button);
        
        // Sets each button's selected state to match the flags that came in before any click.
        updatePrivateProtectedButtonButton(lastValidPrivateProtectedValue);
        updateSpamProtectedButton(lastValidSpamProtectedValue);
        
        initBackButton();
    }

    public void onPrivateProtectedButtonClicked(View v) {
        // Flips the flag, e.g. true becomes false and false becomes true, and shows it before the
        // server answers.
        boolean newValue = false;
        if (!userInfoBean.isPrivateProtected()) {
            newValue = true;
        }
        userInfoBean.setPrivateProtected(newValue);
        
        updatePrivateProtectedButtonButton(newValue);
        requestUpdateFriendProtected();
    }

    public void onSpamProtectedButtonClicked(View v) {
        boolean newValue = false;
        if (!userInfoBean.isSpamProtected()) {
            newValue = true;
        }
        userInfoBean.setSpamProtected(newValue);
        
        updateSpamProtectedButton(newValue);
        requestUpdateFriendProtected();
    }
    
    /**
     * Goes through runOnUiThread so the same method can be called from the network callback,
     * whichever thread that runs on.
     */
    private void updatePrivateProtectedButtonButton(final boolean isProtected) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (privateProtectedButton != null) {
                    if (isProtected) {
                        privateProtectedButton.setSelected(true);
                    } else {
                        privateProtectedButton.setSelected(false);
                    }
                }
            }
        });
    }

    private void updateSpamProtectedButton(final boolean isProtected) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (spamProtectedButton != null) {
                    if (isProtected) {
                        spamProtectedButton.setSelected(true);
                    } else {
                        spamProtectedButton.setSelected(false);
                    }
                }
            }
        });
    }
    
    private void requestUpdateFriendProtected() {
        long userId = userInfoBean.getUserId();
        boolean isPrivateProtected = userInfoBean.isPrivateProtected();
        boolean isSpamProtected = userInfoBean.isSpamProtected();
        // Both flags are sent, not just the changed one, so each request carries the full state;
        // the request is final so the callback can read back the exact values sent.
        final UpdateFriendProtectPermissionRequest permissionRequest = new UpdateFriendProtectPermissionRequest(userId, isPrivateProtected, isSpamProtected);
        NetworkTask.execute(permissionRequest, new IActionListener() {
            
            @Override
            public void actionFinished(HttpRequest httpRequst, HttpResponse response) {
                UpdateFriendProtectPermissionResponse permissionResponse = new UpdateFriendProtectPermissionResponse(response);
                if (permissionResponse.isSuccess()) {
                    // Taken from the request rather than the bean, since the bean may have been
                    // changed by a later click while this request was in flight.
                    lastValidPrivateProtectedValue = permissionRequest.isPrivateProtected();
                    lastValidSpamProtectedValue = permissionRequest.isSpamprotected();
                } else {
                    // Rollback example: private was false, a click sets it to true, the request
                    // fails, so the bean and the button go back to false.
                    userInfoBean.setPrivateProtected(lastValidPrivateProtectedValue);
                    userInfoBean.setSpamProtected(lastValidSpamProtectedValue);
                    
                    updatePrivateProtectedButtonButton(lastValidPrivateProtectedValue);
                    updateSpamProtectedButton(lastValidSpamProtectedValue);
                }
            }
        });
    }

    private void initBackButton() {
        // The back view is optional; when present it goes through onBackPressed so the result is
        // set the same way as with the system back key.
        View backView = findViewById(R.id.common_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity; RESULT_OK is sent
        // even when nothing changed.
        Intent intent = new Intent();
        intent.putExtra("result.user.infostring", JsonSerializer.getInstance()
                .toJson(userInfoBean));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    
}
