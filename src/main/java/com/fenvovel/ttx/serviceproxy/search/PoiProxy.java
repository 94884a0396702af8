/*
 * Builds the point-of-interest search, detail, favourite, forward, comment and code-validation
 * requests, and converts their JSON responses into callback calls. Each create method tags the
 * request id with a service-type constant and fills in the endpoint parameters. onRequestDone
 * later picks a handler from the ending of that id. Handlers parse the body with the shared
 * JsonSerializer and wrap protocol beans into business objects such as Poi, Coupon and PoiDetail.
 * They call the typed callback interface when the registered callback implements it, and
 * onTransactionFinish otherwise. Any exception during handling becomes an error report with code
 * -1, and the callback for the id is removed afterwards on every path.
 */
package com.fenvovel.ttx.serviceproxy.search;

import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.poi.PoiDetail;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiCommentBean;
import com.fenvovel.ttx.data.protocol.beans.PoiDetailBean;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.network.impl.BaseHttpResponse;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.network.request.RestHttpGetRequest;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.BaseServiceProxy;
import com.fenvovel.ttx.serviceproxy.IPoiProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description This class is the proxy between the service and the ui, pack the
 *              request parameter, and parse the response for the request
 *              sending from the ui
 * 
 */
public class PoiProxy extends BaseServiceProxy implements IPoiProxy {
	/**
	 * onRequestDone matches these as id endings. None of the ten ends with another, so, for
	 * example, an id ending in loadPoiCommentImage cannot be taken by the loadPoiComment check.
	 */
	private static final String SERVICE_TYPE_KEYWORD = "searchByKeyword";
	private static final String SERVICE_TYPE_CATEGORY = "searchByCategory";
	private static final String SERVICE_TYPE_POI_DETAIL = "getPoiDetail";
	private static final String SERVICE_TYPE_ADD_FAVORITE = "addFavorite";
	private static final String SERVICE_TYPE_LOAD_POI_COMMENT_IMAGE = "loadPoiCommentImage";
	private static final String SERVICE_TYPE_LOAD_POI_COMMENT = "loadPoiComment";
	private static final String SERVICE_TYPE_ADD_POI_COMMENT = "addPoiComment";
	private static final String SERVICE_TYPE_REFRESH_POI_COMMENT = "refreshPoiComment";
	private static final String SERVICE_TYPE_VALIDATE_POI_CODE = "validatePoiCode";
	private static final String SERVICE_TYPE_POI_FORWARD = "poiForward";

	/**
	 * instantiate a PoiProxy instance, construct method.
	 * 
	 * @param baseUrl
	 *            basic url.
	 */
	public PoiProxy(String baseUrl) {
		// The base URL is kept by the base class and read back through getBaseUrl by every create
		// method.
		super(baseUrl);
	}

	/**
	 * in response, analyze the response data according to the type and
	 * requestId.
	 */

