/*
 * Declares builders for point-of-interest requests: favorites, forwarding, comments and comment
 * images, code validation, detail, and keyword or category search. Each builder only returns an
 * ITNHttpRequest, while sending and cancelling come from IServiceProxy. Each nested callback
 * interface extends IServiceProxyCallback with one completion method. A caller implements the
 * interface that matches its request and still receives the shared progress, error and cancel
 * events.
 */
package com.fenvovel.ttx.serviceproxy;

import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.poi.IPoiDetail;
import com.fenvovel.ttx.data.poi.PoiComment;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.network.request.ITNHttpRequest;

import java.util.List;

public interface IPoiProxy extends IServiceProxy {

    ITNHttpRequest createAddFavoriteRequest(long poiId, boolean isAdd);

    ITNHttpRequest createPoiForwardRequest(long poiId, String format, List<String> selectedTargets);

    ITNHttpRequest createLoadPoiCommentRequest(long poiId, long postId, int reqCount);

    ITNHttpRequest createRefreshPoiCommentRequest(long poiId, long postId, int count);

    ITNHttpRequest createLoadPoiCommentImageRequest(long poiId, int count, int offset);

    ITNHttpRequest createAddPoiCommentRequest(long poiId, String content, int rating, String imagePath);

    ITNHttpRequest createValidatePoiCodeRequest(String code);

    ITNHttpRequest createPoiDetailRequest(long poiId, long couponId, int poiFetchLevel, int couponFetchLevel,
            double lat, double lon);

    /**
     * Keyword and category search share the position, road-match, offset, count and filter
     * arguments. This one also takes sort and category, while category search takes subCategory
     * and type instead.
     */
    ITNHttpRequest createKeywordRequest(String keyword, String cityName, String inputSource, double latitude,
            double longitude, boolean needRoadMatch, int offset, int count, String filter, String sort,
            String category);

    ITNHttpRequest createCategoryRequest(String city, String inputSource, String category, double latitude,
            double longitude, boolean needRoadMatch, int offset, int count, String filter,
            String subCategory, String type);

    interface IPoiSearchCallBack extends IServiceProxyCallback {
        /**
         * POIs and coupons arrive in separate lists, and totalCount is passed on its own rather
         * than derived from either list's size.
         */
        void onGetPoiListFinish(String requestId, List<Poi> pois, List<Coupon> coupons, int totalCount);
    }

    interface IPoiDetailCallBack extends IServiceProxyCallback {
        void onGetPoiDetailFinish(String requestId, IPoiDetail poiDetail);
    }

    interface IAddFavoriteCallBack extends IServiceProxyCallback {
        void onAddFavoriteFinish(String requestId);
    }

    interface IPoiForwardCallBack extends IServiceProxyCallback {
        void onPoiForwardFinish(String requestId);
    }

    interface IPoiCommentImageCallBack extends IServiceProxyCallback {
        void onPoiCommentImageFinish(String requestId, List<Feed> PoiCommentImages, List<UserInfo> userInfos);
    }

    interface IPoiCommentCallBack extends IServiceProxyCallback {
        void onPoiCommentFinish(String requestId, List<PoiComment> poiComments, List<UserInfo> userInfos);
    }
    interface IAddPoiCommentCallBack extends IServiceProxyCallback {
        void onAddPoiCommentFinish(String requestId);
    }

    interface IValidatePoiCodeCallBack extends IServiceProxyCallback {
        /**
         * Success reports a coupon id and a POI id, which match the first two arguments of
         * createPoiDetailRequest.
         */
        void onValidatePoiCodeFinish(String requestId, long couponId, long poiId);
    }
}
