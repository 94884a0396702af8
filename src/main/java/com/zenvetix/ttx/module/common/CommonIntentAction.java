/*
 * Shared string constants for Android intents: action names that pick the screen or service an
 * intent is for, keys for the extras it carries, and keys under which results come back. Senders
 * and receivers match these values by exact string, so both sides must use the same constant.
 * Interface fields are implicitly public, static and final, so any class can read them as
 * CommonIntentAction.X or by implementing the interface.
 */
package com.zenvetix.ttx.module.common;

public interface CommonIntentAction {
	/**
	 * Every action value begins with the same com.fenvovel.ttx.action prefix; editing a value
	 * changes the action that any matching component must declare or compare against.
	 */
	String ACTION_AUTH_TCWEIBO = "com.fenvovel.ttx.action.tcweiboauth";

	/**
	 * Most extra keys start with extra. and result keys with result., which keeps the two sets
	 * apart even when the rest of the value matches.
	 */
	String EXTRA_TCWEIBO_IS_BINDING = "extra.tcweibo.isBinding";

	String ACTION_AUTH_SINA = "com.fenvovel.ttx.action.sinaauth";

	String ACTION_CHANGE_SERVER = "com.fenvovel.ttx.action.select.server";

	/**
	 * The actions whose values contain the .service. segment form one group, running through
	 * ACTION_VIEW_USER_PROFILE; the other actions sit directly under the action prefix.
	 */
	String ACTION_USE_TTX_ALERT = "com.fenvovel.ttx.action.service.ttx.use";

	String ACTION_POI_CONSUME_ALERT = "com.fenvovel.ttx.action.service.poi.consume";

	String ACTION_COUPON_END_ALERT = "com.fenvovel.ttx.action.service.coupon.end";

	String ACTION_COUPON_START_ALERT = "com.fenvovel.ttx.action.service.coupon.start";

	String ACTION_VIEW_FRIEND_NEW = "com.fenvovel.ttx.action.service.user.friend.new";

	String ACTION_VIEW_FRIEND_INVITED_ME = "com.fenvovel.ttx.action.service.user.friend.invite.me";

	String ACTION_VIEW_CONTACT_JOIN_TTX = "com.fenvovel.ttx.action.service.user.contact.join.ttx";

	String ACTION_VIEW_USER_PROFILE = "com.fenvovel.ttx.action.service.user.viewprofile";

	String ACTION_TTX_URL_REDIRECT = "com.fenvovel.ttx.action.url.redirect";

	String ACTION_VIEW_COUPON_DETAIL = "com.fenvovel.ttx.action.view.coupondetail";

	String ACTION_VIEW_POI_DETAIL = "com.fenvovel.ttx.action.view.poidetail";
	
	String ACTION_SEARCH_USER = "com.fenvovel.ttx.action.searchuser";

	String ACTION_ADD_FRIEND = "com.fenvovel.ttx.action.addfriend";

	String ACTION_CONTACT_SELECT = "com.fenvovel.ttx.action.contact.select";

	String ACTION_BINDING_PHONE_NUMBER = "com.fenvovel.ttx.action.binding.ptn";

	String ACTION_GOTO_COUPON = "com.fenvovel.ttx.action.goto.coupon";

	String ACTION_LOCAL_NOTIFICATION = "com.fenvovel.ttx.action.localnotify";

	String ACTION_KEYWORD_SEARCH = "com.fenvovel.ttx.action.keyword.search";

	String ACTION_TALK_WITH_FRIEND = "com.fenvovel.ttx.action.talk";

	String ACTION_POI_SELECTOR = "com.fenvovel.ttx.action.poi.selector";

	String ACTION_GOTO_HOME_AFTER_VERIFY = "com.fenvovel.ttx.action.goto.home.verified";

	String ACTION_RECORD = "com.fenvovel.ttx.action.poi.record";

    String ACTION_PICK_IM_MIME_HISTORY = "com.fenvovel.ttx.action.im.mimehistory";

    String ACTION_IM_LIST = "com.fenvovel.ttx.action.im.list";
	
	String ACTION_MANAGE_PUSH_MESSAGE = "com.fenvovel.ttx.action.pushmsg.manage";
	
	String ACTION_MANAGE_FRIEND = "com.fenvovel.ttx.action.manage.friend";

	String ACTION_MAKE_CHOICE = "com.fenvovel.ttx.action.decide";

	String ACTION_GOTO_FIRST_RUN = "com.fenvovel.ttx.action.goto.firstrun";

	String ACTION_APPEND_ASYNC_TASK = "com.fenvovel.ttx.action.startasync";

