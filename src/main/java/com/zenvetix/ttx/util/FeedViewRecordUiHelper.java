/*
 * Binds feed data into an already inflated feed list row, using only static methods.
 * constructFeedViewDetail is the entry point: it reads the feed type, picks the POI (a coupon
 * instance's POI takes precedence), and either refreshes only the photo, counts and user parts, or
 * hides every section and reveals the ones that type needs. It delegates to the private helpers
 * for the user name and avatar, POI category icon and UGC photo, and to constructRecomment for the
 * topic and recommend area. The like button updates the local FeedListManager state first, then
 * sends a FeedLikeRequest and reconciles the count when the response arrives, posting view changes
 * through the owning Activity and refreshing the FeedListAdapter.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.FeedListAdapter;
import com.zenvetix.ttx.module.common.FeedListManager;
import com.zenvetix.ttx.module.common.FeedViewRecord;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedLikeRequest;
import com.zenvetix.ttx.network.protocal.FeedLikeResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.FeedLikeBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.StringTokenizer;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed from
 * outside; every member is static.
 */
public abstract class FeedViewRecordUiHelper {


    private FeedViewRecordUiHelper() {

    }

    /**
     * Fills the profile name and avatar of the row; a null userInfo leaves both views untouched,
     * so they keep whatever they showed before.
     */
    private static void constructUserInfo(View view, UserInfo userInfo) {

        if (userInfo != null) {
            TextView nameView = (TextView) view.findViewById(R.id.info_view_user_profile_name);

            // The viewer's own feeds show the localized "me" string instead of the author's alias,
            // comparing the current user id from ContextManager with the author's id.
            boolean isMe = ContextManager.getInstance().getCurrentUserId() == userInfo.getUserInfoBean().getUserId();
            if (isMe) {
                nameView.setText(view.getResources().getString(R.string.me));
            } else {
                nameView.setText(userInfo.getUserInfoBean().getAliasPreferred());
            }

            // The default avatar is set before the photo is handed to the lazy loader, so the row
            // has a placeholder image until the user's photo is loaded.
            LazyLoadingImageView avatar = (LazyLoadingImageView) view.findViewById(R.id.info_view_user_profile_icon);
            avatar.setImageResource(R.drawable.default_avatar_icon);
            String photo = userInfo.getUserInfoBean().getPhoto();
            avatar.setImage(LazyLoadingImageView.TYPE_USER_ICON, photo);
            avatar.register();
        }
    }

    /**
     * Shows the POI category icon when a POI exists and hides it (GONE, taking no space) when
     * there is none.
     */
    private static void constructPoiCatIcon(View view, Poi poi) {

        ImageView poiCatImg = (ImageView) view.findViewById(R.id.info_view_user_profile_poi_cat_icon);

        if (poi == null) {
            poiCatImg.setVisibility(View.GONE);
        } else {
            poiCatImg.setVisibility(View.VISIBLE);
            // The icon name comes from the POI's optional extra map under key "icon"; a missing
            // map or missing key both fall back to the default category drawable.
            String icon = poi.getPoiBean().getExtra() == null ? null
                    : (String) poi.getPoiBean().getExtra().get("icon");
            if (icon == null) {
                poiCatImg.setImageResource(R.drawable.poi_cat_default);
            } else {
                // The icon string is treated as a drawable resource name inside the app package
                // and loaded through an android.resource URI rather than a resource id.
                Uri uri = Uri.parse("android.resource://com.zenvetix.ttx/drawable/" + icon);
                poiCatImg.setImageURI(uri);
            }
        }
    }

