/*
 * Binds a list of broadcast MessageBean objects to rows of the list_item_notification_msg layout,
 * one row per message. setMessages replaces the adapter's list with a fresh copy, and getCount,
 * getItem and getView all read that copy. getView reuses the row it is given. When the position
 * equals the list size it shows a "more" row; otherwise it fills the title, time, content and a
 * new/old icon from the message at that position.
 */
package com.zenvetix.ttx.module.message.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * BroadcastMessageListAdapter to display broadcast messages
 */
public class BroadcastMessageListAdapter extends BaseAdapter {

    List<MessageBean> messages;

    boolean hasMore;

    CommonActivity activity;

    public BroadcastMessageListAdapter(CommonActivity activity) {
        this.activity = activity;
    }

    public void setMessages(List<MessageBean> messages) {
        // Copying into a new list means later adds or removes on the caller's list do not change
        // the adapter's rows. A null argument becomes an empty list rather than null.
        List<MessageBean> tempList = new ArrayList<MessageBean>();
        if (messages != null) {
            tempList.addAll(messages);
        }
        this.messages = tempList;
    }

    @Override
    public int getCount() {
        // Before the first setMessages call the list is null, so the adapter reports zero rows
        // instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflate only when no recycled row is passed in; a recycled row still carries the
        // visibility and text set for an earlier position.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_notification_msg, null);
        }

        View moreView = view.findViewById(R.id.info_view_more);

        // the row after the last message is the "more" row
        if (position == messages.size()) {
            LinearLayout messageContainer = (LinearLayout) view
                    .findViewById(R.id.message_container);

            messageContainer.setVisibility(View.GONE);

            moreView.setVisibility(View.VISIBLE);
            // In the "more" row the progress indicator inside moreView is kept hidden.
            moreView.findViewById(R.id.more_progress).setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.GONE);
            MessageBean message = messages.get(position);

            TextView titleView = (TextView) view
                    .findViewById(R.id.message_title);

            String title = message.getTitle();
            // An empty or null title hides the title view, so the row does not keep a blank line
            // for it.
            if (title == null || title.length() == 0) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

            TextView timeView = (TextView) view
                    .findViewById(R.id.message_time);

            long time = message.getCreateTime();

            timeView.setText(TextUtil.getShortTimeDesc2(time));

            TextView messageContentView = (TextView) view
                    .findViewById(R.id.message_content);

            String content = message.getContent();

            // Content is shown only when it is non-empty and the attachment id is non-zero; for
            // example, content "Hello" with attachment id 0 is hidden.
            if (content == null || content.length() == 0 || message.getAttachmentId() == 0) {
                messageContentView.setVisibility(View.GONE);
            } else {
                messageContentView.setText(content);
                messageContentView.setVisibility(View.VISIBLE);
            }

            ImageView messageIcon = (ImageView) view
                    .findViewById(R.id.message_icon);

            // The icon is chosen from isNew alone: message_new for new messages and message_old
            // for all others.
            if (message.isNew()) {
                messageIcon.setImageResource(R.drawable.message_new);
            } else {
                messageIcon.setImageResource(R.drawable.message_old);
            }

        }
        return view;
    }
}