	String ACTION_STOP_ASYNC_TASK = "com.fenvovel.ttx.action.stopasync";

	String ACTION_SHARE_INFO = "com.fenvovel.ttx.action.share";
	
	String ACTION_MESSAGE_QUEUE = "com.fenvovel.ttx.action.msg.queue";

	/**
	 * The extras below are plain keys; the type of value each carries (string, id, serialized
	 * object) is fixed only by the code that puts and reads it, so sender and receiver must agree
	 * on the type as well as the key.
	 */
	String EXTRA_TARGET_USER = "extra.friend.manage.targetuser";

	String EXTRA_POI_RATING_OPTION = "extra.poi.rating.option";

	String EXTRA_IS_CREATE_ACCOUNT = "extra.phone.createAccount";

	String EXTRA_IS_FROM_QUICK_SEARCH = "extra.poi.quicksearch";

	/**
	 * The start and end alert flags are separate keys, so one intent can carry both; a receiver
	 * must read each key rather than infer one from the other.
	 */
	String EXTRA_COUPON_ALERT_IS_START_ALERT = "extra.alert.isfromstartalert";

	String EXTRA_COUPON_ALERT_IS_END_ALERT = "extra.alert.isfromendalert";

	String EXTRA_COUPON_ALERT_TITLE = "extra.alert.coupontitle";

	String EXTRA_COUPON_ALERT_CONTENT = "extra.alert.couponcontent";

	String EXTRA_COMMON_POI = "extra.common.poi";

	String EXTRA_COMMON_USER_ID = "extra.common.userid";

	String EXTRA_COMMON_POI_NAME = "extra.common.poiname";

	String EXTRA_COMMON_COUPON_TITLE = "extra.common.coupon.title";

	String EXTRA_COMMON_COUPON_ID = "extra.common.coupon.id";

	String EXTRA_COMMON_COUPON_JSON = "extra.common.coupon.json";

	String EXTRA_COMMON_POI_CAT = "extra.common.poicat";

	String EXTRA_SEARCH_CATEGROY_IS_COUPON = "extra.poi.search.categroy.iscoupon";

	String EXTRA_SEARCH_CATEGROY_LEVEL2_LIST = "extra.poi.search.categroy.level2.list";

	String EXTRA_COUPON_LOCAL_POI = "extra.coupon.local.poi";

	String EXTRA_INPUT_FILE_PATH = "extra.input.file.path";

	String EXTRA_OUTPUT_FILE_PATH = "extra.output.file.path";

    String EXTRA_IMAGE_LOCAL_FILTER_IMAGE = "extra.local.filter.image";

    String EXTRA_TALK_RECEIVER_ID = "extra.talk.receiver";

    String EXTRA_IM_TARGET_RECEIVER = "extra.im.target";

	String EXTRA_IMAGE_GALLERY__RESULT_IMAGE_ID = "extra.imagegallery.imageId";

	String EXTRA_IMAGE_GALLERY_RESULT_POSITION = "extra.imagegallery.position";

	String EXTRA_RECORD_TYPE = "extra.record.type";

	String EXTRA_RECORD_TOPIC_HOT_POINT = "extra.record.topic.hot.point";

	String EXTRA_RECORD_TOPIC_TITLE = "extra.record.topic.title";

	String EXTRA_RECORD_TOPIC_ID = "extra.record.topic.id";

	String EXTRA_RECORD_TOPIC_PRIZE = "extra.record.topic.prize";

	String EXTRA_RECORD_TOPIC_HAS_COMMIT = "extra.record.topic.hascommit";

	String EXTRA_RECORD_SHARE_SINA = "extra.record.share.sina";

	String EXTRA_RECORD_PHOTO_URL = "extra.record.photo.url";

	String EXTRA_RECORD_CONTENT = "extra.record.content";

    String EXTRA_RECORD_TOPIC_HIDE_POI_CHOOSE_BUTTON = "extra.record.topic.hidepoi";

    String EXTRA_IMAGE_LOCAL_MOMENT_IMAGE_LIST = "extra.local.moment.image.list";

  	String EXTRA_FLOW_ID = "extra.flow.id";

	String EXTRA_COMMON_IMAGE_NAME = "extra.common.image.name";

	String EXTRA_SEARCH_TYPE = "extra.search.type";

	String EXTRA_SEARCH_CATEGORY = "extra.search.category";

	String EXTRA_SEARCH_KEYWORD = "extra.search.keyword";

