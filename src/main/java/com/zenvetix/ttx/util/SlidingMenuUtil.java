package com.zenvetix.ttx.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.MessageManager;
import com.zenvetix.ttx.module.surrounding.SurroundingActivity;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.ui.view.SlidingDrawerView;
import com.fenvovel.ttx.data.message.BadgeCountManager;
import com.fenvovel.ttx.log.ClientLogger;

public class SlidingMenuUtil {

    /**
     * is the sliding menu is closed.
     * 
     * @param activity
     * @return boolean
     */
    public static boolean isSlidingMenuClosed(CommonActivity activity) {
        // A layout with no sliding menu counts as closed, so callers can use this check on any
        // activity.
        SlidingDrawerView slidingDrawerView = (SlidingDrawerView) activity.findViewById(R.id.sliding_menu);
        return null == slidingDrawerView || slidingDrawerView.isContentShown();
    }

    /**
     * force the sliding menu to close.
     * 
     * @param activity
     * @return boolean
     */
    public static boolean forceCloseSlidingMenu(CommonActivity activity) {
        // Returns true only when this call closed an open menu, so a caller can tell whether the
        // event was used up.
        boolean closed = false;
        if (!SlidingMenuUtil.isSlidingMenuClosed(activity)) {
            SlidingDrawerView slidingDrawerView = (SlidingDrawerView) activity.findViewById(R.id.sliding_menu);
            slidingDrawerView.toggleActions();
            closed = true;
        }
        return closed;
    }

