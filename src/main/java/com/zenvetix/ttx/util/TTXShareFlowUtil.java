/*
 * Offers a share chooser for four kinds of content (places, coupons, moments and hotspots) and
 * runs whichever channel the user picks. Each public startShare…Flow method shows a dialog listing
 * R.array.share_options. The click index routes to one of six paths: an in-app forward request, a
 * Weixin session or timeline share through the WXAPIHelper singleton, a Sina or Tencent weibo
 * forward that first checks the account binding, or an SMS composer filled with a formatted
 * message. Every pick is logged through ClientLogger before its action starts. The forward
 * requests at the end of the file are public and report their result with a toast or a network
 * error message.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXServerConfigManager;
import com.zenvetix.ttx.module.coupondetail.CouponDetailActivity;
import com.zenvetix.ttx.module.hotspot.detail.HotspotDetailActivity;
import com.zenvetix.ttx.module.imagecoupon.ImageCouponActivity;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXLocalMomentContent;
import com.zenvetix.ttx.module.moment.TTXLocalMomentImage;
import com.zenvetix.ttx.module.moment.detail.photo.PhotoMomentDetailActivity;
import com.zenvetix.ttx.module.poi.detail.PoiDetailActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CouponForwardRequest;
import com.zenvetix.ttx.network.protocal.CouponForwardResponse;
import com.zenvetix.ttx.network.protocal.FeedForwardRequest;
import com.zenvetix.ttx.network.protocal.FeedForwardResponse;
import com.zenvetix.ttx.network.protocal.PoiCommentRequest;
import com.zenvetix.ttx.network.protocal.PoiCommentResponse;
import com.zenvetix.ttx.network.protocal.PoiForwardRequest;
import com.zenvetix.ttx.network.protocal.PoiForwardResponse;
import com.zenvetix.ttx.network.protocal.TTXHotspotForwardRequest;
import com.zenvetix.ttx.network.protocal.TTXHotspotForwardResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Only static members and no instance state, so every flow gets its context from the activity
 * passed in. That activity is used for dialogs, string resources, intents and network callbacks.
 */
public class TTXShareFlowUtil {

    /**
     * The *_CLICK values are the operation labels logged for a chooser pick. SHARE_SYNC_* values
     * are channel names.
     */
    public final static String SHARE_BUTTON_CLICK = "share_button_click";
    public final static String SHARE_SINA_CLICK = "share_sina_click";
    public final static String SHARE_SMS_CLICK = "share_sms_click";
    /**
     * Among the sync names, "sina" and "qq" are sent to the server as the sync argument of forward
     * requests and logged as the share channel. The two weixin names appear only in the
     * share-success log events set on WXAPIHelper.
     */
    public final static String SHARE_SYNC_TTX = "ttx";
    public final static String SHARE_SYNC_SINA = "sina";
    public final static String SHARE_SYNC_TCWEIBO = "qq";
    public final static String SHARE_SYNC_SMS = "sms";
    public final static String SHARE_SYNC_WEIXIN_SESSION = "weixin_session";
    public final static String SHARE_SYNC_WEIXIN_TIMELINE = "weixin_timeline";
    public final static String SHARE_TCWEIBO_CLICK = "share_tcweibo_click";
    public final static String SHARE_TTX_CLICK = "share_ttx_click";
    public final static String SHARE_WEIXIN_SESSION_CLICK = "share_weixin_session_click";
    public final static String SHARE_WEIXIN_TIMELINE_CLICK = "share_weixin_timeline_click";

    /****************************************** share poi flow begin *********************************************************************/
    public static void startSharePoiFlow(CommonActivity commonActivity, Poi poi) {
        // Passes a remindUserId of 0, the same value the moment flow passes when the moment
        // belongs to the current user.
        startSharePoiFlow(commonActivity, poi, 0L);
    }