	/**
	 * Title text and title resource id travel under two distinct keys, extra.title.text and
	 * extra.title.id, next to the two button resource id keys.
	 */
	String EXTRA_CHOICE_FIRST_BTN_RES_ID = "extra.first.button.res.id";

	String EXTRA_CHOICE_SECOND_BTN_RES_ID = "extra.second.button.res.id";

	String EXTRA_CHOICE_TITLE_RES_TEXT = "extra.title.text";

	String EXTRA_CHOICE_TITLE_RES_ID = "extra.title.id";

	String EXTRA_FIRST_RUN_RES_ID = "extra.firstrun.res.id";

	String EXTRA_CONTACT_SELECTED_IDS = "extra.contact.selected.ids";

	String EXTRA_COMMON_NOTIFICATION_ID = "extra.common.notification.id";

	String EXTRA_COMMON_NOTIFICATION_TYPE = "extra.common.notification.type";

	String EXTRA_LOCAL_NOTIFICATION_ID = "extra.local.notification.id";

	String EXTRA_REDIRECT_ACTION = "extra.local.action";

	String EXTRA_SHARE_COUPON_ID = "extra.share.coupon.id";
	
	String EXTRA_SHARE_POI_ID = "extra.share.poi.id";

	String EXTRA_SHARE_FEED_ID = "extra.share.feed.id";
	
	String EXTRA_SHARE_REMIND_USER_ID = "extra.share.remind.user.id";

	String EXTRA_SHARE_HOTSPOT_ID = "extra.share.hotspot.id";

	/**
	 * EXTRA_DATA is the only key without a dotted prefix; putting any other extra named data into
	 * the same intent replaces its value.
	 */
	String EXTRA_DATA = "data";

	String RESULT_MIME_HISTORY_DATA = "result.im.mimehistory.data";

    String RESULT_CHOICE_INDEX = "result.index";

	/**
	 * RESULE_SELECTED_CONTACTS differs from EXTRA_CONTACT_SELECTED_IDS only in the result. versus
	 * extra. prefix, so the ids sent in and the ids returned stay under different keys even in one
	 * intent.
	 */
	String RESULE_SELECTED_CONTACTS = "result.contact.selected.ids";

	String EXTRA_PRE_ACTIVITY = "extra.activity.previous";

	String EXTRA_DETAIL_POI_BEAN = "extra.detail.poi.bean";

	String EXTRA_REQUEST_CODE = "extra.request.code";
	
	String EXTRA_DETAIL_POI_RECORD = "extra.detail.poi.record";
	
	String EXTRA_DETAIL_POI_COMMENT_FEED = "extra.detail.poi.comment.feed";

	String EXTRA_DETAIL_POI_PID = "extra.detail.poi.pid";
	
	String EXTRA_DETAIL_POI_TPID = "extra.detail.poi.tpid";
	
	String EXTRA_DETAIL_POI_LAT = "extra.detail.poi.lat";
	
	String EXTRA_DETAIL_POI_LON = "extra.detail.poi.lon";
	
	String EXTRA_IS_GOTO_FEEDLIST = "extra.is.goto.feedlist";

	String EXTRA_SEARCH_CITY_NAME = "extra.city.search.name";

	String EXTRA_SEARCH_CITY_CODE = "extra.city.search.code";

	String EXTRA_SEARCH_CBD_CODE = "extra.city.cbd.code";

	String EXTRA_SEARCH_CITY_GETGPSCITY = "extra.city.search.getgpscity";

	String EXTRA_CONTINUE_STARTUP = "extra.continue.startup";

	/**
	 * The value extra.keyword is distinct from EXTRA_SEARCH_KEYWORD's extra.search.keyword, so the
	 * two searches cannot read each other's term by accident.
	 */
	String EXTRA_SEARCH_USER_KEYWORD = "extra.keyword";
	
	String RESULT_USER_INFO_STR = "result.user.infostring";
	
	String RESULT_USER_OK = "result.sina.user.ok";
	
	/**
	 * Binding requests and their results use separate keys per service: the IS_BINDING extras go
	 * out, and the BINDING_DONE and IS_..._LOGIN result keys come back.
	 */
	String EXTRA_SINA_IS_BINDING = "extra.sina.isBinding";
	
	String RESULT_SINA_BINDING_DONE = "result.sina.binding.done";
	
	String RESULT_TCWEIBO_BINDING_DONE = "result.tcweibo.binding.done";
	
	String RESULT_IS_SINA_LOGIN = "result.sina.login";
	
	String RESULT_IS_TCWEIBO_LOGIN ="result.tcweibo.login";

	String EXTRA_POI_AROUND = "extra.poi.around";

}
