/*
 * Shows broadcast inner messages from the TTXInnerMsgManager singleton in a pull-to-refresh list.
 * The constructor wires the adapter and listeners through init, so the list must exist before
 * construction. A pull queries the manager, then on the UI thread copies the manager's cached list
 * into the adapter, shows an empty-state view when there are no messages and reports the outcome
 * through the refresh callback; a failure shows a network error instead. Tapping a row marks it
 * read and opens its detail, and the context menu offers deletion, which removes the message in
 * the manager and reloads the adapter from its cache.
 */
package com.zenvetix.ttx.module.message.model;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.message.view.BroadcastMessageListAdapter;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;

import java.util.List;

public class BroadcastMessageListModel extends AbstractMessageListModel {

    BroadcastMessageListAdapter adapter;

    public BroadcastMessageListModel(CommonActivity activity, View rootView, TextView infoArea, PullRefreshListView feedList) {
        super(activity, rootView, infoArea, feedList);

        init();
    }

    @Override
    public void reloadUI() {
        // Pulls the manager's current list into the adapter first, so the base
        // notifyDataSetChanged redraws fresh data rather than the previous copy.
        adapter.setMessages(TTXInnerMsgManager.getInstance().getMessageListBean());
        super.reloadUI();
    }

    protected void init() {
        adapter = new BroadcastMessageListAdapter(activity);
        messageList.setAdapter(adapter);
        adapter.setMessages(TTXInnerMsgManager.getInstance().getMessageListBean());
        adapter.notifyDataSetChanged();
        messageList.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the empty-state view before each query; the success path shows it again
                // only if the reloaded list is null or empty.
                rootView.findViewById(R.id.push_no_sys_info_id).setVisibility(View.GONE);
                TTXInnerMsgManager.getInstance().queryInnerMessage(new TTXInnerMsgManager.IInnerMessageCallBack() {
                    @Override
                    public void success() {
                        // Posted to the UI thread because Android views may only be changed there;
                        // runOnUiThread runs the task at once when already on that thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<MessageBean> messageBeans = TTXInnerMsgManager.getInstance().getMessageListBean();
                                if (messageBeans == null || messageBeans.size() == 0) {
                                    rootView.findViewById(R.id.push_no_sys_info_id).setVisibility(View.VISIBLE);
                                }
                                adapter.setMessages(messageBeans);
                                adapter.notifyDataSetChanged();
                                // Stops any running animation on the info text and hides it once
                                // fresh data arrives; the failure path leaves it as it is.
                                infoArea.clearAnimation();
                                infoArea.setVisibility(View.GONE);
                                if (messageRefreshFinishedCallback != null) {
                                    messageRefreshFinishedCallback.messageRefreshFinished(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtil.showNetworkErrorMessage(activity);
                                // Tells the list its load failed so it can leave its loading state
                                // without new data.
                                messageList.onLoadingError();
                                if (messageRefreshFinishedCallback != null) {
                                    messageRefreshFinishedCallback.messageRefreshFinished(false);
                                }
                            }
                        });
                    }
                });
            }
        });

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the parent view, so the position is resolved by the list
                // itself; a null result, such as from a row with no data, is ignored.
                MessageBean message = (MessageBean) parent.getItemAtPosition(position);
                if (message != null) {
                    long attachmentId = message.getAttachmentId();
                    TTXInnerMsgManager.getInstance().setMsgRead(message.getId());
                    // The message is marked read before its detail opens, with its id, attachment
                    // id, content and creation time passed along.
                    ActivityFlowUtil.startActivityDetail(activity, message.getId(), attachmentId, 16, message.getContent(), message.getCreateTime());
                }
            }
        });
        messageList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // handleContextMenuClick does not check the item id, so this delete entry must
                // stay the only one in the menu.
                menu.add(Menu.NONE, CONTEXT_MENU_INNER_MESSAGE_DELETE, Menu.NONE, R.string.delete);
            }
        });
    }

    @Override
    public void handleContextMenuClick(MenuItem item) {
        // The menu info carries the long-pressed row's position, which is used directly as an
        // adapter index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        BroadcastMessageListAdapter messageListAdapter = (BroadcastMessageListAdapter) messageList.getAdapter();
        MessageBean messageBean = (MessageBean) messageListAdapter.getItem(pos);
        long messageId = messageBean.getId();
        // Deletes in the manager, then rebuilds the adapter from the manager's list instead of
        // removing the row locally, so both stay in step; if that empties the list the empty-state
        // view is shown.
        TTXInnerMsgManager.getInstance().deleteMessage(messageId);
        //reload data
        messageListAdapter.setMessages(TTXInnerMsgManager.getInstance().getMessageListBean());
        messageListAdapter.notifyDataSetChanged();
        if (messageListAdapter.getCount() == 0) {
            rootView.findViewById(R.id.push_no_sys_info_id).setVisibility(View.VISIBLE);
        }
    }
}
