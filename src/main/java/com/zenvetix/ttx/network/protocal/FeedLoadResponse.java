/*
 * Reply to a feed-load call; all parsing is done by GeneralFeedListResponse.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class FeedLoadResponse extends GeneralFeedListResponse {

	public FeedLoadResponse(HttpResponse response) {
		super(response);
	}
}