    /**
     * Does nothing for a null poi; otherwise shows the chooser and keeps remindUserId for the
     * forward request or bind intent that the chosen channel uses.
     */
    public static void startSharePoiFlow(final CommonActivity commonActivity, final Poi poi, final long remindUserId) {
        if (null != poi) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The log event and operation label depend on the calling screen; for any
                    // other activity type both stay null and are passed to logEvent as null.
                    String event = null;
                    String operate = null;
                    if (commonActivity instanceof PoiDetailActivity) {
                        event = "EVENT_POI_DETAIL_OPERATE";
                        operate = "poi_detail_operate";
                    } else if (commonActivity instanceof BasicMomentsActivity) {
                        event = "EVENT_MOMENT_OPERATE";
                        operate = "moment_operate";
                    }
                    // Copies into finals so the nested profile callback below can capture them.
                    final String logEvent = event;
                    final String logOperate = operate;
                    // The id is read when the item is clicked, not when the dialog is built, and
                    // getPoiBean() must not be null at that point.
                    final long poiId = poi.getPoiBean().getId();
                    // which is the index of the picked row in R.array.share_options: 0 in-app
                    // forward, 1 Weixin session, 2 Weixin timeline, 3 Sina, 4 Tencent weibo, 5
                    // SMS. Any other index does nothing, so the array order must match these
                    // cases.
                    switch (which) {
                    case 0:
                        // When the activity flags that a profile edit dialog should come first,
                        // logging and the forward request move into handleNextFlow, so they run
                        // only if that callback is invoked.
                        if (commonActivity.isAddEditProfileDialog) {
                            EditProfileFlowUtil.startEditNicknameAndSexFlow(commonActivity, R.string.edit_nickname_tip,
                                    new EditProfileFlowUtil.EditProfileFlowCallback() {

                                        public void handleNextFlow() {
                                            // Records that the nickname was filled in from a poi
                                            // share, then logs the share pick itself.
                                            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL",
                                                    commonActivity, "nickname_set_success_from",
                                                    "poi_share");
                                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                                    SHARE_TTX_CLICK, "poi_id",
                                                    String.valueOf(poiId));
                                            // A null sync makes this an in-app forward only, with
                                            // no third-party channel attached.
                                            startPoiForwardRequest(commonActivity, poiId, null, remindUserId);
                                        }
                                    });
                        } else {
                            // Without the profile step, the share is logged and forwarded at once
                            // with the same arguments as the deferred path.
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_TTX_CLICK, "poi_id",
                                    String.valueOf(poiId));
                            startPoiForwardRequest(commonActivity, poiId, null, remindUserId);
                        }
                        break;
                    case 1:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_WEIXIN_SESSION_CLICK, "poi_id",
                                String.valueOf(poiId));
                        // true selects a Weixin chat session and false the timeline. The same
                        // helper serves both rows 1 and 2.
                        startSharePoiViaWeixin(commonActivity, poi, true);
                        break;
                    case 2:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_WEIXIN_TIMELINE_CLICK, "poi_id",
                                String.valueOf(poiId));
                        startSharePoiViaWeixin(commonActivity, poi, false);
                        break;
                    case 3:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_SINA_CLICK, "poi_id",
                                String.valueOf(poiId));
                        // Sina and Tencent weibo shares need only the id and remind user, because
                        // they go through the server forward request or the bind screen.
                        startSharePoiViaSina(commonActivity, poiId, remindUserId);
                        break;
                    case 4:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_TCWEIBO_CLICK, "poi_id",
                                String.valueOf(poiId));
                        startSharePoiViaTCWeibo(commonActivity, poiId, remindUserId);
                        break;
                    case 5:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_SMS_CLICK, "poi_id",
                                String.valueOf(poiId));
                        // SMS needs the whole poi to fill the name and address into the message
                        // text.
                        startSharePoiViaSMS(commonActivity, poi);
                        break;
                    default:

                        break;
                    }
                }
            };

            // setItems dismisses the dialog on a pick and delivers the row index as which; the
            // icon and title are the only other settings.
            Dialog choiceDialog = new AlertDialog.Builder(commonActivity).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.share_poi_title).setItems(R.array.share_options, listener).create();
            choiceDialog.show();
        }
    }

    /****************************************** share poi flow end ***********************************************************************/

    /****************************************** share coupon flow begin *********************************************************************/
    public static void startShareCouponFlow(CommonActivity commonActivity, CouponInstBean couponInstBean) {
        // Same as the poi overload: 0 is passed as remindUserId.
        startShareCouponFlow(commonActivity, couponInstBean, 0L);
    }

    /**
     * The chooser appears only when both the coupon instance and its coupon JSON are present;
     * otherwise the call does nothing.
     */
    public static void startShareCouponFlow(final CommonActivity commonActivity, final CouponInstBean couponInstBean,
            final long remindUserId) {
        if (null != couponInstBean && null != couponInstBean.getCouponJson()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String event = null;
                    String operate = null;
                    // Coupon detail and image coupon screens log the same event and operation;
                    // moment screens log as a moment operation; any other screen logs null values.
                    if (commonActivity instanceof CouponDetailActivity) {
                        event = "EVENT_COUPON_DETAIL_OPERATE";
                        operate = "coupon_detail_operate";
                    } else if (commonActivity instanceof ImageCouponActivity) {
                        event = "EVENT_COUPON_DETAIL_OPERATE";
                        operate = "coupon_detail_operate";
                    } else if (commonActivity instanceof BasicMomentsActivity) {
                        event = "EVENT_MOMENT_OPERATE";
                        operate = "moment_operate";
                    }
                    final String logEvent = event;
                    final String logOperate = operate;
                    // The coupon bean was checked non-null before the dialog was shown.
                    // getPoiInfo() on the next line has no such check and must not be null when a
                    // row is clicked.
                    final CouponBean couponBean = couponInstBean.getCouponJson();
                    final long poiId = couponInstBean.getPoiInfo().getId();
                    final long couponId = couponBean.getId();
                    // Same row order as the poi flow. Every log line carries both poi_id and
                    // coupon_id so coupon shares can be grouped by place.
                    switch (which) {
                    case 0:
                        // The profile step defers logging and forwarding into handleNextFlow,
                        // tagged as coupon_share.
                        if (commonActivity.isAddEditProfileDialog) {
                            EditProfileFlowUtil.startEditNicknameAndSexFlow(commonActivity, R.string.edit_nickname_tip,
                                    new EditProfileFlowUtil.EditProfileFlowCallback() {

                                        public void handleNextFlow() {
                                            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL",
                                                    commonActivity, "nickname_set_success_from",
                                                    "coupon_share");
                                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                                    SHARE_TTX_CLICK, "poi_id",
                                                    String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                                            // Coupon forwards take both ids, because the server
                                            // request and the link URL identify a coupon by place
                                            // and coupon together.
                                            startCouponForwardRequest(commonActivity, couponId, poiId, null, remindUserId);
                                        }
                                    });
                        } else {
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_TTX_CLICK, "poi_id",
                                    String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                            startCouponForwardRequest(commonActivity, couponId, poiId, null, remindUserId);
                        }
                        break;
                    case 1:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_WEIXIN_SESSION_CLICK, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                        // Weixin sharing gets the full instance so it can pick a thumbnail and
                        // title from the coupon and its place.
                        startShareCouponViaWeixin(commonActivity, couponInstBean, true);
                        break;
                    case 2:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_WEIXIN_TIMELINE_CLICK, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                        startShareCouponViaWeixin(commonActivity, couponInstBean, false);
                        break;
                    case 3:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_SINA_CLICK, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                        // The argument order is couponId then poiId, matching
                        // startShareCouponViaSina's signature.
                        startShareCouponViaSina(commonActivity, couponId, poiId, remindUserId);
                        break;
                    case 4:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_TCWEIBO_CLICK, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                        startShareCouponViaTCWeibo(commonActivity, couponId, poiId, remindUserId);
                        break;
                    case 5:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_SMS_CLICK, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                        // SMS receives the full instance to build text from the title, the dynamic
                        // "content" property and the place name.
                        startShareCouponViaSMS(commonActivity, couponInstBean);
                        break;
                    default:

                        break;
                    }
                }
            };

            // Reuses the shared option array with a coupon-specific title.
            Dialog choiceDialog = new AlertDialog.Builder(commonActivity).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.share_coupon_title).setItems(R.array.share_options, listener).create();
            choiceDialog.show();
        }
    }

    /****************************************** share coupon flow end ***********************************************************************/

    /****************************************** share moment flow begin *********************************************************************/
    public static void startShareMomentFlow(final CommonActivity commonActivity, final LazyLoadingImageView imageView, Object moment) {
        // The moment is typed as Object and handled only as a FeedRecord or a TTXLocalMoment. A
        // null moment does nothing.
        if (null != moment) {
            long tempMomentId = 0;
            final long temp;
            // A server feed record may wrap a place, coupon or hotspot item; those are handed to
            // their own flow below and this method returns without showing its own dialog.
            if (moment instanceof FeedRecord) {
                FeedRecord feedRecord = (FeedRecord) moment;
                tempMomentId = feedRecord.getFeed().getFeedBean().getId();
                String momentType = feedRecord.getFeed().getFeedBean().getType();
                long remindUserId = feedRecord.getFeed().getFeedBean().getUserId();
                // The author is compared with the current user so that a share of one's own moment
                // passes remindUserId 0. For example, a moment by user 42 viewed by user 42 passes
                // 0, and viewed by user 7 passes 42.
                boolean isMyMoment = remindUserId == ContextManager.getInstance().getCurrentUserId();
                // Poi, coupon and hotspot moments are shared as the underlying item
                if ("2".equals(momentType)) {
                    Poi poi = feedRecord.getPoi();
                    startSharePoiFlow(commonActivity, poi, isMyMoment ? 0 : remindUserId);
                    return;
                } else if ("6".equals(momentType)) {
                    CouponInstBean couponInstBean = feedRecord.getCouponInst();
                    startShareCouponFlow(commonActivity, couponInstBean, isMyMoment ? 0 : remindUserId);
                    return;
                } else if ("10".equals(momentType)) {
                    HotspotBean hotspotBean = feedRecord.getHotspot();
                    startShareHotspotFlow(commonActivity, hotspotBean, isMyMoment ? 0 : remindUserId);
                    return;
                }
            } else if (moment instanceof TTXLocalMoment) {
                // A local moment supplies only its feed id; its other data is read later by the
                // channel helpers.
                tempMomentId = ((TTXLocalMoment) moment).getFeedId();
            }
            // An id of 0 or less ends the flow without a dialog. This includes any object that is
            // neither a FeedRecord nor a TTXLocalMoment, since tempMomentId stays 0 for it.
            if (tempMomentId > 0) {
                temp = tempMomentId;
            } else {
                return;
            }
            // Final copies of the moment and its id let the listener and the profile callback
            // capture them.
            final Object tempMoment = moment;

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String event = null;
                    String operate = null;
                    // Both moment screens log the same event and operation; any other caller logs
                    // null values.
                    if (commonActivity instanceof BasicMomentsActivity) {
                        event = "EVENT_MOMENT_OPERATE";
                        operate = "moment_operate";
                    } else if (commonActivity instanceof PhotoMomentDetailActivity) {
                        event = "EVENT_MOMENT_OPERATE";
                        operate = "moment_operate";
                    }
                    final String logEvent = event;
                    final String logOperate = operate;
                    // Same row order as the other flows; each log entry carries moment_id.
                    switch (which) {
                    case 0:
                        // The profile step defers logging and the in-app share into
                        // handleNextFlow, tagged as moment_share.
                        if (commonActivity.isAddEditProfileDialog) {
                            EditProfileFlowUtil.startEditNicknameAndSexFlow(commonActivity, R.string.edit_nickname_tip,
                                    new EditProfileFlowUtil.EditProfileFlowCallback() {

                                        public void handleNextFlow() {
                                            ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL",
                                                    commonActivity, "nickname_set_success_from",
                                                    "moment_share");
                                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                                    SHARE_TTX_CLICK, "moment_id",
                                                    String.valueOf(temp));
                                            // The in-app path re-posts the content as a new moment
                                            // instead of calling the moment forward request.
                                            startShareMomentViaTTX(commonActivity, tempMoment);
                                        }
                                    });
                        } else {
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_TTX_CLICK, "moment_id",
                                    String.valueOf(temp));
                            startShareMomentViaTTX(commonActivity, tempMoment);
                        }
                        break;
                    case 1:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_WEIXIN_SESSION_CLICK, "moment_id",
                                String.valueOf(temp));
                        // The image view is passed so that the Weixin thumbnail can reuse the
                        // picture already on screen.
                        startShareMomentViaWeixin(commonActivity, imageView, tempMoment, true);
                        break;
                    case 2:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_WEIXIN_TIMELINE_CLICK, "moment_id",
                                String.valueOf(temp));
                        startShareMomentViaWeixin(commonActivity, imageView, tempMoment, false);
                        break;
                    case 3:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_SINA_CLICK, "moment_id", String.valueOf(temp));
                        // Sina and Tencent weibo take only the id and pass no remind user, unlike
                        // the place, coupon and hotspot flows.
                        startShareMomentViaSina(commonActivity, temp);
                        break;
                    case 4:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_TCWEIBO_CLICK, "moment_id",
                                String.valueOf(temp));
                        startShareMomentViaTCWeibo(commonActivity, temp);
                        break;
                    case 5:
                        ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                SHARE_SMS_CLICK, "moment_id", String.valueOf(temp));
                        // SMS gets the whole object because its wording depends on the author,
                        // text, photos and place.
                        startShareMomentViaSMS(commonActivity, tempMoment);
                        break;
                    default:

                        break;
                    }
                }
            };

            // Reuses the shared option array with a moment title, so the row indices match the
            // switch above.
            Dialog choiceDialog = new AlertDialog.Builder(commonActivity).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.share_moment_title).setItems(R.array.share_options, listener).create();
            choiceDialog.show();
        }
    }

    /****************************************** share moment flow end ***********************************************************************/

    /****************************************** share hotspot flow begin ***********************************************************************/

    public static void startShareHotspotFlow(CommonActivity commonActivity, HotspotBean hotspotBean) {
        // The int 0 widens to a long remindUserId.
        startShareHotspotFlow(commonActivity, hotspotBean, 0);
    }

    /**
     * A null hotspot does nothing; otherwise the chooser is shown with the same six rows.
     */
    public static void startShareHotspotFlow(final CommonActivity commonActivity, final HotspotBean hotspotBean,
            final long remindUserId) {
        if (null != hotspotBean) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The event and operation follow the calling screen and stay null for screens
                    // not listed.
                    String event = null;
                    String operate = null;
                    if (commonActivity instanceof HotspotDetailActivity) {
                    	event = "EVENT_HOTSPOT_DETAIL_OPERATE";
                        operate = "poi_detail_operate";
                    } else if (commonActivity instanceof BasicMomentsActivity) {
                        event = "EVENT_MOMENT_OPERATE";
                        operate = "moment_operate";
                    }
                    final String logEvent = event;
                    final String logOperate = operate;
                    // The hotspot id is read when a row is clicked and used for every log line and
                    // request.
                    final long hotspotId = hotspotBean.getId();
                    switch (which) {
                        case 0:
                            // The profile step defers logging and the in-app forward into
                            // handleNextFlow, tagged as hotspot_share.
                            if (commonActivity.isAddEditProfileDialog) {
                                EditProfileFlowUtil.startEditNicknameAndSexFlow(commonActivity, R.string.edit_nickname_tip,
                                        new EditProfileFlowUtil.EditProfileFlowCallback() {
    
                                            public void handleNextFlow() {
                                                ClientLogger.logEvent("EVENT_FILL_PROFILE_DETAIL",
                                                        commonActivity, "nickname_set_success_from",
                                                        "hotspot_share");
                                                ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                                        SHARE_TTX_CLICK, "hotspot_id",
                                                        String.valueOf(hotspotId));
                                                // A null sync means an in-app forward only;
                                                // remindUserId is passed through unchanged.
                                                startHotspotForwardRequest(commonActivity, hotspotId, null, remindUserId);
                                            }
                                        });
                            } else {
                                ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                        SHARE_TTX_CLICK, "hotspot_id",
                                        String.valueOf(hotspotId));
                                startHotspotForwardRequest(commonActivity, hotspotId, null, remindUserId);
                            }
                            break;
                        case 1:
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_WEIXIN_SESSION_CLICK, "hotspot_id",
                                    String.valueOf(hotspotId));
                            // Weixin sharing gets the bean to read its cover photo and title.
                            startShareHotspotViaWeixin(commonActivity, hotspotBean, true);
                            break;
                        case 2:
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_WEIXIN_TIMELINE_CLICK, "hotspot_id",
                                    String.valueOf(hotspotId));
                            startShareHotspotViaWeixin(commonActivity, hotspotBean, false);
                            break;
                        case 3:
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_SINA_CLICK, "hotspot_id",
                                    String.valueOf(hotspotId));
                            // Sina and Tencent weibo forward by id after the binding check in
                            // their helpers.
                            startShareHotspotViaSina(commonActivity, hotspotId, remindUserId);
                            break;
                        case 4:
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_TCWEIBO_CLICK, "hotspot_id",
                                    String.valueOf(hotspotId));
                            startShareHotspotViaTCWeibo(commonActivity, hotspotId, remindUserId);
                            break;
                        case 5:
                            ClientLogger.logEvent(logEvent, commonActivity, logOperate,
                                    SHARE_SMS_CLICK, "hotspot_id",
                                    String.valueOf(hotspotId));
                            // SMS reads the title and id from the bean.
                            startShareHotspotViaSMS(commonActivity, hotspotBean);
                            break;
                        default:
        
                            break;
                        }
                    }
                };
    
                // Built and shown the same way as the other choosers, with a hotspot title.
                Dialog choiceDialog = new AlertDialog.Builder(commonActivity).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.share_hotspot_title).setItems(R.array.share_options, listener).create();
                choiceDialog.show(); 
        }
    }

    /****************************************** share hotspot flow end *************************************************************************/

    /****************************************** share poi begin *******************************************************************************/
    private static void startSharePoiViaWeixin(final Activity activity, final Poi poi, final boolean isSession) {
        // The thumbnail comes from the local image cache by photo id, reduced when larger than 114
        // pixels, or from the default thumb resource when there is no id or no cached file.
        Bitmap bitmap = findBitmapFromLocalCache(activity, poi.getPoiBean().getPhoto(), R.drawable.share_default_thumb_image);
        // The place name becomes the share title and its address the description.
        String title = poi.getPoiBean().getName();
        String description = poi.getPoiBean().getAddress();
        final long poiId = poi.getPoiBean().getId();
        // WXAPIHelper is a singleton with a single callback slot, so it is set right before each
        // share; the most recent share's callback is the one whose shareSuccess logs the channel.
        WXAPIHelper.getInstance().setWxApiCallback(new WXAPIHelper.IWXAPICallback() {

            public void shareSuccess() {
                ClientLogger.logEvent("EVENT_POI_SHARE", activity, "poi_id",
                        String.valueOf(poiId), "poi_share_channel",
                        isSession ? SHARE_SYNC_WEIXIN_SESSION : SHARE_SYNC_WEIXIN_TIMELINE);
            }
        });
        if (isSession) {
            // The activity is cast to CommonActivity, so this path works only when the caller
            // passes one; the chooser flows always do.
            WXAPIHelper.getInstance().startShareViaWeixinSession((CommonActivity) activity, createPoiLinkUrl(poiId), title, description,
                    BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        } else {
            WXAPIHelper.getInstance().startShareViaWeixinTimeline((CommonActivity) activity, createPoiLinkUrl(poiId), title, description,
                    BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        }
    }

    /**
     * The share goes straight to the server only when the account's user info reports a Sina
     * binding. Missing user info counts as unbound, while the account and account bean themselves
     * must not be null.
     */
    private static void startSharePoiViaSina(final Activity activity, final long poiId, final long remindUserId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindSina();
        if (hasBinded) {
            startPoiForwardRequest(activity, poiId, SHARE_SYNC_SINA, remindUserId);
        } else {
            // The positive slot holds the cancel label with an empty listener, and the negative
            // slot holds the ok label that opens the bind screen.
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.sina_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The bind intent carries the poi id and remind user id as extras to
                            // the activity that handles the Sina auth action.
                            Intent intent = createBindSinaIntent();
                            intent.putExtra("extra.share.poi.id", poiId);
                            intent.putExtra("extra.share.remind.user.id", remindUserId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /**
     * The same binding check as for Sina, using the Tencent weibo flag and "qq" as the sync
     * channel.
     */
    private static void startSharePoiViaTCWeibo(final Activity activity, final long poiId, final long remindUserId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindTCWeibo();
        if (hasBinded) {
            startPoiForwardRequest(activity, poiId, SHARE_SYNC_TCWEIBO, remindUserId);
        } else {
            // Button roles mirror the Sina dialog: the cancel-labelled positive button does
            // nothing, and the ok-labelled negative button opens Tencent weibo binding.
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.tencent_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The Tencent weibo bind intent gets the same poi and remind-user
                            // extras as the Sina one.
                            Intent intent = createBindTCWeiboIntent();
                            intent.putExtra("extra.share.poi.id", poiId);
                            intent.putExtra("extra.share.remind.user.id", remindUserId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /****************************************** share poi end ******************************************/

    /****************************************** share coupon begin **************************************/
    private static void startShareCouponViaWeixin(final Activity activity, final CouponInstBean couponInstBean, final boolean isSession) {
        // The coupon JSON was checked in the flow before this point; the place info is read as is.
        CouponBean couponBean = couponInstBean.getCouponJson();
        PoiBean poiBean = couponInstBean.getPoiInfo();
        // The thumbnail photo is chosen in order: the coupon's feed photo, then the place's feed
        // photo, then the coupon's photo id. Only null moves to the next choice, so an empty
        // string stops the chain, and findBitmapFromLocalCache then falls back to the default
        // coupon image.
        String couponImageId = couponBean.getFeedPhoto();
        if (couponImageId == null && poiBean != null) {
            couponImageId = poiBean.getFeedPhoto();
        }
        if (couponImageId == null) {
            couponImageId = couponBean.getPhotoId();
        }
        Bitmap bitmap = findBitmapFromLocalCache(activity, couponImageId, R.drawable.share_default_coupon_thumb_image);
        // The place name starts as "" so the description and timeline title have a value when no
        // place bean is present.
        String poiName = "";
        if (null != poiBean) {
            poiName = poiBean.getName();
        }
        // The description sent to Weixin is the place name, held under this name.
        String poiAddress = poiName;
        final long poiId = poiBean.getId();
        final long couponId = couponBean.getId();
        // Replaces the helper's single callback so a successful share logs both ids and the chosen
        // Weixin channel.
        WXAPIHelper.getInstance().setWxApiCallback(new WXAPIHelper.IWXAPICallback() {

            public void shareSuccess() {
                ClientLogger.logEvent("EVENT_COUPON_SHARE", activity, "poi_id",
                        String.valueOf(poiId), "coupon_id", String.valueOf(couponId),
                        "coupon_share_channel",
                        isSession ? SHARE_SYNC_WEIXIN_SESSION : SHARE_SYNC_WEIXIN_TIMELINE);
            }
        });
        if (isSession) {
            // A chat session uses the plain coupon title.
            String couponTitle = couponBean.getTitle();
            WXAPIHelper.getInstance().startShareViaWeixinSession((CommonActivity) activity, createCouponLinkUrl(poiId, couponId),
                    couponTitle, poiAddress, BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        } else {
            // The timeline title appends the place name in brackets. For example, title "Half
            // price" with place "Cafe" gives "Half price[Cafe]".
            String couponTitle = couponBean.getTitle() + "[" + poiName + "]";
            WXAPIHelper.getInstance().startShareViaWeixinTimeline((CommonActivity) activity, createCouponLinkUrl(poiId, couponId),
                    couponTitle, poiAddress, BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        }
    }

    /**
     * Binding check as for places. A bound account forwards with sync "sina"; otherwise the user
     * is offered the bind screen.
     */
    private static void startShareCouponViaSina(final Activity activity, final long couponId, final long poiId, final long remindUserId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindSina();
        if (hasBinded) {
            startCouponForwardRequest(activity, couponId, poiId, SHARE_SYNC_SINA, remindUserId);
        } else {
            // The cancel-labelled positive button does nothing; the ok-labelled negative button
            // starts Sina binding.
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.sina_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Besides poi and remind user, the coupon id is added so the bind
                            // screen receives the full coupon reference.
                            Intent intent = createBindSinaIntent();
                            intent.putExtra("extra.share.poi.id", poiId);
                            intent.putExtra("extra.share.coupon.id", couponId);
                            intent.putExtra("extra.share.remind.user.id", remindUserId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /**
     * The same as the Sina coupon path but checks the Tencent weibo binding and sends "qq".
     */
    private static void startShareCouponViaTCWeibo(final Activity activity, final long couponId, final long poiId, final long remindUserId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindTCWeibo();
        if (hasBinded) {
            startCouponForwardRequest(activity, couponId, poiId, SHARE_SYNC_TCWEIBO, remindUserId);
        } else {
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.tencent_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The Tencent weibo bind intent carries the same three extras as the
                            // Sina coupon intent.
                            Intent intent = createBindTCWeiboIntent();
                            intent.putExtra("extra.share.poi.id", poiId);
                            intent.putExtra("extra.share.coupon.id", couponId);
                            intent.putExtra("extra.share.remind.user.id", remindUserId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /****************************************** share coupon end ******************************************/

    /****************************************** share moment begin **************************************/
    private static void startShareMomentViaTTX(Activity activity, Object moment) {
        // Only a FeedRecord is handled; for a TTXLocalMoment nothing happens here beyond the log
        // entry the caller already wrote.
        if (moment instanceof FeedRecord) {
            FeedRecord feedRecord = (FeedRecord) moment;
            // A fresh local moment is assembled from the feed's text, photos and place, so the
            // share posts the content as a new moment of the current user.
            TTXLocalMoment momentBean = new TTXLocalMoment();
            TTXLocalMomentContent contentBean = new TTXLocalMomentContent();
            contentBean.setData(feedRecord.getFeed().getFeedBean().getContent());
            List<String> photoList = feedRecord.getFeed().getFeedBean().getPhotos();
            // A null photo list gives a size of 0, so the loop is skipped and an empty image list
            // is posted.
            final int photoSize = null == photoList ? 0 : photoList.size();
            ArrayList<TTXLocalMomentImage> imageList = new ArrayList<TTXLocalMomentImage>();
            for (int i = 0; i < photoSize; i++) {
                TTXLocalMomentImage imageBean = new TTXLocalMomentImage();
                imageBean.setImageId(photoList.get(i));
                // Every image gets the feed's single photo width and height, since the feed bean
                // exposes one pair for all its photos.
                imageBean.setWidth(feedRecord.getFeed().getFeedBean().getPhotoWidth());
                imageBean.setHeight(feedRecord.getFeed().getFeedBean().getPhotoHeight());
                imageList.add(imageBean);
            }
            // A feed without a place posts a moment with a null place.
            momentBean.setPoi(feedRecord.getPoi() == null ? null : feedRecord.getPoi().getPoiBean());
            momentBean.setContent(contentBean);
            momentBean.setImageList(imageList);
            final Activity fActivity = activity;
            PoiCommentRequest request = new PoiCommentRequest(momentBean, null, true);
            // The request runs through NetworkTask, and the listener decides the outcome from the
            // parsed response.
            NetworkTask.execute(request, new IActionListener() {
                public void actionFinished(HttpRequest req, HttpResponse response) {
                    PoiCommentResponse resp = new PoiCommentResponse(response);
                    PoiCommentBean poiCommentBean = resp.getPoiCommentBean();
                    // Success means the response parsed into a comment bean, not a status check as
                    // in the forward requests; anything else shows the network error message.
                    if (null != poiCommentBean) {
                        ViewUtil.showToastMsgWithImage(fActivity, R.string.share_succed, R.drawable.ok_icon, null);
                        // Posts the moments-update notification through the default message center
                        // so that observers registered for it can react to the new post.
                        TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.momentsUpdate", null);
                    } else {
                        ViewUtil.showNetworkErrorMessage(fActivity);
                    }
                }
            });
        }
    }

    private static void startShareMomentViaWeixin(final Activity activity, final LazyLoadingImageView imageView, final Object moment,
            final boolean isSession) {
        Bitmap bitmap = null;
        // The on-screen image is used only after it has finished loading successfully; otherwise
        // the default thumb resource below is used.
        if (null != imageView && imageView.isImageGot() && imageView.isImageGotSuccess()) {
            // The drawing cache is enabled only long enough to copy it; the copy is taken before
            // disabling, since disabling drops the cache bitmap.
            imageView.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
            imageView.setDrawingCacheEnabled(false);
        }
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_default_thumb_image);
        }
        // channel holds the author's nickname, which is formatted into the title through
        // share_moment_format.
        String channel = "";
        String description = null;
        long momentId = 0;
        if (moment instanceof FeedRecord) {
            FeedRecord feedRecord = (FeedRecord) moment;
            // For a server moment the nickname and text come from the feed; the text is trimmed
            // before use.
            channel = feedRecord.getFeed().getUserInfo().getUserInfoBean().getNickName();
            description = feedRecord.getFeed().getFeedBean().getContent().trim();
            momentId = feedRecord.getFeed().getFeedBean().getId();
        } else if (moment instanceof TTXLocalMoment) {
            TTXLocalMoment localMoment = (TTXLocalMoment) moment;
            // A local moment is treated as the current user's, so the nickname comes from the
            // logged-in account.
            channel = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getNickName();
            description = localMoment.getContent().getData().trim();
            momentId = localMoment.getFeedId();
        }
        String pattern = activity.getString(R.string.share_moment_format);
        String title = StringUtil.processPattern(pattern, channel);
        // Text longer than 150 characters is cut to its first 150 plus "...". For example, 200
        // characters become 153.
        if (description.length() > 150) {
            description = description.substring(0, 150) + "...";
        }
        // A final copy of the id lets the success callback log it.
        final long temp = momentId;
        WXAPIHelper.getInstance().setWxApiCallback(new WXAPIHelper.IWXAPICallback() {
            public void shareSuccess() {
                ClientLogger.logEvent("EVENT_MOMENT_SHARE", activity, "moment_id",
                        String.valueOf(temp), "moment_share_channel",
                        isSession ? SHARE_SYNC_WEIXIN_SESSION : SHARE_SYNC_WEIXIN_TIMELINE);
            }
        });
        // A chat session sends the formatted title plus the text as description.
        if (isSession) {
            WXAPIHelper.getInstance().startShareViaWeixinSession((CommonActivity) activity, createMomentLinkUrl(momentId), title,
                    description, BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        } else {
            // The timeline sends the text as its title and no description; empty text falls back
            // to the formatted title. For example, "" becomes the "share_moment_format" text with
            // the nickname filled in.
            description = description.length() <= 0 ? title : description;
            WXAPIHelper.getInstance().startShareViaWeixinTimeline((CommonActivity) activity, createMomentLinkUrl(momentId), description, null,
                    BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        }
    }

    /**
     * Binding check as elsewhere; a bound account forwards the moment with sync "sina" and no
     * remind user.
     */
    private static void startShareMomentViaSina(final Activity activity, final long momentId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindSina();
        if (hasBinded) {
            startMomentForwardRequest(activity, momentId, SHARE_SYNC_SINA);
        } else {
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.sina_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The moment bind intent carries only the feed id extra.
                            Intent intent = createBindSinaIntent();
                            intent.putExtra("extra.share.feed.id", momentId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /**
     * The Tencent weibo variant forwards with sync "qq" when bound.
     */
    private static void startShareMomentViaTCWeibo(final Activity activity, final long momentId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindTCWeibo();
        if (hasBinded) {
            startMomentForwardRequest(activity, momentId, SHARE_SYNC_TCWEIBO);
        } else {
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.tencent_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Same single feed-id extra as the Sina moment intent.
                            Intent intent = createBindTCWeiboIntent();
                            intent.putExtra("extra.share.feed.id", momentId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /****************************************** share moment end **************************************/
    
    /****************************************** share hotspot begin **************************************/
    private static void startShareHotspotViaWeixin(final Activity activity, HotspotBean hotspotBean, final boolean isSession) {
        // The hotspot's cover photo is the thumbnail, with the same cache, size limit and default
        // as for places.
        Bitmap bitmap = findBitmapFromLocalCache(activity, hotspotBean.getCoverPhoto(), R.drawable.share_default_thumb_image);
        String title = hotspotBean.getTitle();
        final long hotspotId = hotspotBean.getId();
        // Replaces the helper's callback so a successful share logs the hotspot id and channel.
        WXAPIHelper.getInstance().setWxApiCallback(new WXAPIHelper.IWXAPICallback() {

            public void shareSuccess() {
                ClientLogger.logEvent("EVENT_HOTSPOT_SHARE", activity, "hotspot_id",
                        String.valueOf(hotspotId), "hotspot_share_channel",
                        isSession ? SHARE_SYNC_WEIXIN_SESSION : SHARE_SYNC_WEIXIN_TIMELINE);
            }
        });
        if (isSession) {
        	// Hotspot shares send only a title with a null description, for both session and
        	// timeline.
        	WXAPIHelper.getInstance().startShareViaWeixinSession((CommonActivity) activity, createHotspotLinkUrl(hotspotId), title, null,
                    BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        } else {
        	WXAPIHelper.getInstance().startShareViaWeixinTimeline((CommonActivity) activity, createHotspotLinkUrl(hotspotId), title, null,
                    BitmapUtil.bitmapToBytesOfWeiXinThumb(bitmap));
        }
    }

    /**
     * Binding check as for places; a bound account forwards with sync "sina".
     */
    private static void startShareHotspotViaSina(final Activity activity, final long hotspotId, final long remindUserId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindSina();
        if (hasBinded) {
            startHotspotForwardRequest(activity, hotspotId, SHARE_SYNC_SINA, remindUserId);
        } else {
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.sina_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The hotspot bind intent carries the hotspot id and remind user id.
                            Intent intent = createBindSinaIntent();
                            intent.putExtra("extra.share.hotspot.id", hotspotId);
                            intent.putExtra("extra.share.remind.user.id", remindUserId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /**
     * The Tencent weibo variant of the hotspot share sends "qq" when bound.
     */
    private static void startShareHotspotViaTCWeibo(final Activity activity, final long hotspotId, final long remindUserId) {
        Account account = ContextManager.getInstance().getAccount();
        UserInfoBean userInfoBean = account.getAccountBean().getUserInfo();
        boolean hasBinded = userInfoBean != null && userInfoBean.hasBindTCWeibo();
        if (hasBinded) {
            startHotspotForwardRequest(activity, hotspotId, SHARE_SYNC_TCWEIBO, remindUserId);
        } else {
            AlertDialog alertDlg = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.tencent_bind_msg)
                    .setPositiveButton(R.string.third_party_bind_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(R.string.third_party_bind_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Same hotspot and remind-user extras as the Sina hotspot intent.
                            Intent intent = createBindTCWeiboIntent();
                            intent.putExtra("extra.share.hotspot.id", hotspotId);
                            intent.putExtra("extra.share.remind.user.id", remindUserId);
                            activity.startActivity(intent);
                        }
                    }).create();
            alertDlg.show();
        }
    }

    /****************************************** share hotspot end ****************************************/
    
    
    /****************************************** third party help begin **********************************/
    private static Intent createBindSinaIntent() {
        // An implicit intent identified only by its action, so it reaches whichever activity
        // declares that action. The binding flag tells it to run in binding mode, and the callers
        // add the share ids.
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.sinaauth");
        intent.putExtra("extra.sina.isBinding", true);
        return intent;
    }

    private static Intent createBindTCWeiboIntent() {
        // The Tencent weibo counterpart, with its own action and binding flag.
        Intent intent = new Intent();
        intent.setAction("com.fenvovel.ttx.action.tcweiboauth");
        intent.putExtra("extra.tcweibo.isBinding", true);
        return intent;
    }

    /****************************************** third party help end ***********************************/

    /****************************************** request area begin **************************************/
    public static void startPoiForwardRequest(final Activity activity, final long poiId, final String sync, final long remindUserId) {
        // Public so other screens can forward a place directly. sync is null for an in-app forward
        // or a channel name such as "sina" or "qq".
        PoiForwardRequest req = new PoiForwardRequest(poiId, sync, remindUserId);
        NetworkTask.execute(req, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // The response is parsed before the status check, so the score list is read from
                // it only on status 200.
                PoiForwardResponse resp = new PoiForwardResponse(response);
                // Only HTTP 200 counts as success; any other status shows the network error
                // message.
                if (response.getStatus() == 200) {
                    // The toast receives the response's score record list along with the success
                    // text.
                    ViewUtil.showToastMsgWithImage(activity, R.string.share_succed, R.drawable.ok_icon, resp.getScoreRecordList());
                    // The share channel is logged only when a sync channel was given, so in-app
                    // forwards log just the place id.
                    if (null == sync) {
                        ClientLogger.logEvent("EVENT_POI_SHARE", activity, "poi_id",
                                String.valueOf(poiId));
                    } else {
                        ClientLogger.logEvent("EVENT_POI_SHARE", activity, "poi_id",
                                String.valueOf(poiId), "poi_share_channel", sync);
                    }
                } else {
                    ViewUtil.showNetworkErrorMessage(activity);
                }
            }
        });
    }

    /**
     * Coupon forward: the server gets both coupon and place ids, the sync channel and the remind
     * user.
     */
    public static void startCouponForwardRequest(final Activity activity, final long couponId, final long poiId, final String sync,
            final long remindUserId) {
        CouponForwardRequest req = new CouponForwardRequest(couponId, poiId, sync,remindUserId);
        NetworkTask.execute(req, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
                CouponForwardResponse resp = new CouponForwardResponse(response);
                // On 200 the log entry is written before the toast, in contrast to the place and
                // moment forwards.
                if (response.getStatus() == 200) {
                    if (null == sync) {
                        ClientLogger.logEvent("EVENT_COUPON_SHARE", activity, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId));
                    } else {
                        ClientLogger.logEvent("EVENT_COUPON_SHARE", activity, "poi_id",
                                String.valueOf(poiId), "coupon_id", String.valueOf(couponId),
                                "coupon_share_channel", sync);
                    }
                    // A null score list still shows the success toast, with null in place of the
                    // list.
                    List<ScoreRecordBean> scoreList = resp.getScoreRecordList();
                    if (null != scoreList) {
                        ViewUtil.showToastMsgWithImage(activity, R.string.share_succed, R.drawable.ok_icon, scoreList);
                    } else {
                        ViewUtil.showToastMsgWithImage(activity, R.string.share_succed, R.drawable.ok_icon, null);
                    }
                } else {
                    // Non-200 responses show the generic network error.
                    ViewUtil.showNetworkErrorMessage(activity);
                }
            }

        });
    }

    /**
     * Moment forward: the two middle request arguments are null and no remind user is sent.
     */
    public static void startMomentForwardRequest(final Activity activity, final long momentId, final String sync) {
        FeedForwardRequest req = new FeedForwardRequest(momentId, null, null, sync);
        NetworkTask.execute(req, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
                FeedForwardResponse resp = new FeedForwardResponse(response);
                // Success handling matches the place forward: a toast with scores, then a log
                // entry that includes the channel only when sync is not null.
                if (response.getStatus() == 200) {
                    ViewUtil.showToastMsgWithImage(activity, R.string.share_succed, R.drawable.ok_icon, resp.getScoreRecordList());
                    if (null == sync) {
                        ClientLogger.logEvent("EVENT_MOMENT_SHARE", activity, "moment_id",
                                String.valueOf(momentId));
                    } else {
                        ClientLogger.logEvent("EVENT_MOMENT_SHARE", activity, "moment_id",
                                String.valueOf(momentId), "moment_share_channel", sync);
                    }
                } else {
                    ViewUtil.showNetworkErrorMessage(activity);
                }
            }
        });
    }
    
    /**
     * Hotspot forward, shaped like the place forward with a hotspot id.
     */
    public static void startHotspotForwardRequest(final Activity activity, final long hotspotId, final String sync, final long remindUserId) {
        TTXHotspotForwardRequest req = new TTXHotspotForwardRequest(hotspotId, sync, remindUserId);
        NetworkTask.execute(req, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
            	// The response is parsed up front; its score list is used only on status 200.
            	TTXHotspotForwardResponse resp = new TTXHotspotForwardResponse(response);
                if (response.getStatus() == 200) {
                    ViewUtil.showToastMsgWithImage(activity, R.string.share_succed, R.drawable.ok_icon, resp.getScoreRecordList());
                    // The channel is added to the log entry only for Sina and Tencent weibo
                    // forwards.
                    if (null == sync) {
                        ClientLogger.logEvent("EVENT_HOTSPOT_SHARE", activity, "hotspot_id",
                                String.valueOf(hotspotId));
                    } else {
                        ClientLogger.logEvent("EVENT_HOTSPOT_SHARE", activity, "hotspot_id",
                                String.valueOf(hotspotId), "hotspot_share_channel", sync);
                    }
                } else {
                    // Any non-200 status shows the network error.
                    ViewUtil.showNetworkErrorMessage(activity);
                }
            }
        });
    }

    /****************************************** request area end **************************************/

    /****************************************** sms area begin ****************************************/

    private static void startSharePoiViaSMS(final Activity activity, final Poi poi) {
        // The place SMS format is filled with the place name, address and place link, in that
        // order.
        String pattern = activity.getString(R.string.share_poi_sms_format);
        String smsContent = StringUtil.processPattern(pattern, poi.getPoiBean().getName(), poi.getPoiBean().getAddress(),
                createPoiLinkUrl(poi.getPoiBean().getId()));
        startSMSFlow(activity, smsContent);
    }

    /**
     * The SMS text comes from one of two formats, depending on whether the coupon has text
     * content.
     */
    private static void startShareCouponViaSMS(final Activity activity, final CouponInstBean couponInstBean) {
        String smsContent = "";
        CouponBean couponBean = couponInstBean.getCouponJson();
        // The place info is dereferenced for its id and name, so it must be present.
        PoiBean poiBean = couponInstBean.getPoiInfo();
        long poiId = poiBean.getId();
        long couponId = couponBean.getId();
        String couponContent = couponBean.getTitle();
        // A "content" entry in the coupon's dynamic properties is appended to the title with no
        // separator, and it must be a String or the cast fails. For example, "Half price" and " on
        // weekdays" give "Half price on weekdays".
        Map dynamicProp = couponBean.getDynamicProp();
        if (null != dynamicProp && dynamicProp.containsKey("content")) {
            couponContent = couponContent + (String) dynamicProp.get("content");
        }
        // Non-blank text uses the format with place name, text and link; blank text uses the
        // shorter format with only the place name and link.
        if (null != couponContent && couponContent.trim().length() > 0) {
            String pattern = activity.getString(R.string.share_coupon_sms_format);
            smsContent = StringUtil.processPattern(pattern, poiBean.getName(), couponContent, createCouponLinkUrl(poiId, couponId));
        } else {
            String pattern = activity.getString(R.string.share_coupon_no_content_sms_format);
            smsContent = StringUtil.processPattern(pattern, poiBean.getName(), createCouponLinkUrl(poiId, couponId));
        }
        // An empty string is never passed here, since one of the two formats is always filled.
        startSMSFlow(activity, smsContent);
    }

    /**
     * The SMS wording is chosen from twelve formats, using whose moment it is, whether it has a
     * place, photos and text.
     */
    private static void startShareMomentViaSMS(final Activity activity, final Object moment) {
        boolean isMyMoment = false;
        boolean isHasPoi = false;
        boolean isHasPhoto = false;
        String poiName = null;
        String momentName = null;
        String mesgContent = "";
        long momentId = 0;
        if (moment instanceof FeedRecord) {
            FeedRecord feedRecord = (FeedRecord) moment;
            // A server moment counts as the user's own when its author id equals the current user
            // id.
            long userId = feedRecord.getFeed().getUserInfo().getUserInfoBean().getUserId();
            if (userId == ContextManager.getInstance().getCurrentUserId()) {
                isMyMoment = true;
            } else {
                isMyMoment = false;
            }
            // A place counts only when both the Poi wrapper and its bean are present.
            if (null == feedRecord.getPoi() || null == feedRecord.getPoi().getPoiBean()) {
                isHasPoi = false;
            } else {
                isHasPoi = true;
            }
            // A null or empty photo list both mean no photos.
            List<String> photoList = feedRecord.getFeed().getFeedBean().getPhotos();
            if (null == photoList) {
                isHasPhoto = false;
            } else if (photoList.size() > 0) {
                isHasPhoto = true;
            } else {
                isHasPhoto = false;
            }
            poiName = isHasPoi ? feedRecord.getPoi().getPoiBean().getName() : null;
            momentName = feedRecord.getFeed().getFeedBean().getContent();
            momentId = feedRecord.getFeed().getFeedBean().getId();
        } else if (moment instanceof TTXLocalMoment) {
            TTXLocalMoment localMoment = (TTXLocalMoment) moment;
            // A local moment is always treated as the user's own.
            isMyMoment = true;
            if (null == localMoment.getPoi()) {
                isHasPoi = false;
            } else {
                isHasPoi = true;
            }
            // The local image list is read without a null check, so it must be set.
            if (localMoment.getImageList().size() > 0) {
                isHasPhoto = true;
            } else {
                isHasPhoto = false;
            }
            poiName = isHasPoi ? localMoment.getPoi().getName() : null;
            momentName = localMoment.getContent().getData();
            momentId = localMoment.getFeedId();
        }
        // Text is trimmed, then longer than 50 characters is cut to 50 plus "...", and empty text
        // becomes null. For example, 80 characters give 53, and "   " gives null.
        momentName = null == momentName ? null : momentName.trim();
        if (null != momentName) {
            if (momentName.length() > 50) {
                momentName = momentName.substring(0, 50) + "...";
            } else if (momentName.length() <= 0) {
                momentName = null;
            }
        }
        // Within each branch, text with photos is tried first, then text alone, then photos alone.
        // The "my" variant of each format is used for the user's own moments.
        if (isHasPoi) {
            if (isHasPhoto && null != momentName) {
                int resourceId = 0;
                if (isMyMoment) {
                    resourceId = R.string.share_my_moment_text_photo_poi_sms_format;
                } else {
                    resourceId = R.string.share_moment_text_photo_poi_sms_format;
                }
                String pattern = activity.getString(resourceId);
                // Example: an own moment at place "Cafe" with text "Great" and one photo uses
                // share_my_moment_text_photo_poi_sms_format with ("Cafe", "Great", link).
                mesgContent = StringUtil.processPattern(pattern, poiName, momentName, createMomentLinkUrl(momentId));
            } else if (null != momentName) {
                int resourceId = 0;
                if (isMyMoment) {
                    resourceId = R.string.share_my_moment_text_poi_sms_format;
                } else {
                    resourceId = R.string.share_moment_text_poi_sms_format;
                }
                String pattern = activity.getString(resourceId);
                // Text without photos uses the text-and-place format with the same three values.
                mesgContent = StringUtil.processPattern(pattern, poiName, momentName, createMomentLinkUrl(momentId));
            } else if (isHasPhoto) {
                int resourceId = 0;
                if (isMyMoment) {
                    resourceId = R.string.share_my_moment_photo_poi_sms_format;
                } else {
                    resourceId = R.string.share_moment_photo_poi_sms_format;
                }
                String pattern = activity.getString(resourceId);
                // Photos without text fill only the place name and link.
                mesgContent = StringUtil.processPattern(pattern, poiName, createMomentLinkUrl(momentId));
            }
        } else {
            // Without a place, the same three-way choice runs with formats that take no place
            // name.
            if (isHasPhoto && null != momentName) {
                int resourceId = 0;
                if (isMyMoment) {
                    resourceId = R.string.share_my_moment_text_photo_sms_format;
                } else {
                    resourceId = R.string.share_moment_text_photo_sms_format;
                }
                String pattern = activity.getString(resourceId);
                mesgContent = StringUtil.processPattern(pattern, momentName, createMomentLinkUrl(momentId));
            } else if (null != momentName) {
                int resourceId = 0;
                if (isMyMoment) {
                    resourceId = R.string.share_my_moment_text_sms_format;
                } else {
                    resourceId = R.string.share_moment_text_sms_format;
                }
                String pattern = activity.getString(resourceId);
                mesgContent = StringUtil.processPattern(pattern, momentName, createMomentLinkUrl(momentId));
            } else if (isHasPhoto) {
                int resourceId = 0;
                if (isMyMoment) {
                    resourceId = R.string.share_my_moment_photo_sms_format;
                } else {
                    resourceId = R.string.share_moment_photo_sms_format;
                }
                String pattern = activity.getString(resourceId);
                // The photo-only format without a place receives just the moment link.
                mesgContent = StringUtil.processPattern(pattern, createMomentLinkUrl(momentId));
            }
        }
        // A moment with neither text nor photos matches no case, so mesgContent stays "" and the
        // composer opens empty.
        startSMSFlow(activity, mesgContent);
    }
    
    /**
     * The hotspot SMS format is filled with the hotspot title and hotspot link.
     */
    private static void startShareHotspotViaSMS(final Activity activity, final HotspotBean hotspot) {
        String pattern = activity.getString(R.string.share_hotspot_sms_format);
        String smsContent = StringUtil.processPattern(pattern, hotspot.getTitle(), createHotspotLinkUrl(hotspot.getId()));
        startSMSFlow(activity, smsContent);
    }

    private static void startSMSFlow(Activity activity, String smsContent) {
        // A VIEW intent with the mms-sms MIME type and an sms_body extra opens a message composer
        // prefilled with the text.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", smsContent);
        intent.setType("vnd.android-dir/mms-sms");
        // REQUEST_CODE_SENDSMS is the request code under which the composer's result returns to the calling
        // activity.
        activity.startActivityForResult(intent, CommonActivityRequestCode.REQUEST_CODE_SENDSMS);
    }

    /****************************************** sms area end ******************************************/

    /****************************************** tool begin ********************************************/

    private static Bitmap findBitmapFromLocalCache(final Activity activity, String photoId, final int defaultImageId) {
        // Cache lookup is skipped for a null or blank photo id, which leads straight to the
        // default resource.
        Bitmap bitmap = null;
        if (null != photoId && photoId.trim().length() > 0) {
            bitmap = LocalImageFileHelper.loadBitmap(activity, photoId);
        }
        // A cached bitmap wider or taller than 114 pixels goes to ImageCrop with 114. For example,
        // 300×200 is reduced, while 100×80 is returned unchanged.
        if (null != bitmap) {
            // Shrink large images down to the share thumbnail size
            if (bitmap.getWidth() > 114 || bitmap.getHeight() > 114) {
                bitmap = BitmapUtil.ImageCrop(bitmap, 114);
            }
        } else {
            // A cache miss decodes the given default drawable, so the caller always receives a
            // thumbnail for the Weixin payload.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), defaultImageId);
        }
        return bitmap;
    }

    private static String createPoiLinkUrl(long poiId) {
        // The place link is the configured place URL with the id as a query parameter. For
        // example, id 15 gives "<poi url>?id=15".
        return TTXServerConfigManager.getPoiUrl() + "?id=" + poiId;
    }

    private static String createCouponLinkUrl(long poiId, long couponId) {
        // The coupon link carries both ids. For example, place 15 and coupon 30 give "<coupon
        // url>?pid=15&cid=30".
        return TTXServerConfigManager.getCouponUrl() + "?pid=" + poiId + "&cid=" + couponId;
    }

    private static String createMomentLinkUrl(long momentId) {
        // The moment link uses the configured feed URL with the moment id.
        return TTXServerConfigManager.getFeedUrl() + "?id=" + momentId;
    }
    
    private static String createHotspotLinkUrl(long hotspotId) {
        // The hotspot link uses the configured hotspot URL with the hotspot id.
        return TTXServerConfigManager.getHotspotUrl() + "?id=" + hotspotId;
    }
    /****************************************** tool end **********************************************/
}
