/*
 * Runs the first-page search for the POI result screen. execute copies the current city, category,
 * business circle, keyword, position, order and sort from the shared proxy into a
 * PoiSearchRequestBean, then picks the coupon or POI path from the proxy's coupon flag. Each path
 * builds a keyword or plain request and runs it through NetworkTask. The callback checks the bean
 * against the proxy, stores the totals and lists, and tells the view to show them and hide the
 * loading view.
 */
package com.zenvetix.ttx.module.poi.result.controller;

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
import com.fenvovel.ttx.log.ClientLogger;

import org.puremvc.java.multicore.interfaces.INotification;

public class GetPoiCouponCmd extends CommonCmd {

    /**
     * Assigned at the start of execute and read by both callbacks, so each reply is checked
     * against the proxy's state when it arrives, not when it was sent.
     */
    private PoiResultProxy proxy;

    public GetPoiCouponCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        final PoiSearchRequestBean requestBean = new PoiSearchRequestBean();
        proxy = (PoiResultProxy) getFacade().retrieveProxy(
                "PoiResultProxy");
        String city = proxy.getCity();
        String categroy = proxy.getCategory();
        String bc = proxy.getBusinessCircle();
        String keyword = proxy.getKeyword();
        boolean isCoupon = proxy.isCouponCategorySearch();
        // The order is kept per list: getSearchOrder(isCoupon) returns the coupon order or the POI
        // order, which startup sets to "recommend" or "closer".
        requestBean.setSearchOrder(proxy.getSearchOrder(isCoupon));
        requestBean.setSearchSort(proxy.getSortCode());
        requestBean.setCategoryCode(categroy);
        requestBean.setCoupon(isCoupon);
        requestBean.setCbdCode(bc);
        double lat = proxy.getLat();
        double lon = proxy.getLon();
        // Page size for the first request; LoadMorePoiCmd uses the same size of 20 for later
        // pages.
        int count = 20;
        if (proxy.isCouponCategorySearch()) {
            requestCoupon(requestBean, city, bc, categroy, keyword, lat, lon, count);
        } else {
            requestPoi(requestBean, city, bc, categroy, keyword, lat, lon, count);
        }

    }

    private void requestPoi(final PoiSearchRequestBean requestBean, String city, String bc,
            String categroy, String keyword, double lat, double lon, int count) {
        // Keyword searches also log an event with the keyword. Both request kinds ask for page
        // index 0 with filter "", where requestCoupon passes "coupon".
        AnonymousHttpGetRequest request = null;
        if (proxy.isKeywordSearch()) {
            ClientLogger.logEvent("EVENT_POI_SEARCH_BY_KEYWORD",
                    getActivity(), "keyword", keyword);
            request = new PoiResultKeywordRequest(city, bc, categroy,
                    keyword, lat, lon, false, 0, count, "",
                    requestBean.getSearchOrder(),
                    requestBean.getSearchSort());
        } else {
            request = new PoiResultRequest(city, bc, categroy, lat, lon,
                    false, 0, count, "", requestBean.getSearchOrder(),
                    requestBean.getSearchSort());
        }
        NetworkTask.execute(request,
                new IActionListener() {
                    @Override
                    public void actionFinished(HttpRequest request,
                            HttpResponse response) {
                        // When isMatchSearchCondition fails, the reply sends nothing at all, not
                        // even HIDE_LOADING_VIEW.
                        if (proxy.isMatchSearchCondition(requestBean)) {
                            PoiResultResponse poiResultResponse = new PoiResultResponse(response);
                            PoiListBean listBean = poiResultResponse.getPoiListBean();
                            // A null list bean is reported as a network error; in both branches
                            // the loading view is hidden afterwards.
                            if (listBean != null) {
                                proxy.setPoiTotal(listBean.getTotalResult());
                                proxy.mergePoiList(listBean.getPoiList(), listBean.getCouponList());

                                sendNotificationOnUiThread("SHOW_POI_AND_COUPON_LIST", requestBean);

                            } else {
                                sendNotificationOnUiThread("SHOW_COMMON_NETWORK_ERROR");

                            }

                            sendNotificationOnUiThread("HIDE_LOADING_VIEW");

                        }
                    }
                });
    }

    /**
     * Same flow as requestPoi, except that it uses the "coupon" filter and writes the total and
     * lists to the coupon side of the proxy.
     */
    private void requestCoupon(final PoiSearchRequestBean requestBean, String city, String bc,
            String categroy, String keyword, double lat, double lon, int count) {
        AnonymousHttpGetRequest request = null;
        if (proxy.isKeywordSearch()) {
            ClientLogger.logEvent("EVENT_POI_SEARCH_BY_KEYWORD",
                    getActivity(), "keyword", keyword);
            request = new PoiResultKeywordRequest(city, bc, categroy,
                    keyword, lat, lon, false, 0, count, "coupon",
                    requestBean.getSearchOrder(), requestBean.getSearchSort());
        } else {
            request = new PoiResultRequest(city, bc, categroy, lat, lon,
                    false, 0, count, "coupon",
                    requestBean.getSearchOrder(), requestBean.getSearchSort());
        }
        NetworkTask.execute(request,
                new IActionListener() {
                    @Override
                    public void actionFinished(HttpRequest request,
                            HttpResponse response) {
                        if (proxy.isMatchSearchCondition(requestBean)) {
                            PoiResultResponse poiResultResponse = new PoiResultResponse(response);
                            PoiListBean listBean = poiResultResponse.getPoiListBean();
                            if (listBean != null) {
                                // Only the coupon total is set here; the POI total held by the
                                // proxy is left unchanged.
                                proxy.setCouponTotal(listBean.getTotalResult());
                                proxy.mergeCouponList(listBean.getPoiList(), listBean.getCouponList());

                                sendNotificationOnUiThread("SHOW_POI_AND_COUPON_LIST", requestBean);

                            } else {
                                sendNotificationOnUiThread("SHOW_COMMON_NETWORK_ERROR");

                            }

                            sendNotificationOnUiThread("HIDE_LOADING_VIEW");

                        }
                    }
                });
    }

}
