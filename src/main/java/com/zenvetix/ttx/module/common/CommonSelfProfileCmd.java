/*
 * Fetches the signed-in user's own profile after login and, once it arrives, turns the given
 * AccountBean into the app's current account and loads that user's data. The request runs through
 * NetworkTask, and all follow-up work happens in its listener. On success, the profile is put into
 * the bean, which is wrapped in an Account, set on ContextManager and stored. Only then are the
 * per-user managers initialised, because CouponManager picks its file from the account held by
 * ContextManager. A login notification is then posted and the activity is closed with RESULT_OK.
 * If no user info comes back, the loading view is hidden and a network error is shown, leaving the
 * activity open.
 */
package com.zenvetix.ttx.module.common;

import android.app.Activity;

import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UserSelfProfileRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.store.message.SqlLiteMessageStorage;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.messenger.store.IChatMessageStorage;

/**
 * 获取用户个人信息命令
 */
public class CommonSelfProfileCmd {

    /**
     * The class is a holder for the static execute method, so it is never instantiated.
     */
    private CommonSelfProfileCmd() {
    }

    /**
     * Shows the loading view at once; every branch of the listener dismisses it again.
     */
    public static void execute(final CommonActivity activity, final AccountBean accountBean) {
        activity.showLoading();
        UserSelfProfileRequest request = new UserSelfProfileRequest();
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                final UserSelfProfileResponse profileResp = new UserSelfProfileResponse(response);
                final UserInfoBean userInfobean = profileResp.getUserInfo();
                if (userInfobean != null) {
                    // Marks the fetched profile with user type 1 before it is attached to the
                    // account.
                    userInfobean.setUserType(1);
                    // Mirrors whether the profile has Sina bound into the preference, so a
                    // previous user's setting is overwritten on every login.
                    if (userInfobean.hasBindSina()) {
                        SharePreferenceUtil.resetSinaShareStatus(activity, true);
                    } else {
                        SharePreferenceUtil.resetSinaShareStatus(activity, false);
                    }
                    accountBean.setUserInfo(userInfobean);

                    // The account is built only after the bean carries the user info, so the
                    // stored account includes the profile.
                    Account account = new Account(accountBean);
                    ContextManager.getInstance().setAccount(account);
                    ContextManager.getInstance().store();

                    // Must follow setAccount: CouponManager.init calls getKey, which reads the
                    // user id from ContextManager's account to name the coupon file.
                    CouponManager.getInstance().init(
                            activity.getApplicationContext());
                    CategoryManager.getInstance().loadPoiCategoryIndex();

                    FavPoiManager.getInstance().init();
                    FavPoiManager.getInstance().queryAllFavPois(null);

                    FavCouponManager.getInstance().init();
                    FavCouponManager.getInstance().queryAllFavCoupons(null);

                    FriendManager.getInstance().loadRecentFriend();

                    // Read after setAccount, so the id is the user just fetched and each user gets
                    // a separate chat message store at a path derived from that id.
                    final long currentUserId = ContextManager.getInstance().getCurrentUserId();
                    final String msgStoragePath = FriendManager.getChartMessageStoragePath(currentUserId);
                    final IChatMessageStorage charMessageStore = SqlLiteMessageStorage.findOrCreateStorage(msgStoragePath);
                    FriendManager.getInstance().initMessageStorage(currentUserId, charMessageStore);

                    AddrBookManager.getInstance().load();

                    RecentBrowseManager.getInstance().loadRecentBrowseData(activity.getApplicationContext());
                    TTXMomentsManager.getInstance().getMomentsCache();

                    TNMessageCenter.defaultMessageCenter().postNotification(
                            "ttx.notification.login",
                            Long.valueOf(userInfobean.getUserId()));

                    // Loading is dismissed before finish so the view is not left attached to a
                    // closing activity.
                    activity.dismissLoading();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();

                } else {
                    // Reached whenever the response yields no user info, whatever the cause; the
                    // account is left unchanged.
                    activity.dismissLoading();
                    ViewUtil.showNetworkErrorMessage(activity);
                }
            }
        });
    }
}
