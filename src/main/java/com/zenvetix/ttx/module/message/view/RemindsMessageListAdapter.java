/*
 * Shows remind messages as rows of the remind_message layout. Each message is a MessageBean that
 * may carry a RemindBean (the acting user and action) and a FeedBean (the feed item the action
 * concerns). setMessageList stores the caller's list itself, so deleteItem's removal changes that
 * same list and then asks the list to redraw. getView first resets every child view of a possibly
 * recycled row to an empty default, then fills the user part from the RemindBean and the feed
 * thumbnail or text from the FeedBean. Tapping the thumbnail opens an image gallery holding that
 * one photo.
 */
package com.zenvetix.ttx.module.message.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.RemindBean;

import java.util.ArrayList;
import java.util.List;

public class RemindsMessageListAdapter extends BaseAdapter {

    private List<MessageBean> messageList;

    private CommonActivity activity;

    public RemindsMessageListAdapter(CommonActivity activity) {
        this.activity = activity;
    }

    public void setMessageList(List<MessageBean> messageList) {
        // The reference is stored, not copied, so the caller and the adapter share one list. This
        // method does not call notifyDataSetChanged itself.
        this.messageList = messageList;
    }

    public void deleteItem(int deleteIndex) {
        // Indexes at or beyond the size are ignored; for example, with 3 messages deleteItem(3)
        // does nothing. A successful removal is followed by notifyDataSetChanged so the list
        // redraws without the row.
        if (messageList!= null && messageList.size() > deleteIndex) {
            messageList.remove(deleteIndex);
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        // A null list, before any setMessageList call or after passing null, reports zero rows.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.remind_message, null);
        }

        LazyLoadingImageView avatarImageView = (LazyLoadingImageView) view
                .findViewById(R.id.avatarImage);
        ImageView actionTypeImageView = (ImageView) view
                .findViewById(R.id.actionTypeImage);

        View feedPhotoContainer = view.findViewById(R.id.feed_photo_container);
        LazyLoadingImageView feedPhotoImageView = (LazyLoadingImageView) view
                .findViewById(R.id.feedPhoto);
        ImageView feedPhotoTypeImageView = (ImageView) view
                .findViewById(R.id.feedPhotoType);
        TextView nameTextView = (TextView) view.findViewById(R.id.name);
        TextView contentTextView = (TextView) view.findViewById(R.id.content);
        TextView feedContentTextView = (TextView) view
                .findViewById(R.id.feedContent);
        TextView timeTextView = (TextView) view.findViewById(R.id.time);

        // A recycled row may still show the previous message's avatar, icons, photo and texts, so
        // everything is cleared or hidden first. Any part this message lacks then stays at these
        // defaults.
        avatarImageView.setImageResource(R.drawable.default_avatar_icon);
        actionTypeImageView.setVisibility(View.GONE);
        feedPhotoContainer.setVisibility(View.GONE);
        feedPhotoImageView.setVisibility(View.GONE);
        feedPhotoTypeImageView.setVisibility(View.GONE);
        nameTextView.setText("");
        contentTextView.setText("");
        feedContentTextView.setVisibility(View.GONE);
        timeTextView.setText("");

        MessageBean message = messageList.get(position);
        FeedBean feedBean = message.getFeedBean();
        
        RemindBean remindBean = message.getRemindBean();
        
        long timeInterval = message.getCreateTime();
        // The creation time is rendered relative to now by TextUtil.timeTillNow, which also
        // receives the activity.
        timeTextView.setText(TextUtil.timeTillNow(timeInterval, activity));
        
        if (remindBean != null) {
            avatarImageView.setImage(LazyLoadingImageView.TYPE_USER_ICON,
                    remindBean.getUserPhoto());
            
            avatarImageView.register();

            List<String> userNickNames = remindBean.getNicknames();
            if (userNickNames != null && userNickNames.size() > 0) {
                // Only the first nickname is shown; a null or empty list leaves the name blank
                // from the reset above.
                nameTextView.setText(userNickNames.get(0));
            }
            
            String actionType = remindBean.getActionType();
            
            // The action type picks the overlay icon, and the three share types also set a fixed
            // caption. "like" sets only the icon. Any other value, including null, leaves the icon
            // hidden and the caption empty.
            if ("like".equals(actionType)) {
                actionTypeImageView.setVisibility(View.VISIBLE);
                actionTypeImageView.setImageResource(R.drawable.moment_praise);
            } else if ("share_coupon".equals(actionType)) {
                actionTypeImageView.setVisibility(View.VISIBLE);
                actionTypeImageView.setImageResource(R.drawable.moment_forward);
                contentTextView.setText(R.string.my_shared_coupon);
            } else if ("share_poi".equals(actionType)) {
                actionTypeImageView.setVisibility(View.VISIBLE);
                actionTypeImageView.setImageResource(R.drawable.moment_forward);
                contentTextView.setText(R.string.my_shared_poi);
            } else if ("share_hotspot".equals(actionType)) {
                actionTypeImageView.setVisibility(View.VISIBLE);
                actionTypeImageView.setImageResource(R.drawable.moment_forward);
                contentTextView.setText(R.string.my_shared_hotspot);
            }
            
            // Non-empty remind content overrides the caption chosen above; for example,
            // "share_poi" with content "Nice" shows "Nice".
            String content = remindBean.getContent();
            if (content != null && content.length() > 0) {
                contentTextView.setText(remindBean.getContent());
            }
        } 
        
        if (feedBean != null) {
            // The photo area is shown whenever a feed is present. The branch below hides it again
            // when the status is not "3" and there is no photo.
            feedPhotoContainer.setVisibility(View.VISIBLE);
            
            String feedType =  feedBean.getType();
            
            // Only the feed type strings "2", "6" and "10" get a mask overlay; any other type
            // leaves the overlay hidden from the reset.
            if ("2".equals(feedType)) {
                feedPhotoTypeImageView.setVisibility(View.VISIBLE);
                feedPhotoTypeImageView.setImageResource(R.drawable.moment_mask_poi);
            } else if ("6".equals(feedType)) {
                feedPhotoTypeImageView.setVisibility(View.VISIBLE);
                feedPhotoTypeImageView.setImageResource(R.drawable.moment_mask_coupon);
            } else if ("10".equals(feedType)) {
                feedPhotoTypeImageView.setVisibility(View.VISIBLE);
                feedPhotoTypeImageView.setImageResource(R.drawable.moment_mask_hotspot);
            }
            
            String feedStatus = feedBean.getStatus();
            
            // With status "3" the photo view is made visible but emptied, and no image is loaded.
            if ("3".equals(feedStatus)) {
                feedPhotoImageView.setVisibility(View.VISIBLE);
                feedPhotoImageView.setImageBitmap(null);
            } else {
                // photo is final so the click listener below can capture it.
                final String photo = feedBean.getPhoto();
                
                if (photo != null && photo.length() > 0) {
                    feedPhotoImageView.setVisibility(View.VISIBLE);
                    // Clearing the bitmap before setImage stops a recycled row from showing the
                    // previous message's photo at this position.
                    feedPhotoImageView.setImageBitmap(null);
                    feedPhotoImageView.setImage(
                            LazyLoadingImageView.TYPE_MOMENT_PHOTO_SMALL, photo);
                    feedPhotoImageView.register();
                    feedPhotoImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	// The gallery receives a one-element list holding only this feed
                        	// photo.
                        	List<String> imageList = new ArrayList<String>();
                        	imageList.add(photo);
                        	 
                        	ActivityFlowUtil.startImageGallery(activity, 0, imageList, 0);
                        }
                    });

                } else {
                    // With no photo, the whole photo area is hidden and the feed's text content is
                    // shown in its place.
                    feedPhotoContainer.setVisibility(View.GONE);
                    feedContentTextView.setText(feedBean.getContent());
                    feedContentTextView.setVisibility(View.VISIBLE);
                }
            }
            
        }
        return view;
    }
}
