/*
 * Builds the POST body for "/comment/addPoiForward" through DefaultHttpParams. Its
 * toParameterString output is converted to bytes and stored in postData when the object is
 * constructed.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.network.request.DefaultHttpParams;

import java.util.List;

/**
 * Request object for forwarding to POI.
 */
public class PoiForwardRequest extends HttpPostRequest {

	/**
	 * Each user in userList adds its own uids entry, so two users give two uids keys; a null or
	 * empty list sends none. sync is added only when non-null.
	 */
	public PoiForwardRequest(long poiId, String content, List<UserInfo> userList, String sync) {
		DefaultHttpParams params = new DefaultHttpParams();
		params.addParams("poiId", "" + poiId);
		params.addParams("cntt", content);
		if (userList != null && userList.size() > 0) {
			for (UserInfo user : userList ) {
				params.addParams("uids", "" + user.getUserInfoBean().getUserId());
			}
		}
		if (sync != null) {
			params.addParams("sync", sync);
		}
		postData = params.toParameterString().getBytes();
	}
	
	/**
	 * This short form sends no content, only the POI id plus optional values. sync is added when
	 * non-null, and remindUserId only when it is positive.
	 */
	public PoiForwardRequest(long poiId, String sync, long remindUserId) {
        DefaultHttpParams params = new DefaultHttpParams();
        params.addParams("poiId", String.valueOf(poiId));
        if (sync != null) {
        	params.addParams("sync", sync);
        }
        if (remindUserId > 0) {
            params.addParams("remindUserId", String.valueOf(remindUserId));
        }
        postData = params.toParameterString().getBytes();
    }

	@Override
	public String getSubUrl() {
		return "/comment/addPoiForward";
	}
	
}
