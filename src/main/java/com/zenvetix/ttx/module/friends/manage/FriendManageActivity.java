/*
 * Hosts the friend-management screen through the MVC base class, which is given the facade name
 * and the FriendManageFacade class. The activity does no work itself. Resume, activity results and
 * the search key are turned into notifications sent through getFacadeInstance(), and the
 * registered commands and mediators act on them.
 */
package com.zenvetix.ttx.module.friends.manage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;

public class FriendManageActivity extends CommonMvcActivity {

    @Override
    protected String getFacadeName() {
        return ActivityNames.FRIEND_MANAGER;
    }

    @Override
    protected Class getFacadeClass() {
        return FriendManageFacade.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the status-bar notification with id 2 whenever the screen comes to the front.
        nm.cancel(2);
        // Sent on every resume, so the relation-change event also fires after returning from
        // another screen.
        getFacadeInstance().sendNotification(FriendManagerNotificationNames.EVENT_FRIEND_RELATION_CHANGES);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the returned result.index: 0 sends accept, 1 sends refuse, and any other index
        // sends canceled. A non-OK result or a missing key is also reported as canceled.
        if (resultCode == RESULT_OK && data.getExtras().containsKey("result.index")) {
            int index = data.getExtras().getInt("result.index");
            if (index == 0) {
                getFacadeInstance().sendNotification(FriendManagerNotificationNames.EVENT_CHOOSE_TO_ACCEPT);
            } else if (index == 1) {
                getFacadeInstance().sendNotification(FriendManagerNotificationNames.EVENT_CHOOSE_TO_REFUSE);
            } else {
                getFacadeInstance().sendNotification(FriendManagerNotificationNames.EVENT_CHOOSE_CANCELED);
            }
        } else {
            getFacadeInstance().sendNotification(FriendManagerNotificationNames.EVENT_CHOOSE_CANCELED);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Notifies the facade on search key release, then still passes the event to the
            // default handling.
            getFacadeInstance().sendNotification(FriendManagerNotificationNames.EVENT_SEARCH_KEY_CLICK);
        }
        return super.onKeyUp(keyCode, event);
    }
}
