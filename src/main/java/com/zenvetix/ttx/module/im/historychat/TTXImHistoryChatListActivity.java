/*
 * Shows the IM chat snapshots kept by TTXImChatSnapShotManager, one row per chat partner, and lets
 * the user open a chat, start a new one or clear a chat's history. onStart registers for two
 * message-center notifications and loads the list, and each of those notifications reloads it on
 * the UI thread; onStop stores the snapshots and unregisters. The inner adapter holds the snapshot
 * list it was handed and draws each row from the friend list. The click listener opens a chat, and
 * the long-click listener clears one chat on the IM message thread and then drops its row on the
 * UI thread. The title button starts friend selection, and the chosen friend comes back through
 * onActivityResult.
 */
package com.zenvetix.ttx.module.im.historychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.zenvetix.ttx.module.im.model.TTXImChatSnapshot;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * <code> TTXImHistoryChatListActivity </code>
 * 
 * the activity to display IM history chat list
 */
public class TTXImHistoryChatListActivity extends CommonActivity implements Observer {

    /**
     * Created in onCreate and used by reloadData, by both listeners and by the clear-history
     * callback; its list is replaced on every reload.
     */
    private ImChatHistoryListAdapter adapter;

    /**
     * Wires up the layout, title and list only; the data is loaded in onStart, so the list is
     * refreshed each time the activity becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_history_chat_list);
        ViewUtil.setScreenTitle(this, R.string.personal_message_list);
        initTitleButton(getString(R.string.invite_to_chat));

        adapter = new ImChatHistoryListAdapter();
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new ImChatHistoryListOnItemLongClickListener());
        listView.setOnItemClickListener(new ImChatHistoryListOnItemClickListener());
    }

    /**
     * Only the friend-selection request is handled here; any other request code goes to the
     * CommonActivity handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CommonActivityRequestCode.REQUEST_CODE_SELECT_FRIEND:
            if (RESULT_OK == resultCode && data != null) {
                // A result without friendId reads as 0, and the check below then opens no chat.
                long friendId = data.getLongExtra("friendId", 0);
                if (friendId > 0) {
                    ActivityFlowUtil.startChatActivity(this, friendId);
                }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Sets the header text on the title button and makes it launch friend selection with
     * REQUEST_CODE_SELECT_FRIEND, so the chosen friend comes back to onActivityResult.
     */
    private void initTitleButton(String header) {
        TextView titleButton = (TextView) findViewById(R.id.title_button);
        titleButton.setText(header);
        titleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityFlowUtil.startSelectFriend(TTXImHistoryChatListActivity.this,
                        CommonActivityRequestCode.REQUEST_CODE_SELECT_FRIEND);
            }
        });
    }

    /**
     * Registers for the incoming-message and send-finished notifications before reloading, so
     * changes arriving while the screen is visible trigger update; onStop undoes the registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TNMessageCenter.defaultMessageCenter().registerObserver(this,
                "ttx.notification.push.service.im.message.come");
        TNMessageCenter.defaultMessageCenter().registerObserver(this,
                "ttx.notification.push.service.message.send.finish");
        reloadData();
    }

    /**
     * Persists the snapshot state through the manager when the screen is left, then removes this
     * observer so update is no longer called while stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        TTXImChatSnapShotManager.getInstance().store(this);
        TNMessageCenter.defaultMessageCenter().removeObserver(this);
    }

    /**
     * Replaces the adapter's list with the manager's current snapshots and redraws. The
     * empty-state hint is shown when the count is 0, which includes a null list because getCount
     * treats null as empty, and is hidden otherwise.
     */
    private void reloadData() {
        List<TTXImChatSnapshot> snapshotData = TTXImChatSnapShotManager.getInstance().getChatSnapShots();
        adapter.setChatSnapshots(snapshotData);
        adapter.notifyDataSetChanged();

        if (adapter.getCount() == 0) {
            ViewUtil.showNoResultHint(findViewById(R.id.no_result_layout),
                    getString(R.string.you_have_no_personal_message), R.drawable.no_result_sad);
        } else {
            ViewUtil.hideNoResultHint(findViewById(R.id.no_result_layout));
        }
    }

    /**
     * Reacts only to the two notification names registered in onStart. The reload is posted with
     * runOnUiThread so the adapter and views are only changed on the UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof TNMessageCenter.ITnNotification) {
            TNMessageCenter.ITnNotification notification = (TNMessageCenter.ITnNotification) data;
            if ("ttx.notification.push.service.im.message.come".equals(notification.getName())
                    || "ttx.notification.push.service.message.send.finish".equals(notification.getName())) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        reloadData();
                    }
                });
            }
        }
    }

    /**
     * Adapter over the snapshot list. It keeps the list reference it was given, so removeItem and
     * removeSnapshot change that same list object.
     */
    class ImChatHistoryListAdapter extends BaseAdapter {
        private List<TTXImChatSnapshot> imchatSnapshots;

        public void setChatSnapshots(List<TTXImChatSnapshot> snapshot) {
            imchatSnapshots = snapshot;
        }

        /**
         * Removes by position; a position outside the list throws IndexOutOfBoundsException.
         */
        public void removeItem(int index) {
            if (imchatSnapshots != null) {
                imchatSnapshots.remove(index);
            }
        }

        /**
         * Uses List.remove(Object), which drops the first element equal to the given snapshot and
         * leaves the list unchanged if none matches.
         */
        private void removeSnapshot(TTXImChatSnapshot snapshot) {
            if (imchatSnapshots != null) {
                imchatSnapshots.remove(snapshot);
            }
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows until setChatSnapshots
            // supplies a list.
            return imchatSnapshots == null ? 0 : imchatSnapshots.size();
        }

        @Override
        public Object getItem(int index) {
            return imchatSnapshots.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the row id, so an id does not follow a snapshot across
            // reloads or removals.
            return index;
        }

        /**
         * Reuses convertView when one is given. Visibility is set in both branches because a
         * recycled row may have been hidden or shown for an earlier snapshot.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View entryItem = convertView;
            if (null == entryItem) {
                entryItem = View.inflate(parent.getContext(), R.layout.im_chat_history_entry_item, null);
            }

            TTXImChatSnapshot imChatSnapshot = (TTXImChatSnapshot) getItem(position);
            UserInfo user = FriendManager.getInstance().findFriendById(imChatSnapshot.getUseId());
            // hide entries whose user is not found in the friend list
            if (user != null && user.getUserInfoBean() != null) {
                entryItem.setVisibility(View.VISIBLE);

                TextView titleView = (TextView) entryItem.findViewById(R.id.title);
                titleView.setText(user.getUserInfoBean().getAliasPreferred());

                // set message as content.
                TextView contentView = (TextView) entryItem.findViewById(R.id.content);
                String message = imChatSnapshot.getMessage();
                // A null message shows as empty text; otherwise leading and trailing whitespace is
                // trimmed.
                contentView.setText(message == null ? "" : message.trim());

                // format and set time
                TextView timeView = (TextView) entryItem.findViewById(R.id.time);
                timeView.setText(TextUtil.timeTillNow(imChatSnapshot.getMessageTime(), parent.getContext(), false));

                // set user icon
                LazyLoadingImageView userIconImageView = (LazyLoadingImageView) entryItem.findViewById(R.id.user_icon);
                // The default avatar is set first so a recycled row does not keep the previous
                // user's photo while the lazy loader fetches this one.
                userIconImageView.setImageResource(R.drawable.default_avatar_icon);
                userIconImageView.setImage(LazyLoadingImageView.TYPE_USER_ICON, user.getUserInfoBean().getPhoto());
                userIconImageView.register();

                // show the badge while message is unread
                View badgeView = entryItem.findViewById(R.id.message_badge);
                // The status is compared with 16 here and with 4 below; a status matching neither
                // shows neither indicator.
                badgeView.setVisibility(imChatSnapshot.getMessageStatus() == 16 ? View.VISIBLE
                        : View.GONE);

                // show send fail while message status is fail
                View sendFailureView = entryItem.findViewById(R.id.error);
                sendFailureView
                        .setVisibility(imChatSnapshot.getMessageStatus() == 4 ? View.VISIBLE
                                : View.GONE);
            } else {
                entryItem.setVisibility(View.GONE);
            }

            return entryItem;
        }
    }

    /**
     * Opens the chat with the user of the tapped snapshot; the tapped position indexes straight
     * into the adapter list.
     */
    class ImChatHistoryListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            TTXImChatSnapshot snapshot = (TTXImChatSnapshot) adapter.getItem(index);
            ActivityFlowUtil.startChatActivity(TTXImHistoryChatListActivity.this, snapshot.getUseId());
        }
    }

    /**
     * Offers a two-entry popup menu for the pressed row. Returning true consumes the long press,
     * so the item click listener does not also fire.
     */
    class ImChatHistoryListOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
            // The snapshot is captured now and used after the background work finishes.
            final TTXImChatSnapshot snapshot = (TTXImChatSnapshot) adapter.getItem(index);
            ViewUtil.startPopupMenu(TTXImHistoryChatListActivity.this, view, new CommonPopupMenu.ICommonPopupMenuHandler() {

                @Override
                public void onMenuItemSelected(CommonPopupMenuItem item) {
                    switch (item.getItemIndex()) {
                    case 0:
                        // The loading indicator stays up until the UI-thread callback below
                        // dismisses it.
                        showLoading("", true);

                        // Clearing the stored messages and the snapshot runs on the IM message
                        // thread; the adapter is changed only after both calls return, back on the
                        // UI thread.
                        TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {
                            @Override
                            public void run() {
                                TTXImMessageChannel.getInstance().clearHistoryMessage(snapshot.getUseId());
                                TTXImChatSnapShotManager.getInstance().removeChatSnapshot(snapshot.getUseId());
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        // Removed by object rather than by index, because a reload
                                        // during the background work can shift positions.
                                        adapter.removeSnapshot(snapshot);
                                        adapter.notifyDataSetChanged();

                                        // Same empty-state rule as reloadData: the hint shows when
                                        // the last row is gone.
                                        if (adapter.getCount() == 0) {
                                            ViewUtil.showNoResultHint(findViewById(R.id.no_result_layout),
                                                    getString(R.string.you_have_no_personal_message), R.drawable.no_result_sad);
                                        } else {
                                            ViewUtil.hideNoResultHint(findViewById(R.id.no_result_layout));
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public Vector<CommonPopupMenuItem> getMenuData(int id) {
                    // Index 0 is the clear action handled above; index 1, cancel, falls to the
                    // default branch and does nothing.
                    Vector<CommonPopupMenuItem> itemList = new Vector<CommonPopupMenuItem>();
                    itemList.add(new CommonPopupMenuItem(getString(R.string.clear_chat_message), 0));
                    itemList.add(new CommonPopupMenuItem(getString(R.string.cancel), 1));
                    return itemList;
                }
            });
            return true;
        }
    }
}
