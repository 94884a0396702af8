/*
 * Defines the read-only view that screens use for one poi's detail: the wrapped poi, its coupon,
 * user, comment and feed lists, and display values derived from them. It extends IJsonObject, so
 * every implementation can also turn itself back into JSON.
 */
package com.fenvovel.ttx.data.poi;

import com.fenvovel.ttx.data.IJsonObject;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.List;

/**
 * The poi detail.
 */
public interface IPoiDetail extends IJsonObject {

    Poi getPoi();

    List<Coupon> getCoupon();

    List<UserInfo> getUser();

    List<PoiComment> getPoiComment();

    List<Feed> getFeed();

    public boolean hasPoiExtra();

    public boolean hasCoupon();

    public String getPoiName();

    /**
     * Like and forward counts come back as strings ready to show, while the label and comment
     * counts are ints.
     */
    public String getPoiLikeCount();

    public String getPoiForwardCount();

    public int getLabelCount();

    public int getPoiCommentCount();

    public int getPoiCommentImageCount();

    public String getLabel();

    public String getTopicTitle();
}