	@Override
	public void onRequestDone(String requestId, Object response) {
		try {
			// A network failure handled by the base class skips parsing. Keyword and category
			// searches share one handler, as do comment loads and refreshes. An id that matches no
			// constant gets no callback call before its callback is removed.
			if (!handleNetworFailed(requestId, (BaseHttpResponse) response)) {
				if (requestId.endsWith(SERVICE_TYPE_KEYWORD)
						|| requestId.endsWith(SERVICE_TYPE_CATEGORY)) {
					handlePoiSearchFinished(requestId, getCallback(requestId),
							(BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_POI_DETAIL)) {
					handlePoiDetailFinished(requestId, getCallback(requestId),
							(BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_ADD_FAVORITE)) {
					handleAddFavoriteFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_POI_FORWARD)) {
					handlePoiForwardFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_LOAD_POI_COMMENT)
						|| requestId
								.endsWith(SERVICE_TYPE_REFRESH_POI_COMMENT)) {
					handlePoiCommentFinished(requestId, getCallback(requestId),
							(BaseHttpResponse) response);
				} else if (requestId
						.endsWith(SERVICE_TYPE_LOAD_POI_COMMENT_IMAGE)) {
					handlePoiCommentImageFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_ADD_POI_COMMENT)) {
					handleAddPoiCommentFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				} else if (requestId.endsWith(SERVICE_TYPE_VALIDATE_POI_CODE)) {
					handleValidatePoiCodeFinished(requestId,
							getCallback(requestId), (BaseHttpResponse) response);
				}
			}
		} catch (Exception e) {

			// Parse errors, failed casts and missing fields end here; they are printed and
			// reported to the callback as an error.
			e.printStackTrace();
			// getCallback runs here before the finally block removes the callback. A null
			// exception message is sent as the text null.
			reportError(requestId, getCallback(requestId), -1, String.valueOf(e.getMessage()));
		} finally {
			// Runs on every path, including network failure, parse errors and unmatched ids.
			removeCallback(requestId);
		}
	}

	/**
	 * handle poi search finished.
	 */
	private void handlePoiSearchFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// The list bean may carry null poi or coupon lists. The wrappers skip null, so the
		// callback always gets non-null, possibly empty lists, together with the server's total
		// result count.
		PoiListBean protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						PoiListBean.class);
		List<Poi> poi = new ArrayList<Poi>();
		List<Coupon> coupon = new ArrayList<Coupon>();
		wrapperPoiProtocolBean(protocolBean.getPoiList(), poi);
		wrapperCouponProtocolBean(protocolBean.getCouponList(), coupon);
		int total = protocolBean.getTotalResult();

		if (callback instanceof IPoiSearchCallBack) {
			((IPoiSearchCallBack) callback).onGetPoiListFinish(requestId, poi,
					coupon, total);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * transfer Poi protocol bean to business bean.
	 * 
	 * @param protocolBeans
	 *            protocol beans
	 * @param businessBeans
	 *            business beans.
	 */
	private void wrapperPoiProtocolBean(List<PoiBean> protocolBeans,
			List<Poi> businessBeans) {
		// A null list leaves businessBeans unchanged. Otherwise one Poi per PoiBean is appended in
		// order, after anything already in the target list.
		if (protocolBeans != null) {
			for (PoiBean protocolBean : protocolBeans) {
				businessBeans.add(new Poi(protocolBean));
			}
		}
	}

	/**
	 * transfer Coupon protocol bean to business bean.
	 * 
	 * @param protocolBeans
	 *            protocol beans
	 * @param businessBeans
	 *            business beans.
	 */
	private void wrapperCouponProtocolBean(List<CouponBean> protocolBeans,
			List<Coupon> businessBeans) {
		// Same rule as the poi wrapper: null input adds nothing, otherwise one Coupon per
		// CouponBean is appended in order.
		if (protocolBeans != null) {
			for (CouponBean protocolBean : protocolBeans) {
				businessBeans.add(new Coupon(protocolBean));
			}
		}
	}

	/**
	 * handle poi detail finished.
	 */
	private void handlePoiDetailFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {

		// The body is parsed and wrapped before dispatch, so a body that fails to parse throws
		// into the error report in onRequestDone instead of reaching the callback.
		PoiDetailBean protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						PoiDetailBean.class);
		PoiDetail poiDetail = new PoiDetail(protocolBean);
		if (callback instanceof IPoiDetailCallBack) {
			((IPoiDetailCallBack) callback).onGetPoiDetailFinish(requestId,
					poiDetail);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * handle add favorite finished.
	 */
	private void handleAddFavoriteFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// The body is not read. Reaching this handler without a network failure is taken as
		// success.
		if (callback instanceof IAddFavoriteCallBack) {
			((IAddFavoriteCallBack) callback).onAddFavoriteFinish(requestId);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	private void handlePoiForwardFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// As with add favorite, success is judged from the network outcome alone and the body is
		// ignored.
		if (callback instanceof IPoiForwardCallBack) {
			((IPoiForwardCallBack) callback).onPoiForwardFinish(requestId);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * handle poi comments.
	 */
	private void handlePoiCommentFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// Load and refresh responses are parsed as a full PoiDetailBean. The callback receives
		// only the comment part and the user data taken from the built PoiDetail.
		PoiDetailBean protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						PoiDetailBean.class);
		PoiDetail poiDetail = new PoiDetail(protocolBean);
		if (callback instanceof IPoiCommentCallBack) {
			((IPoiCommentCallBack) callback).onPoiCommentFinish(requestId,
					poiDetail.getPoiComment(), poiDetail.getUser());
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * handle add poi comment finished.
	 */
	private void handleAddPoiCommentFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// The body must still parse as a comment bean, or the callback gets an error instead of
		// the finish, though the parsed bean is not passed on.
		PoiCommentBean protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						PoiCommentBean.class);
		if (callback instanceof IAddPoiCommentCallBack) {
			((IAddPoiCommentCallBack) callback)
					.onAddPoiCommentFinish(requestId);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * handle poi comment image finished.
	 */
	private void handlePoiCommentImageFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// Comment images arrive in the same detail shape, and only the feed and user parts of the
		// PoiDetail are passed on.
		PoiDetailBean protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						PoiDetailBean.class);
		PoiDetail poiDetail = new PoiDetail(protocolBean);
		if (callback instanceof IPoiCommentImageCallBack) {
			((IPoiCommentImageCallBack) callback).onPoiCommentImageFinish(
					requestId, poiDetail.getFeed(), poiDetail.getUser());
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * handle validate poi code finished.
	 */
	@SuppressWarnings("unchecked")
	private void handleValidatePoiCodeFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		// Missing keys leave their id at 0; for example, a body with only poiId 12 yields poiId 12
		// and couponId 0. Present values are cast to Integer and widened to long. A value the
		// parser yields as another number type throws a ClassCastException, which is reported as
		// an error.
		Map<String, Object> protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						HashMap.class);
		long poiId = 0;
		long couponId = 0;
		if (protocolBean.containsKey("poiId")) {
			poiId = (Integer) protocolBean.get("poiId");
		}
		if (protocolBean.containsKey("couponId")) {
			couponId = (Integer) protocolBean.get("couponId");
		}
		if (callback instanceof IValidatePoiCodeCallBack) {
			((IValidatePoiCodeCallBack) callback).onValidatePoiCodeFinish(
					requestId, poiId, couponId);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	/**
	 * handle surrounding finished.
	 */
	private void handleSurroundingFinished(String requestId,
			IServiceProxyCallback callback, BaseHttpResponse response) {
		PoiListBean protocolBean = JsonSerializer.getInstance()
				.fromJsonString((String) response.getResponseData(),
						PoiListBean.class);
		List<Poi> poi = new ArrayList<Poi>();
		List<Coupon> coupon = new ArrayList<Coupon>();
		wrapperPoiProtocolBean(protocolBean.getPoiList(), poi);
		wrapperCouponProtocolBean(protocolBean.getCouponList(), coupon);
		int total = protocolBean.getTotalResult();

		if (callback instanceof IPoiSearchCallBack) {
			((IPoiSearchCallBack) callback).onGetPoiListFinish(requestId, poi,
					coupon, total);
		} else {
			callback.onTransactionFinish(requestId);
		}
	}

	@Override
	public ITNHttpRequest createKeywordRequest(String ct, String bc, String kw,
			double lat, double lon, boolean nb, int idx, int cnt,
			String filter, String order, String sort) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_KEYWORD);
		RestHttpGetRequest categoryRequest = createDefaultGetRequest(
				getBaseUrl(), "/poi/searchByKeyword", requestId);
		// String arguments go in as given, while numbers and flags are turned into text; for
		// example, lat 31.2 becomes "31.2" and nb true becomes "true".
		categoryRequest.getParams().addParams("ct", ct);
		categoryRequest.getParams().addParams("bc", bc);
		categoryRequest.getParams().addParams("kw", kw);
		categoryRequest.getParams().addParams("lat", String.valueOf(lat));
		categoryRequest.getParams().addParams("lon", String.valueOf(lon));
		categoryRequest.getParams().addParams("nb", String.valueOf(nb));
		categoryRequest.getParams().addParams("idx", String.valueOf(idx));
		categoryRequest.getParams().addParams("cnt", String.valueOf(cnt));
		categoryRequest.getParams().addParams("filter", filter);
		categoryRequest.getParams().addParams("order", order);
		categoryRequest.getParams().addParams("sort", sort);
		// The anonymous policy answers true to both useHistoryData and cacheResponseForRequest.
		// The other requests here, apart from the category search, set no policy of their own.
		categoryRequest.setCachePolicy(new ITNHttpRequest.ICachePolicy() {

			@Override
			public boolean useHistoryData() {
				return true;
			}

			@Override
			public boolean cacheResponseForRequest() {
				return true;
			}
		});
		return categoryRequest;
	}

	@Override
	public ITNHttpRequest createPoiDetailRequest(long pid, long tpid, int fcnt,
			int ccnt, double lat, double lon) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_POI_DETAIL);
		RestHttpGetRequest poiDetailRequest = createDefaultGetRequest(
				getBaseUrl(), "/poi/getDetail", requestId);
		// Every argument is sent as its decimal text under its own parameter name.
		poiDetailRequest.getParams().addParams("pid", String.valueOf(pid));
		poiDetailRequest.getParams().addParams("tpid", String.valueOf(tpid));
		poiDetailRequest.getParams().addParams("fcnt", String.valueOf(fcnt));
		poiDetailRequest.getParams().addParams("ccnt", String.valueOf(ccnt));
		poiDetailRequest.getParams().addParams("lat", String.valueOf(lat));
		poiDetailRequest.getParams().addParams("lon", String.valueOf(lon));
		return poiDetailRequest;
	}

	@Override
	public ITNHttpRequest createAddFavoriteRequest(long pid, boolean isPush) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_ADD_FAVORITE);
		RestHttpPostRequest addFavoriteRequest = createDefaultPostRequest(
				getBaseUrl(), "/relationship/follow", requestId);
		// The poi id goes to the follow endpoint under the name id, and isPush as "true" or
		// "false".
		addFavoriteRequest.getParams().addParams("id", String.valueOf(pid));
		addFavoriteRequest.getParams().addParams("push", String.valueOf(isPush));
		return addFavoriteRequest;
	}

	@Override
	public ITNHttpRequest createPoiForwardRequest(long pid,
			String forwardContent, List<String> userList) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_POI_FORWARD);
		RestHttpPostRequest poiForwardRequest = createDefaultPostRequest(
				getBaseUrl(), "/comment/addPoiForward", requestId);
		poiForwardRequest.getParams().addParams("poiId", String.valueOf(pid));
		poiForwardRequest.getParams().addParams("cntt", forwardContent);
		// The user list is handed to addParams as a list rather than a joined string, leaving its
		// encoding to the parameter container.
		poiForwardRequest.getParams().addParams("uids", userList);
		return poiForwardRequest;
	}

	@Override
	public ITNHttpRequest createLoadPoiCommentImageRequest(long pid, int idx,
			int count) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_LOAD_POI_COMMENT_IMAGE);
		RestHttpGetRequest poiCommentImageRequest = createDefaultGetRequest(
				getBaseUrl(), "/poi/morePics", requestId);
		poiCommentImageRequest.getParams()
				.addParams("poiId", String.valueOf(pid));
		poiCommentImageRequest.getParams().addParams("idx", String.valueOf(idx));
		// count is sent under the name cnt, as the other paging requests do.
		poiCommentImageRequest.getParams().addParams("cnt",
				String.valueOf(count));
		return poiCommentImageRequest;
	}

	@Override
	public ITNHttpRequest createLoadPoiCommentRequest(long pid, long commentId,
			int count) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_LOAD_POI_COMMENT);
		RestHttpGetRequest poiCommentRequest = createDefaultGetRequest(
				getBaseUrl(), "/comment/loadPoiComment", requestId);
		poiCommentRequest.getParams().addParams("poiId", String.valueOf(pid));
		// The comment id is sent under pos, the same name the refresh request uses for its
		// position value.
		poiCommentRequest.getParams().addParams("pos",
				String.valueOf(commentId));
		poiCommentRequest.getParams().addParams("cnt",
				String.valueOf(count));
		return poiCommentRequest;
	}

	@Override
	public ITNHttpRequest createAddPoiCommentRequest(long pid, String comment,
			int rating, String imageId) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_ADD_POI_COMMENT);
		RestHttpPostRequest addCommentRequest = createDefaultPostRequest(
				getBaseUrl(), "/comment/addPoiComment", requestId);
		addCommentRequest.getParams().addParams("poiId", String.valueOf(pid));
		addCommentRequest.getParams().addParams("cntt", comment);
		// Optional fields are left out rather than sent empty. A rating of 0 or below adds no rat,
		// while 4 adds rat=4, and a null or empty imageId adds nothing. The image id uses the name
		// pid here, while the poi id goes as poiId.
		if(rating > 0){
			addCommentRequest.getParams().addParams("rat", String.valueOf(rating));	
		}
		if(imageId!=null && imageId.length()>0 ){
			addCommentRequest.getParams().addParams("pid", imageId);	
		}
		return addCommentRequest;
	}

	@Override
	public ITNHttpRequest createRefreshPoiCommentRequest(long pid, long pos,
			int count) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_REFRESH_POI_COMMENT);
		RestHttpGetRequest refreshCommentRequest = createDefaultGetRequest(
				getBaseUrl(), "/comment/refreshPoiComment", requestId);
		// Shares the comment handler with the load request; only the endpoint and the request id
		// ending differ.
		refreshCommentRequest.getParams().addParams("poiId", String.valueOf(pid));	
		refreshCommentRequest.getParams().addParams("pos",
				String.valueOf(pos));
		refreshCommentRequest.getParams().addParams("cnt",
				String.valueOf(count));
		return refreshCommentRequest;
	}

	@Override
	public ITNHttpRequest createValidatePoiCodeRequest(String poiCode) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_VALIDATE_POI_CODE);
		RestHttpGetRequest refreshCommentRequest = createDefaultGetRequest(
				getBaseUrl(), "/poi/validateCode", requestId);
		// String.valueOf turns a null code into the text null rather than leaving the parameter
		// out.
		refreshCommentRequest.getParams().addParams("poiCode", String.valueOf(poiCode));
		return refreshCommentRequest;
	}

	@Override
	public ITNHttpRequest createCategoryRequest(String ct, String bc,
			String ctg, double lat, double lon, boolean nb, int idx, int cnt,
			String coupon, String poisort, String sort) {
		String requestId = createRequestIdWithSuffix(SERVICE_TYPE_CATEGORY);
		RestHttpGetRequest categoryRequest = createDefaultGetRequest(
				getBaseUrl(), "/poi/searchByCategory", requestId);
		categoryRequest.getParams().addParams("ct", ct);
		// bc passes through String.valueOf, so a null bc is sent as the text null; the other
		// string arguments go in as given.
		categoryRequest.getParams().addParams("bc", String.valueOf(bc));
		categoryRequest.getParams().addParams("ctg", ctg);
		categoryRequest.getParams().addParams("lat", String.valueOf(lat));
		categoryRequest.getParams().addParams("lon", String.valueOf(lon));
		categoryRequest.getParams().addParams("nb", String.valueOf(nb));
		categoryRequest.getParams().addParams("idx", String.valueOf(idx));
		categoryRequest.getParams().addParams("cnt", String.valueOf(cnt));
		categoryRequest.getParams().addParams("coupon", coupon);
		categoryRequest.getParams().addParams("poisort", poisort);
		categoryRequest.getParams().addParams("sort", sort);
		// Same always-true cache policy as the keyword search.
		categoryRequest.setCachePolicy(new ITNHttpRequest.ICachePolicy() {
			@Override
			public boolean useHistoryData() {
				return true;
			}

			@Override
			public boolean cacheResponseForRequest() {
				return true;
			}
		});
		return categoryRequest;
	}
}
