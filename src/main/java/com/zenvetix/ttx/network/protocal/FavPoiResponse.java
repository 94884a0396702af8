/*
 * Parses the favourite point reply, a JSON array, by converting each element map to a PoiBean. On
 * a non-200 reply favPoiList stays null; on 200 it is a new list, possibly empty.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavPoiResponse {
	List<PoiBean> favPoiList;

	public List<PoiBean> getFavPoiList() {
		return favPoiList;
	}

	public FavPoiResponse(HttpResponse response) {
		if (response.getStatus() == 200) {
			List list = JsonSerializer.getInstance().fromJsonString(
					response.getResponseString(), List.class);
			favPoiList = new ArrayList<PoiBean>();
			for (int i = 0; i < list.size(); i++) {
				Map temp = (Map) list.get(i);
				PoiBean bean = JsonSerializer.getInstance()
						.fromJsonMapper(temp, PoiBean.class);
				// An entry is kept if either identifier is non-zero: id 0 with tnPoiId 7 is kept,
				// while both 0 drops the entry. Every kept bean is marked liked.
				if (bean.getId() != 0 || bean.getTnPoiId() != 0) {
					bean.setLiked(true);
					favPoiList.add(bean);
				}
			}
		}
	}
}
