/*
 * Runs the first-page POI search for a PoiSearchRequestBean taken from the notification body and
 * merges the answer into the shared PoiResultProxy. City, keyword, coordinates and the coupon
 * filter come from the proxy, while business circle, category, order and sort come from the bean.
 * The proxy's keyword flag picks between a keyword request and a category request. When the
 * network task reports back, the response is used only if the proxy's current conditions still
 * match the bean. The parsed lists are then merged, and SHOW_SORT_RESULT_LIST or
 * UPDATE_SEARCH_NETWORK_ERROR is sent through sendNotificationOnUiThread.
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

public class SortPoiCouponCmd extends CommonCmd {

    private PoiResultProxy proxy;

    public SortPoiCouponCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(INotification notification) {
        final PoiSearchRequestBean requestBean = (PoiSearchRequestBean) notification.getBody();
        proxy = (PoiResultProxy) getFacade().retrieveProxy(PoiResultProxy.PROXY_NAME);
        String city = proxy.getCity();
        String categroyCode = requestBean.getCategoryCode();
        String bc = requestBean.getCbdCode();
        String keyword = proxy.getKeyword();
        String filter = proxy.getCouponFilter(requestBean.isCoupon());
        String order = requestBean.getSearchOrder();
        String sort = requestBean.getSearchSort();
        double lat = proxy.getLat();
        double lon = proxy.getLon();
        // Both request types ask for offset 0 and COUNT_PER_PAGE (20) items, so this command
        // always loads the first page.
        int count = PoiResultProxy.COUNT_PER_PAGE;
        AnonymousHttpGetRequest request;
        if (proxy.isKeywordSearch()) {
            ClientLogger.logEvent("EVENT_POI_SEARCH_BY_KEYWORD", getActivity(), "keyword", keyword);
            request = new PoiResultKeywordRequest(city, bc, categroyCode, keyword, lat, lon, false, 0, count, filter, order, sort);
        } else {
            request = new PoiResultRequest(city, bc, categroyCode, lat, lon, false, 0, count, filter, order, sort);
        }
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest httpRequest, HttpResponse httpResponse) {
                // A response for a search whose circle, category or order has since changed is
                // dropped silently, so it cannot overwrite newer results.
                if (proxy.isMatchSearchCondition(requestBean)) {
                    PoiResultResponse response = new PoiResultResponse(httpResponse);
                    PoiListBean poiListBean = response.getPoiListBean();
                    if (poiListBean != null) {
                        // mergeList appends to the proxy's existing list for the chosen type
                        // rather than replacing it, and it advances that type's page index.
                        proxy.mergeList(requestBean.isCoupon(), poiListBean.getPoiList(), poiListBean.getCouponList());
                        sendNotificationOnUiThread("SHOW_SORT_RESULT_LIST", requestBean);
                    } else {
                        // A response with no parseable list body is reported as a network error
                        // for the chosen list type.
                        sendNotificationOnUiThread("UPDATE_SEARCH_NETWORK_ERROR", requestBean.isCoupon());
                    }
                }
            }
        });
    }

}
