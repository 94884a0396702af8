/*
 * Tools screen activity that builds its UI through a ToolsFacade. On resume, unless
 * handleRedirection returns true, it registers for badge change and advertisement load
 * notifications. When an advertisement load notification arrives it forwards UPDATE_ADVERTISEMENT
 * to the facade. onDestroy removes the observer.
 */
package com.zenvetix.ttx.module.tools;

import com.zenvetix.ttx.module.CommonMvcActivity;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.Observable;
import java.util.Observer;

public class ToolsActivity extends CommonMvcActivity implements Observer {

    @Override
    protected void onResume() {
        super.onResume();
        if (!handleRedirection()) {
            TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.badge.chage");
            TNMessageCenter.defaultMessageCenter().registerObserver(this, "ttx.notification.advertisement.load");
        }
    }

    @Override
    protected String getFacadeName() {
        return ToolsActivity.class.getName();
    }

    @Override
    protected Class getFacadeClass() {
        return ToolsFacade.class;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Badge change notifications reach this method too, but only the advertisement load name
        // leads to an action.
        if (data instanceof TNMessageCenter.ITnNotification
                && "ttx.notification.advertisement.load".equals(((TNMessageCenter.ITnNotification) data).getName())) {

            getFacadeInstance().sendNotification("UPDATE_ADVERTISEMENT");
        }
    }

    @Override
    protected void onDestroy() {
        TNMessageCenter.defaultMessageCenter().removeObserver(this);

        super.onDestroy();
    }
}
