/*
 * Holds the shared state of a message list screen: the pull-to-refresh list, its hosting activity,
 * the root view and an info text view, which subclasses fill with their own adapter and listeners.
 * reloadUI redraws whatever adapter the list holds, manualRefresh hands off to the list's own
 * refresh, and the callback lets a caller learn when a refresh ends. handleContextMenuClick does
 * nothing here, so subclasses override it.
 */
package com.zenvetix.ttx.module.message.model;

import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.PullRefreshListView;

public class AbstractMessageListModel {

    /**
     * Item ids the broadcast and remind subclasses give to the single delete entry in their
     * context menus.
     */
    public static final int CONTEXT_MENU_INNER_MESSAGE_DELETE = 1;
    public static final int CONTEXT_MENU_REMIND_DELETE = 2;
    public boolean isSyncMessageDone = false;
    protected PullRefreshListView messageList;
    protected CommonActivity activity;
    protected View rootView;
    protected TextView infoArea;

    protected View moreProgressView;

    protected IMessageRefreshFinishedCallback messageRefreshFinishedCallback;

    public AbstractMessageListModel(CommonActivity activity, View rootView, TextView infoArea, PullRefreshListView feedList) {

        this.activity = activity;
        this.rootView = rootView;
        this.infoArea = infoArea;
        this.messageList = feedList;
    }

    public void reloadUI() {
        if (messageList != null) {
            ListAdapter adapter = messageList.getAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
            messageList.invalidateViews();
        }
    }

    public void manualRefresh() {
        messageList.manualRefresh();
    }

    public void handleContextMenuClick(MenuItem item) {
    }

    public void setMessageRefreshFinishedCallback(IMessageRefreshFinishedCallback messageRefreshFinishedCallback) {
        this.messageRefreshFinishedCallback = messageRefreshFinishedCallback;
    }

    public interface IMessageRefreshFinishedCallback {
        public void messageRefreshFinished(boolean success);
    }
}
