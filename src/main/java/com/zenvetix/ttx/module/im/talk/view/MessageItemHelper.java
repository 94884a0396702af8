package com.zenvetix.ttx.module.im.talk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TextUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.user.UserInfo;

/**
 * A helper class to supply some utility method to construct message and mime
 * view.
 */
public class MessageItemHelper {
    /**
     * Gets the view to show the message.
     *
     * @param context The activity which host the view.
     * @param message The message to be displayed.
     * @param onLeft Whether this message was from a friend.
     * @param contentClickListener The click event handler for the message
     *            content.
     * @return The message view to display.
     */
    public static final View constructItem(Activity context,
            IChatMessage message, boolean onLeft,
            View.OnClickListener contentClickListener) {
        // MIME messages render as an attachment bubble; all others render as plain text.
        return message.isMimeMessage() ? constructMimeItem(context, message,
                onLeft, contentClickListener) : constructTextItem(context,
                message, onLeft, contentClickListener);
    }

    private static final View constructTextItem(Context context,
            IChatMessage message, boolean onLeft,
            View.OnClickListener contentClickListener) {
        String messageContent = message.getMessageContent().getContent();
        long msgTime = message.getMessageContent().getCreateTime();
        // onLeft picks the friend layout, otherwise the "_r" layout for the user's own messages.
        // It is inflated without a parent, so the caller must attach it.
        View lay = LayoutInflater.from(context).inflate(
                onLeft ? R.layout.im_message_text_item
                        : R.layout.im_message_text_item_r, null);
        View msgContent = lay.findViewById(R.id.im_content_text);
        msgContent.setOnClickListener(contentClickListener);
        // Plain text tags carry the message's own id, while attachment tags carry the attachment
        // id.
        msgContent.setTag(MessageContentTag.createTag(
                MessageContentTag.TAG_TYPE.TYPE_PLAIN_TEXT, message
                        .getMessageContent().getMessageId()));
        if (lay.getId() == R.layout.im_message_text_item_r) {
            msgContent.setPadding(msgContent.getPaddingLeft(),
                    msgContent.getPaddingLeft(), msgContent.getPaddingRight(),
                    msgContent.getPaddingBottom());
        }

        TextView text = (TextView) lay
                .findViewById(R.id.im_message_text_content);
        text.setText(messageContent);

        TextView time = (TextView) lay
                .findViewById(R.id.im_message_text_localtime);
        time.setText(TextUtil.timeTillNow(msgTime, context));
        // updateTimeLabel reads this tag back as a Long to recompute the relative time, so it must
        // stay a Long holding the creation time.
        time.setTag(new Long(msgTime));
        return lay;
    }

    /**
     * Load the user icon for a message.
     *
     * @param parentView The view which host the message.
     * @param userId The id of the user.
     */
    public static final void loadUserLogo(View parentView, long userId) {
        LazyLoadingImageView img = (LazyLoadingImageView) parentView
                .findViewById(R.id.im_message_user_logo);

        // if current user, load photo from me.
        boolean isSelf = (userId == ContextManager.getInstance()
                .getCurrentUserId());
        // A user who is neither the current user nor a friend stays null, and the logo is left as
        // the layout gives it.
        UserInfo user = FriendManager.getInstance().findFriendById(userId);
        if (isSelf) {
            user = new UserInfo(ContextManager.getInstance().getAccount()
                    .getAccountBean().getUserInfo());
        }
        if (img != null && user != null) {
            // The default avatar shows until the lazy load replaces it.
            img.setImageResource(R.drawable.default_avatar_icon);
            img.setImage(LazyLoadingImageView.TYPE_USER_ICON, user
                    .getUserInfoBean().getPhoto());
            img.register();
        }
    }