    /**
     * prepare the sliding menu in this activity.
     */
    public static void prepareSlidingMenu(final CommonActivity activity) {
        // Activities whose layout has no sliding menu are left untouched.
        final SlidingDrawerView slidingDrawerView = (SlidingDrawerView) activity.findViewById(R.id.sliding_menu);
        if (null != slidingDrawerView) {
            final View toggleMenuButton = activity.findViewById(R.id.menu_button);
            // menu toggle listener
            if (null != toggleMenuButton) {
                toggleMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The events are logged before toggling, so isContentShown() being true
                        // here means the menu is about to open. In SurroundingActivity both events
                        // are logged for one open.
                        if (activity instanceof SurroundingActivity) {
                            if (slidingDrawerView.isContentShown()) {
                                ClientLogger.logEvent("EVENT_SIDE_TAB_SHOW_FROM_SURROUNDING", activity);
                            }
                        }
                        if (slidingDrawerView.isContentShown()) {
                            ClientLogger.logEvent("EVENT_SIDE_TAB_SHOW", activity);
                        }
                        // The entries are refreshed before the toggle, so an opening menu shows
                        // the current login state and unread badge.
                        updateSlidingMenuUI(activity, slidingDrawerView);
                        slidingDrawerView.toggleActions();
                    }
                });
            }
            // Every item id below must exist in the actions container, because findViewById is
            // dereferenced without a null check. Each item handler starts its screen and then
            // toggles, which closes the menu behind it.
            ViewGroup actionView = slidingDrawerView.getActionsContainer();

            // profile item
            actionView.findViewById(R.id.profile_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFlowUtil.startMyProfileFeed(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // profile setting itm
            actionView.findViewById(R.id.profile_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFlowUtil.startEditProfile(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // topic item
            actionView.findViewById(R.id.topic_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClientLogger.logEvent("EVENT_TOPIC_CLICK", activity);
                    ActivityFlowUtil.startTopicList(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // message item
            actionView.findViewById(R.id.message_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClientLogger.logEvent("EVENT_STATION_LETTER", activity);
                    ActivityFlowUtil.startMyMessage(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // my coupon
            actionView.findViewById(R.id.my_coupon_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClientLogger.logEvent("EVENT_COUPON_FAV", activity);
                    ActivityFlowUtil.startMyCoupon(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // my favorite poi item
            actionView.findViewById(R.id.my_poi_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientLogger.logEvent("EVENT_POI_FAV", activity);
                    ActivityFlowUtil.startMyFavoritePoi(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // manage friend item
            actionView.findViewById(R.id.my_friend_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityFlowUtil.startFriendManage(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // add friend item
            actionView.findViewById(R.id.add_friend_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ClientLogger.logEvent("EVENT_FIND_FRIEND", activity);
                    ActivityFlowUtil.startAddFriend(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // setting item
            actionView.findViewById(R.id.setting_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFlowUtil.startCommonSetting(activity);
                    slidingDrawerView.toggleActions();
                }
            });

            // Sets the initial look of the entries. Later changes go through the menu button or
            // refreshSlidingMenuLoginState().
            updateSlidingMenuUI(activity, slidingDrawerView);
        }
    }

    /**
     * update the sliging menu view, useful when the login state is changed.
     * 
     * @param activity
     * @param slidingDrawerView
     */
    private static void updateSlidingMenuUI(CommonActivity activity, SlidingDrawerView slidingDrawerView) {
        // Swaps icons, text colours and profile text between the logged-in and logged-out states.
        // The same views are written in both branches, so either call fully overwrites the other
        // state.
        ViewGroup actionView = slidingDrawerView.getActionsContainer();

        View addfriend = actionView.findViewById(R.id.add_friend_item);
        View myfriend = actionView.findViewById(R.id.my_friend_item);
        View profile = actionView.findViewById(R.id.profile_item);
        View message = actionView.findViewById(R.id.message_item);
        View myPoi = actionView.findViewById(R.id.my_poi_item);

        if (ActivityFlowUtil.isLogined()) {
            ((ImageView) myPoi.findViewById(R.id.my_poi_item_icon))
                    .setImageResource(R.drawable.slidingmenu_my_poi_enable);
            ((ImageView) message.findViewById(R.id.message_item_icon))
                    .setImageResource(R.drawable.slidingmenu_message_enable);
            ((ImageView) myfriend.findViewById(R.id.my_friend_item_icon))
                    .setImageResource(R.drawable.slidingmenu_my_friend_enable);
            ((ImageView) addfriend.findViewById(R.id.add_friend_item_icon))
                    .setImageResource(R.drawable.slidingmenu_add_friend_enable);

            ((TextView) myPoi.findViewById(R.id.my_poi_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_3));
            ((TextView) profile.findViewById(R.id.profile_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_3));
            ((TextView) message.findViewById(R.id.message_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_3));
            // The badge shows on both the message item and the menu button when either there are
            // system notifications or the op-inform cache has unread entries.
            int messageUnreadCount = BadgeCountManager.getInstance().getSystemNotificationBagdeCount();
            if (messageUnreadCount > 0 || MessageManager.getInstance().getOpInformsCache().hasUnread()) {
                message.findViewById(R.id.message_item_icon_has_unread_message).setVisibility(View.VISIBLE);
                // menu_has_unread_message is looked up in the activity, not in the drawer, so it
                // must be in every layout that has a sliding menu.
                activity.findViewById(R.id.menu_has_unread_message).setVisibility(View.VISIBLE);
            } else {
                message.findViewById(R.id.message_item_icon_has_unread_message).setVisibility(View.GONE);
                activity.findViewById(R.id.menu_has_unread_message).setVisibility(View.GONE);

            }
            ((TextView) myfriend.findViewById(R.id.my_friend_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_3));
            ((TextView) addfriend.findViewById(R.id.add_friend_item_text)).setTextColor(activity.getResources()
                    .getColor(R.color.font_3));

            // A null or empty nickname falls back to the placeholder string.
            String nickName = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName();
            if (null == nickName || 0 == nickName.length()) {
                ((TextView) profile.findViewById(R.id.profile_item_text)).setText(R.string.sliding_menu_profile_no_nickname);
            } else {
                ((TextView) profile.findViewById(R.id.profile_item_text)).setText(nickName);
            }
            ((LazyLoadingImageView) profile.findViewById(R.id.profile_item_icon)).setImage(
                    LazyLoadingImageView.TYPE_USER_ICON, ContextManager.getInstance().getAccount().getAccountBean()
                            .getUserInfo().getPhoto());
        } else {
            ((ImageView) myPoi.findViewById(R.id.my_poi_item_icon))
                    .setImageResource(R.drawable.slidingmenu_my_poi_disable);
            ((ImageView) profile.findViewById(R.id.profile_item_icon))
                    .setImageResource(R.drawable.slidingmenu_my_profile_disable);
            ((ImageView) message.findViewById(R.id.message_item_icon))
                    .setImageResource(R.drawable.slidingmenu_message_disable);
            ((ImageView) myfriend.findViewById(R.id.my_friend_item_icon))
                    .setImageResource(R.drawable.slidingmenu_my_friend_disable);
            ((ImageView) addfriend.findViewById(R.id.add_friend_item_icon))
                    .setImageResource(R.drawable.slidingmenu_add_friend_disable);

            ((TextView) myPoi.findViewById(R.id.my_poi_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_1));
            ((TextView) profile.findViewById(R.id.profile_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_1));
            ((TextView) message.findViewById(R.id.message_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_1));
            // When logged out, both badges are hidden whatever the unread counts are.
            message.findViewById(R.id.message_item_icon_has_unread_message).setVisibility(View.GONE);
            activity.findViewById(R.id.menu_has_unread_message).setVisibility(View.GONE);

            ((TextView) myfriend.findViewById(R.id.my_friend_item_text)).setTextColor(activity.getResources().getColor(
                    R.color.font_1));
            ((TextView) addfriend.findViewById(R.id.add_friend_item_text)).setTextColor(activity.getResources()
                    .getColor(R.color.font_1));

            ((TextView) profile.findViewById(R.id.profile_item_text)).setText(R.string.sliding_menu_profile_item);

        }
    }

    /**
     * the sliding menu login state is going to update, possible that when the
     * login state is changed.
     * 
     * @param activity
     */
    public static void refreshSlidingMenuLoginState(CommonActivity activity) {
        // Does nothing on activities without a sliding menu.
        SlidingDrawerView slidingDrawerView = (SlidingDrawerView) activity.findViewById(R.id.sliding_menu);
        if (null != slidingDrawerView) {
            updateSlidingMenuUI(activity, slidingDrawerView);
        }
    }
}
