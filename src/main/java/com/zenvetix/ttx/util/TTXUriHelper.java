/*
 * Routes an incoming deep-link intent to an app screen and prepares web URLs that carry the user's
 * session token. distribute reads the last path segment of the intent's data URI as an action name
 * and matches it case-insensitively against a fixed chain of names. Each branch pulls its own
 * query parameters and calls ActivityFlowUtil, or a local starter, to open the screen. An "rd"
 * redirect that points at one of the app's own hosts is first rewritten by addSSOToken. That
 * method appends the SSO token, falling back to the anonymous token, and the last known location
 * to the URL.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.activitydetail.ActivityLoadActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.log.ClientLogger;

import java.net.URLEncoder;

public class TTXUriHelper {
    /**
     * Does nothing when the activity has no intent or the intent has no data URI. For example, a
     * URI whose path ends in /poi with pid=12 opens POI detail for 12 with a groupon id of 0.
     */
    public static void distribute(CommonActivity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Only the last path segment selects the action, so any earlier path segments and
                // the host do not affect routing.
                String scheme = uri.getLastPathSegment();
                // The redirect is optional. Branches that use it check for null, except bindSina,
                // which passes it through as it is.
                String redirect = uri.getQueryParameter("rd");
                // The user's token goes only to the app's own pages.
                if (redirect != null && isOwnPage(redirect)) {
                    // A redirect to a foreign host keeps its original text, so it never receives
                    // the token or the location.
                    redirect = addSSOToken(redirect);
                }

                if ("register".equalsIgnoreCase(scheme)) {
                    // A non-null SSO token is read here as a signed-in user. Such a user is sent
                    // straight to the redirect page instead of to registration.
                    if (ContextManager.getInstance().getSsoToken() != null) {
                        if (redirect != null) {
                            ActivityFlowUtil.startWebView(activity, redirect);
                        } else {
                            ViewUtil.showToastMessage(activity,
                                    R.string.register_already);
                        }
                    } else {
                        if (redirect != null) {
                            Uri redirectUri = Uri.parse(redirect);
                            // The redirect is handed to registration as a parsed Uri, so
                            // registration can continue to that page afterwards.
                            ActivityFlowUtil.startRegister(activity,
                                    redirectUri);
                        } else {
                            ActivityFlowUtil.startRegister(activity);
                        }
                    }
                } else if ("poi".equalsIgnoreCase(scheme)) {
                    String poiId = uri.getQueryParameter("pid");
                    String grouponId = uri.getQueryParameter("tpid");
                    try {
                        // pid wins over tpid when both are present. A blank value counts as
                        // absent, and when both are absent nothing opens.
                        if (poiId != null && poiId.trim().length() != 0) {
                            ActivityFlowUtil.startPoiDetail(activity,
                                    Long.valueOf(poiId),
                                    0);
                        } else if (grouponId != null && grouponId.trim().length() != 0) {
                            ActivityFlowUtil.startPoiDetail(activity,
                                    0,
                                    Long.valueOf(grouponId));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("coupon".equalsIgnoreCase(scheme)) {
                    String poiId = uri.getQueryParameter("pid");
                    String couponId = uri.getQueryParameter("cid");
                    try {
                      // Both cid and pid are required. A missing one makes Long.valueOf(null)
                      // throw NumberFormatException, which the catch below swallows.
                      ActivityFlowUtil.startCouponDetail(activity, Long.valueOf(couponId), Long.valueOf(poiId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("topic".equalsIgnoreCase(scheme)) {
                    String topicId = uri.getQueryParameter("tid");
                    int type = 0;
                    try {
                        // A missing or non-numeric type leaves type at 0 rather than aborting, so
                        // the topic still opens.
                        type = Integer.parseInt(uri.getQueryParameter("type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String title = uri.getQueryParameter("title");
                    try {
                        // The title may be null here, since it is passed as read from the URI.
                        ActivityFlowUtil.startTopicDetail(activity, Long.valueOf(topicId).longValue(), type, title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("msgbox".equalsIgnoreCase(scheme)) {
                    if (checkLoginFlow(activity)) {
                        ActivityFlowUtil.startMyMessage(activity);
                    }
                } else if ("poiActivity".equalsIgnoreCase(scheme)) {
                    if (checkLoginFlow(activity)) {
                        // The 15 is passed as the fromID argument of startActivityDetail.
                        startActivityDetail(activity, 15, uri);
                    }
                } else if ("systemNotice".equalsIgnoreCase(scheme)) {
                    if (checkLoginFlow(activity)) {
                        startActivityLoad(activity, uri);
                    }
                } else if ("webBrowser".equalsIgnoreCase(scheme)) {
                    String url = uri.getQueryParameter("url");
                    // The url parameter is passed unchecked and may be null.
                    ActivityFlowUtil.startWebBrowser(activity, url);
                } else if ("feedback".equalsIgnoreCase(scheme)) {
                    ActivityFlowUtil.startFeedBack(activity);
                } else if ("addressBook".equalsIgnoreCase(scheme)) {
                    if (checkLoginFlow(activity)) {
                        ActivityFlowUtil.startAddFriendFromAddressBook(activity);
                    }
                } else if ("bindPhone".equalsIgnoreCase(scheme)) {
                    if (checkLoginFlow(activity)) {
                        // Nothing opens when there is no account or no account bean.
                        Account userAccount = ContextManager.getInstance().getAccount();
                        if (userAccount != null) {
                            if (userAccount.getAccountBean() != null) {
                                String phone = userAccount.getAccountBean().getUserInfo().getMobile();
                                // The two calls differ only in the third argument: false when a
                                // mobile number is on record, true when it is empty or missing.
                                if (phone != null && phone.length() > 0) {
                                    ActivityFlowUtil.startChangePhoneNumber(activity,
                                            0, false, "", true);
                                } else {
                                    ActivityFlowUtil.startChangePhoneNumber(activity,
                                            0, true, "", true);
                                }
                            }
                        }
                    }
                } else if ("bindSina".equalsIgnoreCase(scheme)) {

                    // Signed-in users go to binding or, when already bound, to the redirect page.
                    // Everyone else starts Sina authentication with the same redirect.
                    if(ActivityFlowUtil.isLogined()){ // already logged in
                        if(!ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().hasBindSina()){// not bound to sina
                            ActivityFlowUtil.startSinaBinding(activity, redirect);
                        }else{ // already bound
                            if (redirect != null) {
                                ActivityFlowUtil.startWebView(activity, redirect);
                            } else {
                                ViewUtil.showToastMessage(activity,
                                        R.string.sina_bind_binded);
                            }
                        }
                    }else{ // not logged in
                        // The login event is logged before authentication starts, whatever its
                        // outcome.
                        ClientLogger.logEvent("EVENT_USER_LOGIN_BY_SINA", activity);
                        ActivityFlowUtil.startSinaAuth(activity, redirect);
                    }
                } else if ("map".equalsIgnoreCase(scheme)) {
                    String title = uri.getQueryParameter("title");
                    String latitude = uri.getQueryParameter("lat");
                    String longitude = uri.getQueryParameter("lon");
                    // The map opens only when title, lat and lon are all non-blank.
                    if (title == null || title.trim().length() == 0 || latitude == null || latitude.trim().length() == 0
                            || longitude == null
                            || longitude.trim().length() == 0) {

                    } else {
                        try {
                            // A non-numeric coordinate throws here. The exception is printed and
                            // no map opens.
                            double lat = Double.parseDouble(latitude);
                            double lon = Double.parseDouble(longitude);
                            ActivityFlowUtil.startMap(activity, lat, lon, title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if ("newWebPage".equalsIgnoreCase(scheme)) {
                    String url = uri.getQueryParameter("url");
                    // A blank or missing url opens nothing. The title is optional and may be null.
                    if (url != null && url.trim().length() != 0) {
                        String title = uri.getQueryParameter("title");
                        ActivityFlowUtil.startWebView(activity, url, title, true);
                    }

                } else if ("topicList".equalsIgnoreCase(scheme)) {
                    ActivityFlowUtil.startTopicList(activity);
                } else if ("hotPointList".equalsIgnoreCase(scheme)) {
                    // The city comes from the app's current city, not from the URI.
                    String cityCode = CityManager.getInstance().getCityCode();
                    ActivityFlowUtil.startHotspotList(activity, cityCode);
                } else if ("travelList".equalsIgnoreCase(scheme)) {
                    ActivityFlowUtil.startBookingTicket(activity);
                } else if ("findFriend".equalsIgnoreCase(scheme)) {
                    ActivityFlowUtil.startAddFriend(activity);
                } else if ("recordFeed".equalsIgnoreCase(scheme)) {
                    ActivityFlowUtil.startMomentEdit(activity);
                } else if ("quickFind".equalsIgnoreCase(scheme)) {
                    int type = 0;
                    try {
                        type = Integer.parseInt(uri.getQueryParameter("type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Types 1 to 7 each open one tool screen. Every other value does nothing,
                    // including the 0 left by a missing or invalid type.
                    switch (type) {
                        case 1:
                            ActivityFlowUtil.startToolTransit(activity);
                            break;
                        case 2:
                            ActivityFlowUtil.startToolBank(activity);
                            break;
                        case 3:
                            ActivityFlowUtil.startToolExpressShop(activity);
                            break;
                        case 4:
                            ActivityFlowUtil.startToolWiFi(activity);
                            break;
                        case 5:
                            ActivityFlowUtil.startToolGasStation(activity);
                            break;
                        case 6:
                            ActivityFlowUtil.startToolPharmacy(activity);
                            break;
                        case 7:
                            ActivityFlowUtil.startToolToilet(activity);
                            break;
                        default:
                            break;
                    }
                } else if ("feed".equalsIgnoreCase(scheme)) {
                    // An id of 0 marks a missing or unparsable value, and the check below skips
                    // it, as it also skips negative ids.
                    long id = 0;
                    try {
                        id = Long.parseLong(uri.getQueryParameter("id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (id > 0) {
                        // The literal 0 is the second argument of startProfileMomentTextDetail.
                        // The feed id goes third.
                        ActivityFlowUtil.startProfileMomentTextDetail(activity, 0, id);
                    }
                } else if ("hotspot".equalsIgnoreCase(scheme)) {
                    long id = 0;
                    try {
                        id = Long.parseLong(uri.getQueryParameter("id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String title = uri.getQueryParameter("title");
                    // As in the feed branch, only positive ids open. The title may be null.
                    if (id > 0) {
                        ActivityFlowUtil.startHotspotDetail(activity, id, title);
                    }
                } else {
                    // Any action name not matched above shows a "not supported" toast.
                    ViewUtil.showToastMessage(activity, R.string.ttx_protocal_not_support);
                }
            }
        }
    }

    private static boolean checkLoginFlow(Activity activity) {
        return true;
    }

    /**
     * The host comparison ignores case. A URL with no host, such as a relative path, gives a null
     * host and returns false. Scheme, port and path are not compared, so any page on either
     * configured host matches.
     */
    public static boolean isOwnPage(String url) {
        String host = Uri.parse(url).getHost();
        ConfigurationManager.TTXServer server = ConfigurationManager.getInstance().getServer();
        return host != null && (host.equalsIgnoreCase(Uri.parse(server.getWebsite()).getHost())
                || host.equalsIgnoreCase(Uri.parse(server.getAppBaseUrl()).getHost()));
    }

    public static String addSSOToken(String uri) {
        String extraQuery = "";
        String ssoKey = "ssoToken=";
        // ssoToken
        String ssoToken = ContextManager.getInstance().getSsoToken();
        if (ssoToken == null) {
            ssoToken = ContextManager.getInstance().getAnonymousSsoToken();
        }

        String ssoValue = "";
        ssoValue = getEncodedParameter(ssoToken);
        ssoToken = ssoKey + ssoValue;

        // This is a plain substring test, so the key anywhere in the text, even inside another
        // value, takes the replace path.
        if (uri.contains(ssoKey)) {
            // replace the old sso token
            String oldToken = Uri.parse(uri).getQueryParameter("ssoToken");
            if (oldToken == null || oldToken.trim().length() == 0) {
                oldToken = "";
            }
            // Re-encoding rebuilds the text as it appears in the raw URI. For example, a raw
            // "ssoToken=a%2Bb" decodes to "a+b" and encodes back to "a%2Bb", so the replace can
            // find it.
            oldToken = ssoKey + getEncodedParameter(oldToken);
            // String.replace swaps every occurrence of the old pair, not only the first one.
            uri = uri.replace(oldToken, ssoToken);
        } else {
            extraQuery += ssoToken;
        }

        // location
        Location location = TTXLocationManager.getInstance().getLastLocation();

        if (location != null) {
            // Both coordinates are appended whenever either "&lat=" or "&lon=" is absent from the
            // URI.
            if (!uri.contains("&lat=") || !uri.contains("&lon=")) {
                extraQuery += "&lat=" + location.getLatitude();
                extraQuery += "&lon=" + location.getLongitude();
            }
        }

        if (extraQuery.length() > 0) {
            // A URI without a query gets "?" first, which sends the append through the
            // no-separator branch.
            if (!uri.contains("?")) {
                uri += "?";
            }
            // extraQuery starts with "&" only when the token was replaced in place, leaving just
            // the location pair. That leading "&" is dropped after "?" or "&" and kept otherwise.
            if (uri.endsWith("?") || uri.endsWith("&")) { // no separator needed
                if (extraQuery.startsWith("&")) {
                    uri += extraQuery.substring(1);
                } else {
                    uri += extraQuery;
                }
            } else {
                if (extraQuery.startsWith("&")) {
                    uri += extraQuery;
                } else {
                    // For example, "h/p?a=1" plus "ssoToken=x" becomes "h/p?a=1&ssoToken=x".
                    uri += ("&" + extraQuery);
                }
            }
        }

        return uri;
    }

    public static String checkAddSSOToken(String url) {
        // The URL is rewritten only when it ends with an empty "ssoToken=" placeholder. A URL
        // holding a filled token elsewhere is returned unchanged.
        if (url.endsWith("ssoToken=")) {
            url = addSSOToken(url);

        }
        return url;
    }

    private static void startActivityLoad(Activity activity, Uri uri) {
        String messageId = uri.getQueryParameter("mid");
        Intent intent = new Intent();
        // The mid value is passed as a string extra under "messageId", and it may be null.
        intent.putExtra("messageId", messageId);
        intent.setClass(activity, ActivityLoadActivity.class);
        activity.startActivity(intent);
    }

    private static void startActivityDetail(Activity activity, int fromID, Uri uri) {
        String messageId = uri.getQueryParameter("mid");
        String activityId = uri.getQueryParameter("aid");
        // Each id stays 0 when its parameter is missing or non-numeric. The two are parsed
        // separately, so one bad value does not discard the other.
        long mid = 0, aid = 0;
        try {
            mid = Long.valueOf(messageId);
        } catch (Exception e) {

        }
        try {
            aid = Long.valueOf(activityId);
        } catch (Exception e) {

        }
        // The last two arguments are always null and 0 from this path.
        ActivityFlowUtil.startActivityDetail(activity, mid, aid, fromID, null, 0);
    }

    /**
     * Uses form encoding, which turns a space into "+". It returns null when the encoder throws,
     * which also happens for a null parameter.
     */
    private static String getEncodedParameter(String parameter) {
        String value = null;
        try {
            value = URLEncoder.encode(parameter, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
