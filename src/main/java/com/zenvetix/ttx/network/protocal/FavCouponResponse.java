/*
 * Parses the favourite coupon reply, a JSON array. Each element map is converted to a CouponBean,
 * and each valid one is wrapped in a CouponInstBean that carries its point of interest and is
 * marked as liked.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavCouponResponse {
	List<CouponInstBean> favCouponList;

	public List<CouponInstBean> getFavCouponList() {
		return favCouponList;
	}

	/**
	 * On a non-200 reply favCouponList stays null. On 200 it is a new list, which is empty when no
	 * element passes isCouponVaild.
	 */
	public FavCouponResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			List list = JsonSerializer.getInstance().fromJsonString(
					response.getResponseString(), List.class);
			favCouponList = new ArrayList<CouponInstBean>();
			for (int i = 0; i < list.size(); i++) {
				Map temp = (Map) list.get(i);
				CouponBean bean = JsonSerializer.getInstance().fromJsonMapper(temp, CouponBean.class);
				if (isCouponVaild(bean)) {
					CouponInstBean cib = new CouponInstBean();
					cib.setCouponJson(bean);
					cib.setPoiInfo(bean.findPoi());
					cib.setLiked(true);
					favCouponList.add(cib);
				}
			}
		}
	}

	/**
	 * A coupon is kept only when its id is positive and findPoi returns non-null; an id of 0 or a
	 * coupon without a place is dropped.
	 */
	private boolean isCouponVaild(CouponBean cb) {
		return cb.getId() > 0 && cb.findPoi() != null;
	}
}