    /**
     * Switches the comment bubble between its with-photo and without-photo layouts; the photo
     * variant needs both a POI and a non-null feed photo, otherwise every with-image piece is
     * hidden and the plain gray bubble is used.
     */
    private static void constructUgcPoiPhoto(View view, Poi poi, FeedBean feedBean, FeedViewRecord feedViewRecord) {

        LazyLoadingImageView photoView = (LazyLoadingImageView) view.findViewById(R.id.info_view_poi_photo_image);

        if (poi != null && feedBean.getPhoto() != null) {
            photoView.setVisibility(View.VISIBLE);
            // The loading background sits behind a transparent foreground while the lazy loader
            // fetches the feed image, so the loading drawable shows until the image arrives.
            photoView.setBackgroundResource(R.drawable.feed_poi_loading_bg);
            photoView.setImageResource(R.drawable.transparent_bg);
            photoView.setImage(LazyLoadingImageView.TYPE_FEED_IMAGE, feedBean.getPhoto());
            photoView.register();

            view.findViewById(R.id.info_view_comment_with_img_c1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.info_view_comment_with_img_c2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.info_view_comment_with_img_c3).setVisibility(View.VISIBLE);
            view.findViewById(R.id.info_view_comment_without_img_c1).setVisibility(View.GONE);
            // With a photo the text container gets a flat background color; the else branch
            // instead uses the txt_bubble_gray drawable, so each bind resets the background for
            // the current case.
            view.findViewById(R.id.info_view_comment_text_container).setBackgroundColor(view.getResources().getColor(R.color.feed_bubble_with_img_bg));
        } else {
            photoView.setVisibility(View.GONE);
            view.findViewById(R.id.info_view_comment_with_img_c1).setVisibility(View.GONE);
            view.findViewById(R.id.info_view_comment_with_img_c2).setVisibility(View.GONE);
            view.findViewById(R.id.info_view_comment_with_img_c3).setVisibility(View.GONE);
            view.findViewById(R.id.info_view_comment_without_img_c1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.info_view_comment_text_container).setBackgroundResource(R.drawable.txt_bubble_gray);
        }
    }

    /**
     * Writes the like count held in the feed bean; the like click handler later overwrites this
     * view with the reconciled count from the server.
     */
    private static void setLikeCount(FeedViewRecord feedViewRecord, TextView likeNumView) {
        likeNumView.setText(String.valueOf(feedViewRecord.getFeed().getFeedBean().getLikeCount()));
    }

