/*
 * Maps short keys to fully qualified activity class names, grouped by feature, so that screens can
 * be launched from a class-name string instead of a class reference. Nothing here checks that a
 * string matches an existing class: a renamed or moved activity still compiles and fails only when
 * something tries to start it. Most fields are non-final, so they are not compile-time constants,
 * cannot serve as switch case labels, and an assignment anywhere changes the target of every later
 * launch by that key.
 */
package com.zenvetix.ttx.app;

/**
 * This static class define activity class name that can be started by Intent
 */
public abstract class ActivityNames {
	/**
	 * The private constructor and the abstract modifier together mean the class is never
	 * instantiated and is used only through its static fields.
	 */
	private ActivityNames() {
	}

	// -------------------------Base
	public static String HOME = "com.zenvetix.ttx.module.home.HomeActivity";
	/**
	 * GLOBAL is the one name whose class lives in the app package itself rather than under a
	 * module package.
	 */
	public static String GLOBAL = "com.zenvetix.ttx.app.GlobalActivity";

	// --------------------------flow
	public static String INTRODUCE = "com.zenvetix.ttx.module.introduce.IntroduceActivity";
	public static String ENTRY = "com.zenvetix.ttx.module.entry.EntryActivity";
	public static String LOGIN = "com.zenvetix.ttx.module.login.LoginActivity";
	public static String LOGIN_WAYS = "com.zenvetix.ttx.module.login.LoginWaysActivity";
	/**
	 * UPDATE_PASSWORD sits under the login package and names a different class from
	 * CHANGE_PASSWORD in the profile-editing package, so the two keys open different screens.
	 */
	public static String UPDATE_PASSWORD = "com.zenvetix.ttx.module.login.updatePassword.UpdatePasswordActivity";
	
	// --------------------register
	public static String NEW_REGISTER_EMAIL = "com.zenvetix.ttx.module.register.email.NewEmailActivity";
	/**
	 * NEW_SELECT_REGISTER_TYPE and NEW_REGISTER_TYPE both point at the register package root,
	 * while the email, phone, gender and verify steps each live in their own subpackage.
	 */
	public static String NEW_SELECT_REGISTER_TYPE = "com.zenvetix.ttx.module.register.SelectRegisterTypeActivity";
	public static String NEW_REGISTER_TYPE = "com.zenvetix.ttx.module.register.NewRegisterActivity";
	public static String NEW_REGISTER_PHONE = "com.zenvetix.ttx.module.register.phone.NewPhoneRegisterActivity";
	public static String PHONE_REGISTER_VERIFY = "com.zenvetix.ttx.module.register.phone.PhoneRegisterVerifyActivity";
	public static String NEW_REGISTER_GENDER = "com.zenvetix.ttx.module.register.gender.NewGenderActivity";
	public static String NEW_REGISTER_VERIFY = "com.zenvetix.ttx.module.register.verify.NewVerifyRegisterActivity";
	public static String NEW_CHANGE_VERIFY_EMAIL = "com.zenvetix.ttx.module.register.verify.ChangeVerifyEmailActivity";
	public static String TTX_PROTOCOL = "com.zenvetix.ttx.module.register.protocol.TTXProtocolActivity";
	
