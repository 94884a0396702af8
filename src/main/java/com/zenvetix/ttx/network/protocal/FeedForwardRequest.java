/*
 * POST that forwards a feed with added text. Sync flags are passed on encoded when non-null. Any
 * listed users are mentioned by nickname in a single encoded uids value.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.List;

public class FeedForwardRequest extends HttpPostRequest {
	public FeedForwardRequest(long feedId, String content,
			List<UserInfo> userInfoList, String syncFlags) {
		StringBuffer sb = new StringBuffer();
		sb.append("fid=").append(getEncodedParameter("" + feedId));
		sb.append("&cntt=").append(getEncodedParameter(content));

		if (syncFlags != null) {
			sb.append("&sync=").append(getEncodedParameter(syncFlags));
		}

		if (userInfoList != null && userInfoList.size() > 0) {
			sb.append("&uids=");
			String tempUser = null;
			// Nicknames are joined with a space and each gets an '@', so users ann and bo give
			// "@ann @bo". A null or empty list leaves out uids.
			for (UserInfo userInfo : userInfoList) {
				if(tempUser == null)
					tempUser = "@" + userInfo.getUserInfoBean().getNickName();
				else
					tempUser = tempUser + " @" + userInfo.getUserInfoBean().getNickName();
			}
			sb.append(getEncodedParameter(tempUser));
		}
		postData = sb.toString().getBytes();
	}

	@Override
	public String getSubUrl() {
		return "/comment/addFeedForward";
	}

}
