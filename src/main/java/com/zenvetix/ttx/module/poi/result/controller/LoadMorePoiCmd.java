/*
 * Fetches the next page of the POI or coupon list. The notification body says which list, and the
 * proxy supplies the page index for the current order and sort, plus the filter and search fields.
 * The reply is merged into the proxy only if order, sort, city, category and keyword still match;
 * otherwise it is ignored.
 */
package com.zenvetix.ttx.module.poi.result.controller;

import android.text.TextUtils;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.module.poi.result.model.PoiSearchRequestBean;
import com.zenvetix.ttx.network.AnonymousHttpGetRequest;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiResultKeywordRequest;
import com.zenvetix.ttx.network.protocal.PoiResultRequest;
import com.zenvetix.ttx.network.protocal.PoiResultResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;

import org.puremvc.java.multicore.interfaces.INotification;

public class LoadMorePoiCmd extends CommonCmd {

    public LoadMorePoiCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        final PoiResultProxy proxy = (PoiResultProxy) getFacade()
                .retrieveProxy("PoiResultProxy");

        final PoiSearchRequestBean requestBean = new PoiSearchRequestBean();

        // The body must be a Boolean; a null body throws when it is unboxed.
        final boolean isCoupon = (Boolean) notification.getBody();

        final String order = proxy.getSearchOrder(isCoupon);
        final String sort = proxy.getSortCode();
        requestBean.setCoupon(isCoupon);
        requestBean.setSearchOrder(order);
        requestBean.setSearchSort(sort);
        // The page index is looked up by list and by a key made by joining order and sort. For
        // example, order "closer" with sort code s gives the key "closer"+s, so each order and
        // sort pair is looked up on its own.
        int pageIndex = proxy.getPageIndex(isCoupon, order + sort);
        // Unlike the first page, the filter comes from the proxy for the chosen list rather than a
        // fixed "" or "coupon".
        String couponFilter = proxy.getCouponFilter(isCoupon);
        final String city = proxy.getCity();
        final String categroy = proxy.getCategory();
        String bc = proxy.getBusinessCircle();
        final String keyword = proxy.getKeyword();
        double lat = proxy.getLat();
        double lon = proxy.getLon();
        int count = 20;
        AnonymousHttpGetRequest request = null;
        if (proxy.isKeywordSearch()) {
            request = new PoiResultKeywordRequest(city, bc, categroy,
                    keyword, lat, lon, false, pageIndex, count, couponFilter, order,
                    sort);
        } else {
            request = new PoiResultRequest(city, bc, categroy, lat, lon,
                    false, pageIndex, count, couponFilter, order,
                    sort);
        }
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request,
                    HttpResponse response) {
                // Check whether the response matches the requested condition.
                if (proxy.getSearchOrder(isCoupon).equals(requestBean.getSearchOrder())
                        && proxy.getSortCode().equals(requestBean.getSearchSort())
                        && TextUtils.equals(proxy.getCity(), city)
                        && TextUtils.equals(proxy.getCategory(), categroy)
                        && TextUtils.equals(proxy.getKeyword(), keyword)) {
                    // Order, sort, city, category and keyword are checked. A response is
                    // dropped if any of them changed meanwhile.
                    PoiResultResponse poiResultResponse = new PoiResultResponse(response);
                    PoiListBean listBean = poiResultResponse.getPoiListBean();
                    if (listBean != null) {
                        // mergeList receives both lists from the reply plus the trailing true;
                        // this callback sends no notification on success.
                        proxy.mergeList(isCoupon, listBean.getPoiList(),
                                listBean.getCouponList(), true);

                    } else {
                        // The error carries isCoupon. A stale reply sends neither this nor any
                        // other notification.
                        sendNotificationOnUiThread(
                                "UPDATE_LOAD_MORE_NETWORK_ERROR", isCoupon);
                    }
                }
            }
        });
    }
}