	// ----------------------Home
	public static String SEARCH = "com.zenvetix.ttx.module.poi.search.SearchActivity";
	/**
	 * CATEGROY appears in the key, the subpackage and the class name alike; the string must keep
	 * whatever spelling the class itself uses.
	 */
	public static String SEARCH_CATEGROY = "com.zenvetix.ttx.module.poi.search.categroy.SearchCategroyActivity";
	public static String SURROUNDING = "com.zenvetix.ttx.module.surrounding.SurroundingActivity";
	public static String CITY = "com.zenvetix.ttx.module.city.CityActivity";
	// ----------------------------Friend
	public static String FRIEND_LIST = "com.zenvetix.ttx.module.im.friend.FriendListActivity";
	public static String FRIEND_MANAGER = "com.zenvetix.ttx.module.friends.manage.FriendManageActivity";
	public static String UPDATE_ALIAS = "com.zenvetix.ttx.module.friends.alias.UpdateAliasActivity";
	/**
	 * FEEDBACK is listed in the Friend group but names a class from the tools package, as do
	 * ABOUT, TOOL and BANK.
	 */
	public static String FEEDBACK = "com.zenvetix.ttx.module.tools.FeedBackActivity";
	// --------------------------Setting
	public static String CHANGE_ICON = "com.zenvetix.ttx.module.editprofile.ChangeIconActivity";
	public static String SETTING_ICON_FINISHED = "com.zenvetix.ttx.module.editprofile.SettingIconFinishedActivity";
	public static String EDIT_PROFILE = "com.zenvetix.ttx.module.editprofile.EditProfileActivity";
	public static String CHANGE_NICKNAME = "com.zenvetix.ttx.module.editprofile.ChangeNickNameActivity";
	public static String CHANGE_PASSWORD = "com.zenvetix.ttx.module.editprofile.ChangePasswordActivity";
	public static String CHANGE_EMAIL = "com.zenvetix.ttx.module.editprofile.ChangeEmailActivity";
	public static String CHANGE_GENDER = "com.zenvetix.ttx.module.editprofile.ChangeGenderActivity";
	public static String CHANGE_PHONE_NUMBER = "com.zenvetix.ttx.module.editprofile.ChangePhoneNumberActivity";
	public static String CHANGE_RESIDENCE = "com.zenvetix.ttx.module.editprofile.ChangeResidenceActivity";
	public static String ABOUT = "com.zenvetix.ttx.module.tools.AboutActivity";
	// -------------------------------------------------------------
	public static String QUICK_SEARCH = "com.zenvetix.ttx.module.quicksearch.QuickSearchActivity";
	public static String BARCODE = "com.zenvetix.ttx.module.poi.barcode.BarcodeActivity";

	// ------------------------POI
	public static String SEARCH_POI_RESULT = "com.zenvetix.ttx.module.poi.result.PoiResultActivity";
	public static String SEARCH_POI_DETAIL = "com.zenvetix.ttx.module.poi.detail.PoiDetailActivity";
	public static String POI_AROUND = "com.zenvetix.ttx.module.poi.around.PoiAroundActivity";
	public static String POI_RATING = "com.zenvetix.ttx.module.poi.rating.RatingActivity";

	// ----------------------------Friends
	public static String MATCH_PHONE_CONTACT_ENTRY = "com.zenvetix.ttx.module.friends.search.ViewSyncAddressBookActivity";
	public static String SYNC_CONTACT = "com.zenvetix.ttx.module.friends.search.SyncContactActivity";
	public static String CHECK_VERIFY_CODE = "com.zenvetix.ttx.module.friends.search.CheckVerifyCodeActivity";
	/**
	 * A matched number goes on to the matched contacts of the address book; a failed match goes
	 * back to the number entry to try again.
	 */
	public static String SYNC_PHONE_CONTACT_SUCCEED = "com.zenvetix.ttx.module.friends.search.ViewSyncAddressBookActivity";
	/**
	 * Holds the same string as SYNC_CONTACT at the top of this group, so both keys open the same
	 * class.
	 */
	public static String SYNC_PHONE_CONTACT_FAILED = "com.zenvetix.ttx.module.friends.search.SyncContactActivity";
	public static String VIEW_SYNC_ADDRESS_BOOK = "com.zenvetix.ttx.module.friends.search.ViewSyncAddressBookActivity";
	public static String INVITE_FROM_CONTACT = "com.zenvetix.ttx.module.friends.search.InviteFriendFromContactActivity";
	public static String MY_COUPON = "com.zenvetix.ttx.module.mycoupon.MyCouponActivity";

	// ----------------------Other
	public static String POI_FEED_GALLERY = "com.zenvetix.ttx.module.poi.gallery.GalleryActivity";
	public static String POI_FEED_GRID = "com.zenvetix.ttx.module.poi.gallery.GridImageActivity";
	public static String POI_REPORT = "com.zenvetix.ttx.module.poi.report.PoiReportActivity";

