/*
 * Renders a chat conversation as list rows, each inflated from one shared layout that holds a time
 * header, a left bubble for the other party and a right bubble for the current user. getView first
 * hides every section, then fills the message side, the time header and the send-status indicator,
 * and each step only turns on what applies to that message. The message list is held by reference
 * from whichever setter or insert method supplied it. showTimeItem remembers which timestamps have
 * shown a header, so later binds of the same row keep it.
 */
package com.zenvetix.ttx.module.im.chat.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TTXImChatViewAdapter extends BaseAdapter {
    /**
     * Gap threshold compared with the absolute difference of two consecutive createTime values; a
     * gap at least this large earns a time header.
     */
    private static final long TIME_INTERVEL = 120000;

    /**
     * Null until a setter or add/insert creates it; getCount reports 0 while it is null.
     */
    private List<IChatMessage> list;
    private IOnMessageTextLongClickedListener messageTextLongClickedListener;
    private UserInfoBean talkTargetUserInfo;
    /**
     * Keyed by createTime, so every message sharing a timestamp shares one entry; once true, a
     * header stays shown for that timestamp on every later bind.
     */
    HashMap<Long, Boolean> showTimeItem = new HashMap<Long, Boolean>();
    private CommonActivity activity;

    public TTXImChatViewAdapter(CommonActivity activity) {
        this.activity = activity;
    }

    public void setOnMessageTextLongClickedListener(IOnMessageTextLongClickedListener messageTextLongClickedListener) {
        this.messageTextLongClickedListener = messageTextLongClickedListener;
    }

    public void setChatMessageList(List<IChatMessage> list) {
        this.list = list;
    }

    public void setTalkTargetUserInfo(UserInfoBean talkTargetUserInfo) {
        this.talkTargetUserInfo = talkTargetUserInfo;
    }

    /**
     * Clamps index into 0..size so addAll never gets an out-of-range position; with 4 items, -3
     * becomes 0 and 10 becomes 4, which appends.
     */
    public void insertChatMessageList(List<IChatMessage> list, int index) {

        if (this.list == null) {
            this.list = new ArrayList<IChatMessage>();
        }

        if (index < 0) {
            index = 0;
        } else if (index > this.list.size()) {
            index = this.list.size();
        }

        this.list.addAll(index, list);
    }

    public void addChatMessage(IChatMessage msg) {
        if (this.list == null) {
            this.list = new ArrayList<IChatMessage>();
        }

        this.list.add(msg);
    }

    /**
     * A null list or an index outside 0..size-1 is ignored without error.
     */
    public void removeItem(int index) {
        if (this.list != null && (index >= 0 && index < this.list.size())) {
            this.list.remove(index);
        }
    }

    public void removeAllItem() {
        if (this.list != null) {
            this.list.clear();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a valid position and a non-null list; the construct methods all read their
        // message through this.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the message's own id rather than its position.
        return list.get(position).getMessageContent().getMessageId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the visibility and content of whatever message they showed before.
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.im_chat_item, null);
        }

        // Must run first: the construct steps only make sections visible, so without this reset a
        // reused row could show both bubbles or a stale header.
        prepareItem(view);
        constructMessageItem(view, position);
        constructTimeArea(view, position);
        constructPromptView(view, position);
        return view;
    }

    private void prepareItem(View view) {
        view.findViewById(R.id.im_chat_time_item).setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_message_item_left).setVisibility(View.GONE);
        view.findViewById(R.id.im_chat_message_item_right).setVisibility(View.GONE);
    }

    /**
     * Shows a header when the timestamp was cached as shown, when the row is first, or when the
     * gap to the previous message reaches TIME_INTERVEL. Example: previous 1,000,000 and current
     * 1,130,000 give a gap of 130,000, which is at least 120,000, so a header appears; a gap of
     * 60,000 leaves it hidden from prepareItem.
     */
    private void constructTimeArea(final View view, final int position) {
        View timeItem = view.findViewById(R.id.im_chat_time_item);
        IChatMessage item = (IChatMessage) getItem(position);
        long createTime = item.getMessageContent().getCreateTime();

        Boolean cache = showTimeItem.get(createTime);
        boolean showTimeArea = cache == null ? false : cache.booleanValue();

        if (!showTimeArea) {
            if (position == 0) {
                showTimeArea = true;
            } else {
                IChatMessage lastItem = (IChatMessage) getItem(position - 1);
                if (Math.abs(createTime - lastItem.getMessageContent().getCreateTime()) >= TIME_INTERVEL) {
                    showTimeArea = true;
                }
            }
        }

        if (showTimeArea) {
            // Caching the decision keeps the header on this row even after earlier messages are
            // inserted above it.
            showTimeItem.put(createTime, true);
            timeItem.setVisibility(View.VISIBLE);
            TextView timeTxt = (TextView) timeItem.findViewById(R.id.time);
            timeTxt.setText(TextUtil.formatImMessageTime(view.getContext(), createTime));
        }
    }

    /**
     * Own messages go to the right-hand area with the account's avatar; others go to the left with
     * talkTargetUserInfo's avatar. Both sides pass long-clicks on the text to the listener with
     * the row view, position and message.
     */
    private void constructMessageItem(final View view, final int position) {
        final IChatMessage message = (IChatMessage) getItem(position);
        if (isTheSenderIsMine(message)) {
            View myMessageArea = view.findViewById(R.id.im_chat_message_item_right);
            myMessageArea.setVisibility(View.VISIBLE);
            TextView messageTxt = (TextView) myMessageArea.findViewById(R.id.message);
            messageTxt.setText(message.getMessageContent().getContent());
            messageTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener this returns true, so the long-click counts as handled and
                    // nothing else reacts to it.
                    return messageTextLongClickedListener == null ? true : messageTextLongClickedListener.onMessageTextLongClicked(view, position, message);
                }
            });

            LazyLoadingImageView myHeader = (LazyLoadingImageView) myMessageArea.findViewById(R.id.user_icon);
            // Avatar comes from the logged-in account, read fresh on every bind.
            UserInfoBean userInfo = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
            String url = userInfo.getPhoto();

            myHeader.setImage(LazyLoadingImageView.TYPE_USER_ICON, url);

            myHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFlowUtil.startUserProfileOrMoments(activity, ContextManager.getInstance().getAccount()
                            .getAccountBean().getUserInfo());
                }
            });
        } else {
            View otherMsgArea = view.findViewById(R.id.im_chat_message_item_left);
            otherMsgArea.setVisibility(View.VISIBLE);
            TextView messageTxt = (TextView) otherMsgArea.findViewById(R.id.message);
            messageTxt.setText(message.getMessageContent().getContent());

            messageTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return messageTextLongClickedListener == null ? true : messageTextLongClickedListener.onMessageTextLongClicked(view, position, message);
                }
            });

            // Avatar image and click handler are set only once the talk target has been supplied.
            if (talkTargetUserInfo != null) {
                LazyLoadingImageView otherHeader = (LazyLoadingImageView) otherMsgArea.findViewById(R.id.user_icon);
                String url = talkTargetUserInfo.getPhoto();
                // Resets to the default avatar before setImage so a reused row starts from the
                // placeholder, not the previous image.
                otherHeader.setImageResource(R.drawable.default_avatar_icon);
                otherHeader.setImage(LazyLoadingImageView.TYPE_USER_ICON, url);
                otherHeader.register();

                otherHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityFlowUtil.startUserProfileOrMoments(activity, talkTargetUserInfo);
                    }
                });
            }
        }
    }

    /**
     * Both indicators are hidden first and shown only for the current user's own messages; any
     * status other than the two checked leaves both hidden.
     */
    private void constructPromptView(View view, final int position) {
        View progressBarView = view.findViewById(R.id.progress_bar);
        View errorView = view.findViewById(R.id.error);

        progressBarView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        IChatMessage item = (IChatMessage) getItem(position);
        if (isTheSenderIsMine(item)) {
            // 1: sending, 4: failed
            if (item.getMessageStatus() == 1) {
                progressBarView.setVisibility(View.VISIBLE);
            } else if (item.getMessageStatus() == 4) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isTheSenderIsMine(IChatMessage item) {
        // Sender id is a string while the current user id is converted with String.valueOf, so id
        // 42 matches sender "42".
        return item.getSenderId().equals(String.valueOf(ContextManager.getInstance().getCurrentUserId()));
    }

    /**
     * The callback's return value becomes the result of the text view's onLongClick.
     */
    public interface IOnMessageTextLongClickedListener {
        public boolean onMessageTextLongClicked(View view, int position, IChatMessage item);
    }
}