    /**
     * Any attachment type other than exactly "poi" renders as a coupon. The type must not be null,
     * because equals is called on it.
     */
    private static final View constructMimeItem(Activity context,
            IChatMessage message, boolean onLeft,
            View.OnClickListener listener) {
        // return poi or coupon type view according to the message attachment
        // type
        return message.getMessageContent().getAttachmentType().equals("poi") ? constructPoiItem(
                context, null, message.getMessageContent().getAttachmentId(),
                onLeft, listener) : constructCouponItem(context, null, message
                .getMessageContent().getAttachmentId(), onLeft, listener);
    }

    /**
     * Constructs the view to display a poi.
     *
     * @param context The activity which host the view.
     * @param mimeData The poi to be displayed.
     * @param onLeft Whether this poi was from a user.
     * @param listener Click event handler for the poi.
     * @return The view displays the poi.
     */
    public static final View constructPoiItem(Activity context, Poi mimeData,
            boolean onLeft, View.OnClickListener listener) {
        // mimeData must not be null here, since its id is read before delegating.
        return constructPoiItem(context, mimeData, mimeData.getPoiBean()
                .getId(), onLeft, listener);
    }

    /**
     * mimeData may be null, in which case poiId is used. When mimeData is given, its own id wins
     * over poiId.
     */
    private static final View constructPoiItem(Activity context, Poi mimeData,
            long poiId, boolean onLeft, View.OnClickListener listener) {
        long attachId = mimeData == null ? poiId : mimeData.getPoiBean()
                .getId();
        View lay = LayoutInflater.from(context).inflate(
                onLeft ? R.layout.im_message_poi_item
                        : R.layout.im_message_poi_item_r, null);
        View content = lay.findViewById(R.id.im_mime_contnet);
        // White bubble for a friend's item, green for the user's own.
        if (onLeft) {
            content.setBackgroundResource(R.drawable.im_bubble_white);
        } else {
            content.setBackgroundResource(R.drawable.im_bubble_green);
        }
        // The click listener tells POI, coupon and text items apart by this tag's type.
        content.setTag(MessageContentTag.createTag(
                MessageContentTag.TAG_TYPE.TYPE_POI, attachId));
        content.setOnClickListener(listener);
        return lay;
    }

    /**
     * Same contract as the POI overload: a null mimeData falls back to couponId.
     */
    private static final View constructCouponItem(Activity context,
            Coupon mimeData, long couponId, boolean onLeft,
            View.OnClickListener listener) {
        long attachId = mimeData == null ? couponId : mimeData.getCouponBean()
                .getId();
        View lay = LayoutInflater.from(context).inflate(
                onLeft ? R.layout.im_message_coupon_item
                        : R.layout.im_message_coupon_item_r, null);
        View content = lay.findViewById(R.id.im_mime_content_coupon);
        if (onLeft) {
            content.setBackgroundResource(R.drawable.im_bubble_white);
        } else {
            content.setBackgroundResource(R.drawable.im_bubble_green);
        }
        content.setTag(MessageContentTag.createTag(
                MessageContentTag.TAG_TYPE.TYPE_COUPON, attachId));
        content.setOnClickListener(listener);
        return lay;
    }

    /**
     * Constructs the coupon message view.
     *
     * @param context The activity which host the view.
     * @param mimeData The coupon to be displayed.
     * @param onLeft Whether this coupon from a user.
     * @param listener Click event handler for the coupon view.
     * @return The view displays the coupon.
     */
    public static final View constructCouponItem(Activity context,
            Coupon mimeData, boolean onLeft, View.OnClickListener listener) {
        // mimeData must not be null here.
        return constructCouponItem(context, mimeData,
                mimeData.getCouponBean().getId(), onLeft, listener);
    }

    /**
     * Refresh the "last updated time" label for messages.
     */
    public static final void updateTimeLabel(View parent) {
        // Only text items have this label, so attachment items are left alone. Its tag must be the
        // Long set in constructTextItem.
        View textView = parent
                .findViewById(R.id.im_message_text_localtime);
        if (textView != null) {
            ((TextView) textView).setText(TextUtil.timeTillNow(
                    ((Long) textView.getTag()).longValue(),
                    parent.getContext()));
        }
    }
}