	/**
	 * MY_FAV_POI and FAV_COUPON each have their own package, while FAVORITE and USED_COUPON
	 * further down share the favorite package.
	 */
	public static String MY_FAV_POI = "com.zenvetix.ttx.module.favpoi.FavPoiActivity";
	public static String COUPON_DETAIL = "com.zenvetix.ttx.module.coupondetail.CouponDetailActivity";
	public static String BRAND_COUPON = "com.zenvetix.ttx.module.brandcoupon.BrandCouponActivity";
	public static String IMAGE_COUPON = "com.zenvetix.ttx.module.imagecoupon.ImageCouponActivity";
	public static String WEBVIEW = "com.zenvetix.ttx.module.webview.WebViewActivity";
	public static String ACTIVITY_DETAIL = "com.zenvetix.ttx.module.activitydetail.ActivityDetailActivity";
	public static String APP_UPGRADE = "com.zenvetix.ttx.module.upgrade.UpgradeActivity";
	// --------------------------------Tools
	public static final String TOOL = "com.zenvetix.ttx.module.tools.ToolsActivity";
	public static String TOOLS_POI = "com.zenvetix.ttx.module.tools.ToolsPoiActivity";
	public static String BOOKING_TICKET = "com.zenvetix.ttx.module.tools.BookingActivity";
	public static final String PREFERENCES_SETTING = "com.zenvetix.ttx.module.tools.AppPreferenceActivity";
	// Topic
	public static String TOPIC_LIST = "com.zenvetix.ttx.module.topic.TopicListActivity";
	public static String TOPIC_DETAIL = "com.zenvetix.ttx.module.topic.TopicDetailActivity";
	public static String TOPIC_POI_SELECTOR = "com.zenvetix.ttx.module.topic.TopicPoiSelectorActivity";

	public static String BANK = "com.zenvetix.ttx.module.tools.BankActivity";
	// Bind phone
	public static String BIND_PHONE = "com.zenvetix.ttx.module.editprofile.BindPhoneActivity";

	// Score
	public static String SCORE = "com.zenvetix.ttx.module.score.ScoreActivity";
	/**
	 * All score screens share one package; SCORE_RULES and SCORE_RULES_WAYS name separate classes.
	 */
	public static String SCORE_HELP = "com.zenvetix.ttx.module.score.ScoreHelpActivity";
	public static String SCORE_RULES = "com.zenvetix.ttx.module.score.ScoreRulesActivity";
	public static String SCORE_EXCHANGE = "com.zenvetix.ttx.module.score.ScoreExchangeActivity";
	public static String SCORE_EXCHANGE_DETAIL = "com.zenvetix.ttx.module.score.ScoreExchangeDetailActivity";
	public static String SCORE_RULES_WAYS = "com.zenvetix.ttx.module.score.ScoreRulesWaysActivity";
	public static String SCORE_POST = "com.zenvetix.ttx.module.score.ScorePostActivity";
	// Recent Browse
	public static String RECENT_BROWSE = "com.zenvetix.ttx.module.recentbrowse.RecentBrowseActivity";
	/**
	 * POI_SELECTOR and TOPIC_POI_SELECTOR name different classes in different packages, so the key
	 * chosen decides which selector opens.
	 */
	public static String POI_SELECTOR = "com.zenvetix.ttx.module.poi.selector.SelectorActivity";
	public static String MESSAGE = "com.zenvetix.ttx.module.message.MyMessageActivity";

	public static String FAV_COUPON = "com.zenvetix.ttx.module.favcoupon.FavCouponActivity";
	public static String FAVORITE = "com.zenvetix.ttx.module.favorite.FavoriteActivity";
	public static String USED_COUPON = "com.zenvetix.ttx.module.favorite.UsedCouponActivity";
	public static final String COLLECT_NEED = "com.zenvetix.ttx.module.tools.CollectUserNeedsActivity";
	public static final String COMMON_SETTING = "com.zenvetix.ttx.module.tools.CommonSettingActivity";
	/**
	 * FRIEND_RECOMMEND and FRIEND_ADD sit in the same search package as the contact-sync screens
	 * above.
	 */
	public static final String FRIEND_RECOMMEND = "com.zenvetix.ttx.module.friends.search.RecommendFriendActivity";
	public static final String FRIEND_ADD = "com.zenvetix.ttx.module.friends.search.AddFriendActivity";
}
