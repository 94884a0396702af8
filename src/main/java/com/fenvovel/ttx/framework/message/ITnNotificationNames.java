package com.fenvovel.ttx.framework.message;

/**
 * Every constant here is a notification name string. Two constants with the same value could not
 * be told apart, so each value must stay distinct.
 */
public interface ITnNotificationNames {
    /**
     * When recive notification that the new friend invite or new friend
     * accepted, we will send the local notification
     */
    String NOTIFICATION_RECEIVE_FRIENDS_INVITE = "ttx.notification.receive.friends.invite";

    /**
     * The NOTIFACATION_ constants keep that spelling in their names, but their values use
     * "notification".
     */
    String NOTIFACATION_MESSAGE_REMINDS_UPDATE = "ttx.notification.message.remind.update";

    String NOTIFACATION_MESSAGE_FRIEND_INVITE_UPDATE = "ttx.notification.message.friend.invite.update";

    String NOTIFACATION_MESSAGE_NEW_FRIEND = "ttx.notification.new.friend";

    String NOTIFACATION_MESSAGE_COUNT_REQUEST_HINT = "ttx.notification.message.count.request.hint";
    /**
     * String that is used as post's key, post's value includes a badge number
     */
    String NOTIFICATION_BADGE_COUNT_CHANGE = "ttx.notification.badge.chage";

    /**
     * This value ends with a dot, unlike the others. Any code that compares names must use the
     * exact string, dot included.
     */
    String NOTIFICATION_NEW_IM_MESSAGE = "ttx.notification.new.immessge.";

    String NOTIFICATION_RECEIVE_MESSAGES = "ttx.notification.receive.messages";

    String NOTIFICATION_LOCATION_CHANGE = "ttx.notification.location.change";

    String NOTIFICATION_RELATION_CHANGE = "ttx.notification.relationship.change";

    String NOTIFICATION_SERVER_CHANGED = "ttx.notification.serverchanged";

    /**
     * TTX app running into background.
     */
    String NOTIFICATION_APPLICATION_PAUSED_5MINS = "ttx.notification.paused5Minutes";

    /**
     * TTX MainActivity stopped.
     */
    String NOTIFICATION_ACTIVITY_PAUSED = "ttx.notification.activityPaused";

    /**
     * TTX MainActivity resumed.
     */
    String NOTIFICATION_ACTIVITY_RESUMED = "ttx.notification.activityResumed";

    /**
     * App startup done, include tncxConfig loaded, and notify restart job
     */
    String NOTIFICATION_STARTUP_DONE = "ttx.notification.startup.done";

    /**
     * login now, we need reload moment
     */
    String NOTIFICATION_LOGIN = "ttx.notification.login";

    /**
     * logout we need clear memory cache.
     */
    String NOTIFICATION_LOGOUT = "ttx.notification.logout";

    /**
     * Moments new Update will send this notification; isNetRequestSuccesful
     */
    String NOTIFICATION_MOMENTS_UPDATE = "ttx.notification.momentsUpdate";

    /**
     * after bad sso token from server, we need clean user information
     */
    String NOTIFICATION_BAD_SSO_TOKEN = "ttx.notification.badToken";

    String NOTIFICATION_ADVERTISEMENT_LOAD = "ttx.notification.advertisement.load";

    /**
     * Notification to notify server send message
     */
    String NOTIFICATION_IM_MESSAGE_SEND_FINISH = "ttx.notification.push.service.message.send.finish";

    /**
     * Shares the "ttx.notification.push.service." prefix with the send-finish name above, but is a
     * separate notification.
     */
    String NOTIFICATION_IM_MESSAGE_COME = "ttx.notification.push.service.im.message.come";

}
