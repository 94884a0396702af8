/*
 * Wraps a PoiDetailBean from the server once, at construction: init turns the poi, coupons, feeds,
 * users and comments into wrapper objects, and the getters then return those cached objects.
 * Labels, topics and hotspots are not wrapped and are read from the bean on each call. A wrapped
 * list whose bean list was null stays null rather than empty, so callers check before iterating;
 * among these lists only hasCoupon and getPoiCommentCount guard against null. toJsonString
 * serializes the bean itself, so changes made to the wrappers do not appear in it.
 */
package com.fenvovel.ttx.data.poi;

import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

public class PoiDetail implements IPoiDetail {

    /**
     * Kept for the whole lifetime of the object, because the unwrapped getters and the JSON output
     * read from it.
     */
    private PoiDetailBean poiDetailBean;
    private Poi poi;
    private List<Coupon> couponList;
    private List<Feed> feedList;
    private List<UserInfo> userList;
    private List<PoiComment> poiCommentList;

    /**
     * init runs inside the constructor, so the bean must be non-null with a poi present; a
     * subclass that overrides init runs before its own field initializers have run.
     */
    public PoiDetail(PoiDetailBean bean) {
        poiDetailBean = bean;
        init();
    }

    protected void init() {
        poi = new Poi(poiDetailBean.getPoi());
        // Each step fills only its own list and none reads another's result, so their order does
        // not matter.
        wrapperCouponProtocolBean();
        wrapperFeedProtocolBean();
        wrapperUserInfoProtocolBean();
        wrapperPoiCommentProtocolBean();
    }

    private void wrapperCouponProtocolBean() {
        List<CouponBean> couponBeanList = poiDetailBean.getCouponList();
        // A null bean list leaves couponList null and an empty one gives an empty list; hasCoupon
        // returns false in both cases.
        if (couponBeanList != null) {
            couponList = new ArrayList<Coupon>();
            for (CouponBean couponBean : couponBeanList) {
                couponList.add(new Coupon(couponBean));
            }
        }
    }

    private void wrapperFeedProtocolBean() {
        List<FeedBean> feedBeanList = poiDetailBean.getFeedList();
        if (feedBeanList != null) {
            feedList = new ArrayList<Feed>();
            for (FeedBean feedBean : feedBeanList) {
                // Feed takes its bean through a setter after the no-argument constructor, unlike
                // the other wrappers, which take the bean in their constructor.
                Feed feed = new Feed();
                feed.setFeedBean(feedBean);
                feedList.add(feed);
            }
        }
    }

    private void wrapperUserInfoProtocolBean() {
        List<UserInfoBean> userInfoBeanList = poiDetailBean.getUserList();
        if (userInfoBeanList != null) {
            userList = new ArrayList<UserInfo>();
            for (UserInfoBean userInfoBean : userInfoBeanList) {
                userList.add(new UserInfo(userInfoBean));
            }
        }
    }

    private void wrapperPoiCommentProtocolBean() {
        List<PoiCommentBean> poiCommentBeanList = poiDetailBean.getCommentList();
        if (poiCommentBeanList != null) {
            poiCommentList = new ArrayList<PoiComment>();
            for (PoiCommentBean poiCommentBean : poiCommentBeanList) {
                // Comments are wrapped without user info, so getUserInfo on them returns null
                // until something calls setUserInfo.
                poiCommentList.add(new PoiComment(poiCommentBean));
            }
        }
    }

    @Override
    public Poi getPoi() {
        return poi;
    }

    @Override
    public String getLabel() {
        List<String> labelList = poiDetailBean.getLabelList();
        StringBuffer sbLable = new StringBuffer();
        // Each label is followed by one space, so labels a and b give "a b " with a trailing
        // space, and an empty list gives "".
        for (String label : labelList) {
            sbLable.append(label);
            sbLable.append(" ");
        }
        return sbLable.toString();
    }

    @Override
    public List<Coupon> getCoupon() {
        return couponList;
    }

    @Override
    public List<UserInfo> getUser() {
        return userList;
    }

    @Override
    public List<PoiComment> getPoiComment() {
        return poiCommentList;
    }

    @Override
    public List<Feed> getFeed() {
        return feedList;
    }

    @Override
    public String toJsonString() {
        return JsonSerializer.getInstance().toJson(poiDetailBean);
    }

    @Override
    public boolean hasPoiExtra() {
        // Returns true whatever the bean contains.
        return true;
    }

    @Override
    public boolean hasCoupon() {
        return couponList != null && couponList.size() > 0;
    }

    @Override
    public String getPoiName() {
        return poi.getPoiBean().getName();
    }

    @Override
    public String getPoiLikeCount() {
        // The long count is written as plain decimal text, so 1200 becomes "1200" with no
        // grouping.
        return Long.toString(poi.getPoiBean().getLikeCount());
    }

    @Override
    public String getPoiForwardCount() {
        return Long.toString(poi.getPoiBean().getForwardCount());
    }

    @Override
    public int getLabelCount() {
        // Read from the bean on every call rather than cached like the wrapped lists.
        return poiDetailBean.getLabelList().size();
    }

    @Override
    public int getPoiCommentCount() {
        // Counts the wrapped comments, or gives 0 when the bean had no comment list.
        return poiCommentList != null ? poiCommentList.size() : 0;
    }

    @Override
    public int getPoiCommentImageCount() {
        // The long feed count is narrowed to int, so a value above Integer.MAX_VALUE wraps around.
        return (int) poi.getPoiBean().getFeedCount();
    }

    @Override
    public String getTopicTitle() {
        // Only the first topic's special title is used; a null or empty topic list gives null.
        if (poiDetailBean.getTopicList() != null && poiDetailBean.getTopicList().size() != 0) {
            return poiDetailBean.getTopicList().get(0).getSpecialTitle();
        } else {
            return null;
        }
    }

    /**
     * Titles keep topic-list order; an empty topic list gives an empty list, and a missing one
     * gives null rather than an empty list.
     */
    public List<String> getTopicTitles() {
        List<String> toplicList = new ArrayList<String>();
        if (poiDetailBean.getTopicList() != null) {
            for (int i = 0; i < poiDetailBean.getTopicList().size(); i++) {
                toplicList.add(poiDetailBean.getTopicList().get(i).getSpecialTitle());
            }
        } else {
            toplicList = null;
        }
        return toplicList;
    }

    /**
     * The caller must pass an index below getTopicList().size(); an index outside that range
     * throws from List.get.
     */
    public TopicBean getTopicBean(int index) {
        return poiDetailBean.getTopicList().get(index);
    }

    public List<TopicBean> getTopicList() {
        return poiDetailBean.getTopicList();
    }

    /**
     * Same contract as getTopicBean, applied to the hotspot list.
     */
    public HotspotBean getHotspotBean(int index) {
        return poiDetailBean.getHotspotList().get(index);
    }

    public List<HotspotBean> getHotspotList() {
        return poiDetailBean.getHotspotList();
    }
}
