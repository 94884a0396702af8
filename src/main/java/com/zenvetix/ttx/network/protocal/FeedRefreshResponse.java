/*
 * Reply to a feed-refresh call; all parsing is done by GeneralFeedListResponse.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class FeedRefreshResponse extends GeneralFeedListResponse {

	public FeedRefreshResponse(HttpResponse response) {
		super(response);
	}
}