    /**
     * Fills the topic and recommend area of a row. isFromAtMe selects the at-me layout with name,
     * time and memo; otherwise topic and recommend layouts are reset first and then shown for
     * topic feeds or recommend records.
     */
    public static void constructRecomment(final Activity activity, View view, FeedViewRecord feedViewRecord, boolean isFromAtMe) {
        FeedRecord record = feedViewRecord.getFeedRecord();
        if (record.getFeed() != null) {
            boolean isTopicFeed = false;
            // For normal feeds the topic, divider and recommend layouts are reset on every call,
            // so settings from an earlier bind of the same row do not persist.
            if (!isFromAtMe) {
                TopicBean topicBean = record.getFeed().getTopic();
                // A feed without its own topic borrows the topic of its original feed, when one
                // exists.
                if (topicBean == null && record.getOriginalFeed() != null) {
                    topicBean = record.getOriginalFeed().getTopic();
                }
                // Hot-point topics are not shown here; only a non-hot-point topic sets isTopicFeed
                // and makes the topic title visible and clickable.
                if (topicBean != null && !topicBean.isHotPoint()) {
                    isTopicFeed = true;
                    View infoViewRecommend = view.findViewById(R.id.info_view_recommend);
                    infoViewRecommend.setVisibility(View.VISIBLE);
                    final View topicLayout = infoViewRecommend.findViewById(R.id.topic_layout);
                    topicLayout.setVisibility(View.VISIBLE);
                    // The topic is copied into a final local so the click listener can open the
                    // topic detail screen with it after this method returns.
                    final TopicBean feedTopicBean = topicBean;
                    TextView topic = (TextView) topicLayout.findViewById(R.id.info_view_topic);
                    topic.setText(topicBean.getSpecialTitle());
                    topic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClientLogger.logEvent("EVENT_FEED_LIST", activity, "feed_list_operate",
                                    "topic_detail_click");
                            ActivityFlowUtil.startTopicDetail(activity, feedTopicBean);
                        }
                    });
                } else {
                    view.findViewById(R.id.topic_layout).setVisibility(View.GONE);
                }
                view.findViewById(R.id.view_line_layout).setVisibility(View.GONE);
                view.findViewById(R.id.recommend_layout).setVisibility(View.GONE);
                view.findViewById(R.id.recommend_comment_layout).setVisibility(View.GONE);
            }
            // The recommend details are filled only for recommend records or the at-me list, and
            // only when the feed carries user info.
            if (feedViewRecord.isRecommentRecord() || isFromAtMe) {
                if (record.getFeed().getUserInfo() != null) {
                    //show recommend info
                    UserInfoBean userInfoBean = record.getFeed().getUserInfo().getUserInfoBean();
                    String photo = userInfoBean.getPhoto();
                    String comment = record.getFeed().getFeedBean().getContent();
                    String recommandOrReply = "";
                    String type = record.getFeed().getFeedBean().getType();
                    // Feed type "1" labels the action with the reply string; any other type,
                    // including null, uses the recommand string.
                    if ("1".equals(type)) {
                        recommandOrReply = activity.getResources().getString(R.string.reply);
                    } else {
                        recommandOrReply = activity.getResources().getString(R.string.recommand);
                    }

                    View infoViewRecommend = view.findViewById(R.id.info_view_recommend);
                    infoViewRecommend.setVisibility(View.VISIBLE);
                    TextView commentView = (TextView) view.findViewById(R.id.info_view_recommend_comment);
                    // In the at-me layout the comment is trimmed (null becomes empty), and the
                    // author's alias and a time description from TextUtil.getTimeDesc fill the
                    // header.
                    if (isFromAtMe) {
                        commentView.setText(comment == null ? "" : comment.trim());
                        String name = userInfoBean.getAliasPreferred();
                        TextView nameView = (TextView) infoViewRecommend.findViewById(R.id.info_view_recommend_user_name);
                        nameView.setText(name);

                        long time = record.getFeed().getFeedBean().getCreateTime();
                        TextView timeView = (TextView) infoViewRecommend.findViewById(R.id.info_view_recommend_time);
                        timeView.setText(TextUtil.getTimeDesc(time));

                        TextView memoView = (TextView) view.findViewById(R.id.info_view_recommend_memo);
                        String isOrSubject = null;
                        // The subject type is read from feedViewRecord.getFeed(), while the
                        // comment, author and time above come from record.getFeed().
                        String originalFeedType = feedViewRecord.getFeed().getFeedBean().getType();
                        // A record with no original feed counts as the original one, which selects
                        // the at_me_hint_orig pattern instead of at_me_hint_feed.
                        boolean isOriginalFeed = (record.getOriginalFeed() == null);
                        String memo = isOriginalFeed ? activity.getResources().getString(R.string.at_me_hint_orig) : activity.getResources().getString(R.string.at_me_hint_feed);
                        Poi poi = record.getPoi();
                        // The memo subject is the coupon title for type "6" and the POI name for
                        // types "2" and "0"; type "0" on an original feed also switches the action
                        // word to the record string. Any other type leaves the subject null.
                        if ("6".equals(originalFeedType)) {
                            isOrSubject = record.getCouponInst() == null || record.getCouponInst().getCouponJson() == null ? null : record.getCouponInst().getCouponJson().getTitle();
                        } else if ("2".equals(originalFeedType)) {
                            isOrSubject = poi == null ? null : poi.getPoiBean().getName();
                        } else if ("0".equals(originalFeedType)) {
                            if (isOriginalFeed) {
                                recommandOrReply = activity.getResources().getString(R.string.record);
                            }
                            isOrSubject = poi == null ? null : poi.getPoiBean().getName();
                        }
                        // The memo is written only when all three pieces exist; otherwise memoView
                        // keeps whatever text it already had.
                        if (memo != null && recommandOrReply != null && isOrSubject != null) {
                            memoView.setText(StringUtil.processPattern(memo, recommandOrReply, isOrSubject));
                        }
                    } else if (isTopicFeed) {
                        view.findViewById(R.id.recommend_comment_layout).setVisibility(View.VISIBLE);
                        commentView = (TextView) view.findViewById(R.id.recommend_comment_textview);
                        commentView.setText(userInfoBean.getAliasPreferred());
                        view.findViewById(R.id.view_line_layout).setVisibility(View.VISIBLE);
                        TextView topic = (TextView) view.findViewById(R.id.info_view_topic);
                        String topicStr = topic.getText().toString();
                        // Titles longer than 12 characters keep their first 10 plus "...": a
                        // 15-character title becomes 13 characters, while a 12-character title is
                        // left as is.
                        if (topicStr.length() > 12) {
                            topicStr = topicStr.substring(0, 10) + "...";
                        }
                        topic.setText(topicStr);
                    } else {
                        // Plain recommend records show the recommend layout, with the
                        // recommender's alias placed in info_view_recommend_comment.
                        view.findViewById(R.id.recommend_layout).setVisibility(View.VISIBLE);
                        commentView.setText(userInfoBean.getAliasPreferred());
                    }
                    LazyLoadingImageView photoView = (LazyLoadingImageView) view.findViewById(R.id.info_view_recommend_user_icon);
                    // The recommend avatar view is optional in the layout; when it is absent the
                    // avatar step is skipped instead of failing.
                    if (photoView != null) {
                        photoView.setImageResource(R.drawable.default_avatar_icon);
                        photoView.setImage(LazyLoadingImageView.TYPE_USER_ICON, photo);
                        photoView.register();
                    }
                }
            }
        }
    }

    /**
     * Main binder for one feed row. With updatePhotoOnly it refreshes only the user, photo,
     * recommend and count parts in place; otherwise it hides every section, then shows and fills
     * those that match the feed type.
     */
    public static void constructFeedViewDetail(final View view, final FeedViewRecord feedViewRecord, final Activity activity,
            final boolean updatePhotoOnly, final FeedListAdapter adapter) {
        Feed feed = feedViewRecord.getFeed();
        FeedBean feedBean = feedViewRecord.getFeed().getFeedBean();
        Poi poi = feedViewRecord.getFeedRecord().getPoi();
        Coupon coupon = null;

        UserInfo userInfo = feed.getUserInfo();

        String feedType = feed.getFeedBean().getType();
        // Types "4", "2", "8" and "9" use compact layouts without the content container and
        // profile header; this decides both the partial refresh and the full layout below.
        boolean isLikePoi = "4".equals(feedType);
        boolean isForwardPoi = "2".equals(feedType);
        boolean isSimpleProfileHint = ("8".equals(feedType) || "9".equals(feedType));
        boolean isContentSet = false;

        // When the record carries a coupon instance, its POI replaces the record's POI and a
        // Coupon is built from it; only this case shows the coupon block further down.
        CouponInstBean couponInstBean = feedViewRecord.getFeedRecord().getCouponInst();
        if (couponInstBean != null) {
            poi = new Poi(couponInstBean.getPoiInfo());
            coupon = new Coupon(couponInstBean.getCouponJson());
        }

        // The partial refresh does not touch section visibility, so it relies on an earlier full
        // bind having laid out the row; the compact types get no refresh at all.
        if (updatePhotoOnly) {
            if (!isLikePoi && !isForwardPoi && !isSimpleProfileHint) {
                constructUserInfo(view, userInfo);
                constructPoiCatIcon(view, poi);
                constructUgcPoiPhoto(view, poi, feedBean, feedViewRecord);
                constructRecomment(activity, view, feedViewRecord, false);

                TextView commentNumView = (TextView) view.findViewById(R.id.info_view_feed_comment_num);
                commentNumView.setText(String.valueOf(feedViewRecord.getFeed().getFeedBean().getCommentCount()));

                TextView likeNumView = (TextView) view.findViewById(R.id.info_view_feed_like_num);
                setLikeCount(feedViewRecord, likeNumView);
                ImageView likeImageView = (ImageView) view.findViewById(R.id.info_view_feed_like_icon);
                // The like icon follows the feed bean's liked flag: highlighted when liked, gray
                // otherwise.
                if (feedViewRecord.getFeed().getFeedBean().isLiked()) {
                    likeImageView.setImageResource(R.drawable.great_icon_highlight);
                } else {
                    likeImageView.setImageResource(R.drawable.great_icon_gray);
                }

            }
        } else {

            // The full bind starts by hiding every optional section, so a reused row never keeps
            // sections from a previous feed of another type.
            View infoViewUserProfile = view.findViewById(R.id.info_view_user_profile);
            infoViewUserProfile.setVisibility(View.GONE);

            View infoViewComment = view.findViewById(R.id.info_view_comment);
            infoViewComment.setVisibility(View.GONE);

            View infoViewPoi = view.findViewById(R.id.info_view_poi);
            infoViewPoi.setVisibility(View.GONE);

            View couponPhoto = view.findViewById(R.id.coupon_photo_large_container);
            couponPhoto.setVisibility(View.GONE);
            view.findViewById(R.id.common_coupon_item).setVisibility(View.GONE);

            View infoViewRecommend = view.findViewById(R.id.info_view_recommend);
            infoViewRecommend.setVisibility(View.GONE);

            View moreView = view.findViewById(R.id.info_view_more);
            moreView.setVisibility(View.GONE);

            View likePoiContainer = view.findViewById(R.id.like_poi_container);
            likePoiContainer.setVisibility(View.GONE);

            View simpleHtmlContainer = view.findViewById(R.id.simple_html_message_container);
            simpleHtmlContainer.setVisibility(View.GONE);

            View extraContainer = view.findViewById(R.id.info_view_extra);
            extraContainer.setVisibility(View.GONE);

            // by default
            view.findViewById(R.id.info_view_bottom_shadow).setVisibility(View.VISIBLE);

            // change view visibility depending on type
            View infoViewContentContainer = view.findViewById(R.id.info_view_content_container);
            // The compact types hide both the content container and the profile header; every
            // other type shows both.
            if (isLikePoi || isForwardPoi || isSimpleProfileHint) {
                infoViewContentContainer.setVisibility(View.GONE);
            } else {
                infoViewContentContainer.setVisibility(View.VISIBLE);
            }

            infoViewUserProfile = view.findViewById(R.id.info_view_user_profile);
            if (isLikePoi || isForwardPoi || isSimpleProfileHint) {
                infoViewUserProfile.setVisibility(View.GONE);
            } else {
                infoViewUserProfile.setVisibility(View.VISIBLE);
            }

            TextView infoViewTime = (TextView) view.findViewById(R.id.info_view_user_profile_time);
            // The time label is the creation time relative to now, formatted by
            // TextUtil.timeTillNow with the activity as context.
            infoViewTime.setText(TextUtil.timeTillNow(feedBean.getCreateTime(), activity));

            // Name, avatar and category icon are filled only when user info exists; the POI icon
            // also depends on it here.
            if (userInfo != null) {
                constructUserInfo(view, userInfo);
                constructPoiCatIcon(view, poi);
            }

            String content = feedBean.getContent();
            TextView infoViewDesc = (TextView) view.findViewById(R.id.info_view_user_profile_desc);
            TextView infoViewUserProfilePrefix = (TextView) view.findViewById(R.id.info_view_user_profile_prefix);
            // Simple profile hints render the content either as four tokens or, in any other
            // shape, as HTML; null content leaves both views unchanged.
            if (isSimpleProfileHint) {
                simpleHtmlContainer.setVisibility(View.VISIBLE);
                TextView simpleMessage = (TextView)view.findViewById(R.id.simple_html_message);
                if(content!=null){
                    // Braces act as delimiters and empty tokens are skipped, so "{Ann} and {Bob}
                    // are friends" yields exactly 4 tokens: "Ann", " and ", "Bob", " are friends".
                    StringTokenizer st = new StringTokenizer(content, "{}");
                    if(st.countTokens() == 4) {
                        simpleMessage.setVisibility(View.GONE);
                        view.findViewById(R.id.simple_token_container).setVisibility(View.VISIBLE);
                        // One shared listener opens the user profile by looking up a friend whose
                        // nickname equals the clicked text; a name with no matching friend does
                        // nothing.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView view = (TextView)v;
                                String nickname = view.getText().toString();
                                UserInfo userInfo = FriendManager.getInstance().findFriendByNickname(nickname);
                                if(userInfo!=null){
                                    ActivityFlowUtil.startUserProfile(activity, userInfo.getUserInfoBean());
                                }
                            }
                        };
                        // Tokens 1 and 3 are treated as nicknames and made clickable; tokens 2 and
                        // 4 are plain connecting text.
                        String temp = st.nextToken();
                        TextView token1 = (TextView)view.findViewById(R.id.simple_token_1);
                        token1.setText(temp);
                        token1.setOnClickListener(listener);

                        temp = st.nextToken();
                        TextView token1_nvc = (TextView)view.findViewById(R.id.simple_token_2);
                        token1_nvc.setText(temp);

                        temp = st.nextToken();
                        TextView token2 = (TextView)view.findViewById(R.id.simple_token_3);
                        token2.setText(temp);
                        token2.setOnClickListener(listener);

                        temp = st.nextToken();
                        TextView token2_nvc = (TextView)view.findViewById(R.id.simple_token_4);
                        token2_nvc.setText(temp);
                    } else {
                        simpleMessage.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.simple_token_container).setVisibility(View.GONE);
                        // Each brace becomes a font tag before Html.fromHtml, so "{Ann} joined" is
                        // shown with "Ann" inside a colored font tag and " joined" as plain text.
                        content = content.replaceAll("\\{", "<font color=#53504a>");
                        content = content.replaceAll("\\}", "</font>");
                        simpleMessage.setText(Html.fromHtml(content));
                    }
                }
            } else if (isLikePoi) {
                infoViewUserProfilePrefix.setVisibility(View.GONE);

                likePoiContainer.setVisibility(View.VISIBLE);

                ImageView likePoiIcon1 = (ImageView) likePoiContainer.findViewById(R.id.like_poi_icon_1);
                likePoiIcon1.setImageResource(R.drawable.heart_red);

                TextView likePoiUsernameView = (TextView) likePoiContainer.findViewById(R.id.like_poi_username);

                // Same "me" versus alias rule as constructUserInfo, applied to the compact
                // username view.
                boolean isMe = ContextManager.getInstance().getCurrentUserId() == userInfo.getUserInfoBean().getUserId();
                if (isMe) {
                    likePoiUsernameView.setText(view.getResources().getString(R.string.me));
                } else {
                    likePoiUsernameView.setText(userInfo.getUserInfoBean().getAliasPreferred());
                }

                TextView likePoiActionView = (TextView) likePoiContainer.findViewById(R.id.like_poi_action);
                likePoiActionView.setText(R.string.menu_like);

                ImageView likePoiIcon2 = (ImageView) likePoiContainer.findViewById(R.id.like_poi_icon_2);
                likePoiIcon2.setImageResource(R.drawable.feed_location_off);

                TextView likePoiNameView = (TextView) likePoiContainer.findViewById(R.id.like_poi_name);
                likePoiNameView.setText(poi.getPoiBean().getName());

            } else if (isForwardPoi) {
                infoViewUserProfilePrefix.setVisibility(View.GONE);

                likePoiContainer.setVisibility(View.VISIBLE);

                ImageView likePoiIcon1 = (ImageView) likePoiContainer.findViewById(R.id.like_poi_icon_1);
                likePoiIcon1.setImageResource(R.drawable.share_gray);

                TextView forwardPoiUsernameView = (TextView) likePoiContainer.findViewById(R.id.like_poi_username);

                boolean isMe = ContextManager.getInstance().getCurrentUserId() == userInfo.getUserInfoBean().getUserId();
                if (isMe) {
                    forwardPoiUsernameView.setText(view.getResources().getString(R.string.me));
                } else {
                    forwardPoiUsernameView.setText(userInfo.getUserInfoBean().getAliasPreferred());
                }

                TextView likePoiActionView = (TextView) likePoiContainer.findViewById(R.id.like_poi_action);
                likePoiActionView.setText(R.string.recommand);

                ImageView likePoiIcon2 = (ImageView) likePoiContainer.findViewById(R.id.like_poi_icon_2);
                likePoiIcon2.setImageResource(R.drawable.feed_location_off);

                TextView likePoiNameView = (TextView) likePoiContainer.findViewById(R.id.like_poi_name);
                likePoiNameView.setText(poi.getPoiBean().getName());

            } else if ("6".equals(feedType)) {
                view.findViewById(R.id.info_view_bottom_shadow).setVisibility(View.GONE);
                infoViewUserProfilePrefix.setVisibility(View.VISIBLE);
                infoViewUserProfilePrefix.setText(R.string.share_coupon);
                infoViewDesc.setText(poi.getPoiBean().getName());
            } else if ("7".equals(feedType)) {
                view.findViewById(R.id.info_view_bottom_shadow).setVisibility(View.GONE);
                infoViewUserProfilePrefix.setVisibility(View.VISIBLE);
                infoViewUserProfilePrefix.setText(R.string.use_coupon);
                infoViewDesc.setText(poi.getPoiBean().getName());
            } else if ("3".equals(feedType)) {

            } else {
                // Every remaining type shows the extra bar with comment count, like count and like
                // button.
                extraContainer.setVisibility(View.VISIBLE);

                TextView commentNumView = (TextView) extraContainer.findViewById(R.id.info_view_feed_comment_num);
                commentNumView.setText(String.valueOf(feedViewRecord.getFeed().getFeedBean().getCommentCount()));

                final TextView likeNumView = (TextView) extraContainer.findViewById(R.id.info_view_feed_like_num);
                setLikeCount(feedViewRecord, likeNumView);
                final ImageView likeImageView = (ImageView) extraContainer.findViewById(R.id.info_view_feed_like_icon);

                if (feedViewRecord.getFeed().getFeedBean().isLiked()) {
                    likeImageView.setImageResource(R.drawable.great_icon_highlight);
                } else {
                    likeImageView.setImageResource(R.drawable.great_icon_gray);
                }

                // Any earlier listener is cleared first. The like listener is attached only while
                // the feed is not yet liked and an SSO token exists, so without a token, or once
                // liked, the button has no listener.
                extraContainer.findViewById(R.id.info_view_feed_like_button).setOnClickListener(null);
                if (!feedViewRecord.getFeed().getFeedBean().isLiked() && ContextManager.getInstance().getSsoToken() != null) {
                    extraContainer.findViewById(R.id.info_view_feed_like_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Feed feed = feedViewRecord.getFeed();

                            // The liked and deleted state is checked again at click time, because
                            // it can change between binding and the click.
                            if (feed.getFeedBean().isLiked()) {
                                return;
                            } else if (feed.isDeleted()) {
                                return;
                            }

                            ClientLogger.logEvent("EVENT_FEED_LIST_CLICK_LIKE", activity);

                            // The highlighted icon is shown right away, before the server replies.
                            likeImageView.setImageResource(R.drawable.great_icon_highlight);

                            // local like
                            FeedListManager.getInstance().likeFeed(feedViewRecord, feedViewRecord.getFeed().getFeedBean().getLikeCount());

                            // The request carries only the feed id; the listener reads the result
                            // by wrapping the raw response in a FeedLikeResponse.
                            FeedLikeRequest request = new FeedLikeRequest(feedViewRecord.getFeed().getFeedBean().getId());
                            NetworkTask.execute(request, new IActionListener() {
                                @Override
                                public void actionFinished(HttpRequest request, HttpResponse response) {
                                    FeedLikeResponse feedLikeResponse = new FeedLikeResponse(response);
                                    FeedLikeBean feedLikeBean = feedLikeResponse.getFeedLikeBean();
                                    // A response without a like bean counts as a failure: the
                                    // local like is undone, and the icon and list are updated
                                    // through runOnUiThread, which runs them on the UI thread.
                                    if (feedLikeBean == null) {
                                        // undo local like, because feed like response error happened
                                        FeedListManager.getInstance().disLikeFeed(feedViewRecord);

                                        Runnable run = new Runnable() {
                                            @Override
                                            public void run() {
                                                likeImageView.setImageResource(R.drawable.heart_gray);
                                                adapter.notifyDataSetChanged();
                                            }
                                        };
                                        activity.runOnUiThread(run);
                                        return;
                                    }
                                    // The shown count never falls below the local one and is at
                                    // least 1: a server count of 3 against a local 5 shows 5, and
                                    // a server 0 with a local 0 shows 1.
                                    long likeCount = feedLikeBean.getCount();
                                    if (likeCount < feedViewRecord.getFeed().getFeedBean().getLikeCount()) {
                                        likeCount = feedViewRecord.getFeed().getFeedBean().getLikeCount();
                                    }
                                    if (likeCount == 0) {
                                        likeCount = 1;
                                    }
                                    // local like
                                    FeedListManager.getInstance().likeFeed(feedViewRecord, likeCount);
                                    // The count is copied into a final local so the UI runnable
                                    // can read it.
                                    final long finalCount = likeCount;

                                    Runnable run = new Runnable() {
                                        @Override
                                        public void run() {
                                            likeNumView.setText("" + finalCount);
                                            adapter.notifyDataSetChanged();
                                        }
                                    };
                                    activity.runOnUiThread(run);
                                }
                            });
                        }
                    });
                }
                if (ContextManager.getInstance().getSsoToken() != null) {
                    extraContainer.findViewById(R.id.info_view_feed_comment_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                // With a POI the header shows the locate prefix and the POI name; without one the
                // prefix is hidden and the description is cleared.
                if (poi != null) {
                    infoViewUserProfilePrefix.setVisibility(View.VISIBLE);
                    infoViewUserProfilePrefix.setText(R.string.locate);
                    infoViewDesc.setText(poi.getPoiBean().getName());
                } else {
                    infoViewUserProfilePrefix.setVisibility(View.GONE);
                    infoViewDesc.setText("");
                }
            }

            // The trimmed content fills the comment section only when it is non-blank and the type
            // is neither "2" nor "6".
            if (content != null && !isContentSet && content.trim().length() > 0) {
                if (!"2".equals(feedType) && !"6".equals(feedType)) {
                    infoViewComment.setVisibility(View.VISIBLE);
                    TextView comment = (TextView) view.findViewById(R.id.info_view_comment_text);
                    comment.setText(content.trim());
                }
            }

            // The POI details block (label, rating text, rating bar) is shown only for forward-POI
            // rows that have a POI.
            if (poi != null && isForwardPoi) {
                infoViewPoi.setVisibility(View.VISIBLE);

                TextView labelView = (TextView) view.findViewById(R.id.info_view_poi_label);
                // Semicolons in the POI label are replaced with spaces before display.
                labelView.setText(TextUtil.replaceAll(poi.getPoiBean().getLabel(), ";", " "));

                // The rating text shows only when rate is above 0, while the bar shows whenever
                // rate is not negative: a rate of 0 gives a bar without text (the text stays
                // INVISIBLE, keeping its space), and a negative rate hides the bar.
                double rate = poi.getPoiBean().getRating();
                TextView rateView = (TextView)view.findViewById(R.id.poi_rating_score);
                if(rate > 0.0){
                    rateView.setVisibility(View.VISIBLE);
                    rateView.setText(TextUtil.decimalFormat(rate));
                } else {
                    rateView.setVisibility(View.INVISIBLE);
                }

                View ratingbarLayout = view.findViewById(R.id.common_ratingbar_small);
                if(rate >= 0){
                    ratingbarLayout.setVisibility(View.VISIBLE);
                    ViewUtil.showSmallRatingbar(ratingbarLayout, rate);
                } else {
                    ratingbarLayout.setVisibility(View.GONE);
                }
            }
            // The coupon block appears only when a coupon instance was present; the POI bean
            // passed along may be null when there is no POI.
            if (coupon != null) {
                couponPhoto.setVisibility(View.VISIBLE);
                view.findViewById(R.id.common_coupon_item).setVisibility(View.VISIBLE);
                CouponBean couponBean = coupon.getCouponBean();

                Coupon.CommonCouponData couponData = coupon.getCouponData();
                PoiBean poiBean = null;
                if (poi != null) {
                    poiBean = poi.getPoiBean();

                }
                ViewUtil.constructCouponItem(couponBean, couponData, view, activity, poiBean, true);
            }

            // The UGC photo and the topic/recommend area are rebuilt at the end for every type,
            // after the type-specific sections.
            constructUgcPoiPhoto(view, poi, feedBean, feedViewRecord);
            constructRecomment(activity, view, feedViewRecord, false);
        }
    }
}
