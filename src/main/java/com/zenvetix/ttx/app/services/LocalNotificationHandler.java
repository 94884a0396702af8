/*
 * On a notification click, saves the requested flow in FlowRedirector, then either launches that
 * flow or sends the user to the entry activity. Entry is chosen when the application has exited or
 * there is no SSO token. In that case the saved flow is left in the redirector rather than
 * cleared.
 */
package com.zenvetix.ttx.app.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.util.ContextManager;

/**
 * Handles clicks on local notifications: stores the requested flow and
 * launches it, or starts the entry activity when the app is not ready.
 */
public class LocalNotificationHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean shouldStartEntry = false;
        // save the local notification action and other informations
        prepareFlowRedirector(context, intent);
        
        // The flow has to be saved before this check, because both branches below depend on the
        // redirector already holding it.
        if (MainApplication.getInstance().isExit() || ContextManager.getInstance().getSsoToken() == null) {
            shouldStartEntry = true;
        }
        
        if (shouldStartEntry) {
            final Intent startMainIntent = getLaunchIntent(
                    context, EntryActivity.class);
            context.startActivity(startMainIntent);
        } else {
            // launch the saved flow.
            if (FlowRedirector.getInstance().hasData()) {
                final Intent sendIntent = FlowRedirector.getInstance().getIntnet();
                sendIntent
                        .setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                // Clearing before the launch makes the saved flow run only once.
                FlowRedirector.getInstance().clearData();
                context.startActivity(sendIntent);
            }
        }
    }

    private Intent getLaunchIntent(Context context , Class c) {
        final Intent intent = new Intent(context, c);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    
    /**
     * Returns false and leaves the redirector untouched when there is no action. Otherwise it
     * cancels the posted notification and replaces the saved flow. The action string and all
     * extras, including the action key itself, are copied into the bundle.
     */
    private boolean prepareFlowRedirector(Context context, Intent intent) {
        CharSequence nextFlow = intent.getCharSequenceExtra("extra.local.action");
        if (nextFlow == null) {
            return false;
        }

        // -1 means no id was supplied, so nothing is cancelled.
        int notificationId = intent.getIntExtra("extra.common.notification.id", -1);
        if (notificationId != -1) {
            NotificationManager mNM = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancel(notificationId);
            Log.d("TTX", "notification is canceled " + notificationId);
        }

        // Clearing first keeps extras from a previous flow out of the new bundle.
        FlowRedirector.getInstance().clearData();
        FlowRedirector.getInstance().setFlowAction(nextFlow.toString());

        if (intent.getExtras() != null) {
            FlowRedirector.getInstance().getFlowExtraBundle().putAll(intent.getExtras());
        }

        return true;
    }
}
