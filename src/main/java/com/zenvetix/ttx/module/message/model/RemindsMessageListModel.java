/*
 * Shows remind messages from the TTXRemindMsgManager singleton in a pull-to-refresh list,
 * optionally limited to unread ones. reloadData builds the shown list from the manager's cached
 * bean, attaching to each feed-type message the feed whose id matches its attachment id; it runs
 * at construction and after each successful pull. Refresh, empty-state and error handling follow
 * the broadcast list but use a different empty-state view. Tapping a row with an attached feed
 * opens that feed's detail, and deleting from the context menu removes the message in the manager
 * and the row in the adapter.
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
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.message.view.RemindsMessageListAdapter;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.TTXMessageListBean;

import java.util.ArrayList;
import java.util.List;

public class RemindsMessageListModel extends AbstractMessageListModel {

    /**
     * Assigned in the constructor before init, which calls reloadData; setting it after init would
     * leave the first load unfiltered.
     */
    private boolean isOnlyShowUnReadMessage;

    public RemindsMessageListModel(CommonActivity activity, View rootView, TextView infoArea, PullRefreshListView feedList, boolean isOnlyShowUnReadMessage) {
        super(activity, rootView, infoArea, feedList);
        this.isOnlyShowUnReadMessage = isOnlyShowUnReadMessage;
        init();
    }

    private void init() {
        // Kept as a final local so the listeners below can capture it; handleContextMenuClick gets
        // it back from the list instead.
        final RemindsMessageListAdapter adapter = new RemindsMessageListAdapter(activity);
        messageList.setAdapter(adapter);
        adapter.setMessageList(reloadData());
        adapter.notifyDataSetChanged();

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the position directly as an adapter index; messages without a matched feed,
                // including every non-feed type, do nothing on tap.
                MessageBean messageBean = (MessageBean) adapter.getItem(position);
                FeedBean feedBean = messageBean.getFeedBean();
                if (feedBean != null) {
                    ActivityFlowUtil.startProfileMomentTextDetail(activity, 0, feedBean.getId());
                }
            }
        });

        messageList.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the empty-state view before each query; the success path shows it again
                // only when the reloaded list is empty.
                rootView.findViewById(R.id.reminds_no_result_container).setVisibility(View.GONE);
                TTXRemindMsgManager.getInstance().queryRemindMessage(new TTXRemindMsgManager.IRemindMessageCallBack() {
                    @Override
                    public void success() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rebuilds the filtered, feed-linked list from the manager's cache
                                // after the query; reloadData always returns a new list, so an
                                // empty result is what shows the empty-state view.
                                List<MessageBean> messageBeans = reloadData();
                                if (messageBeans == null || messageBeans.size() == 0) {
                                    rootView.findViewById(R.id.reminds_no_result_container).setVisibility(View.VISIBLE);
                                }
                                adapter.setMessageList(messageBeans);
                                adapter.notifyDataSetChanged();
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
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the network error, ends the list's loading state
                                        // and reports failure to any registered callback.
                                        ViewUtil.showNetworkErrorMessage(activity);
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
            }
        });
        messageList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(Menu.NONE, CONTEXT_MENU_REMIND_DELETE, Menu.NONE, R.string.delete);
            }
        });
    }


    private List<MessageBean> reloadData() {
        // The bean itself must not be null, and feed-type messages need a non-null feed list,
        // since neither is checked; a null message list just yields an empty result.
        TTXMessageListBean messageListBean = TTXRemindMsgManager.getInstance().getMessageListBean();
        List<MessageBean> messageBeans = messageListBean.getMessageList();
        List<FeedBean> feedBeans = messageListBean.getFeedList();
        List<MessageBean> mergedMessageBeans = new ArrayList<MessageBean>();
        if (messageBeans != null) {
            for (MessageBean messageBean : messageBeans) {
                // In unread-only mode, messages whose isNew is false are dropped before any feed
                // matching.
                if (isOnlyShowUnReadMessage && !messageBean.isNew()) {
                    continue;
                }
                // Links by scanning feeds: for a message with attachment id 42, the first feed
                // with id 42 is set on it. The message bean is changed in place in the manager's
                // cache, so with no match it keeps any feed set by an earlier reload.
                if ("feed".equals(messageBean.getAttachmentType())) {
                    for (FeedBean bean : feedBeans) {
                        if (messageBean.getAttachmentId() == bean.getId()) {
                            messageBean.setFeedBean(bean);
                            break;
                        }
                    }
                }

                // Every message that passes the unread filter is kept, whether or not a feed was
                // found.
                mergedMessageBeans.add(messageBean);
            }
        }
        return mergedMessageBeans;
    }

    @Override
    public void handleContextMenuClick(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        RemindsMessageListAdapter adapter = (RemindsMessageListAdapter) messageList.getAdapter();
        MessageBean messageBean = (MessageBean) adapter.getItem(pos);
        long messageId = messageBean.getId();
        // Deletes in the manager and removes only this row from the adapter rather than
        // rebuilding, so the other rows keep their current filtering and feed links.
        TTXRemindMsgManager.getInstance().deleteMessage(messageId);
        adapter.deleteItem(pos);
        // When the last row is deleted, the empty-state view takes the list's place.
        if (adapter.getCount() == 0) {
            rootView.findViewById(R.id.reminds_no_result_container).setVisibility(View.VISIBLE);
        }
    }
}
