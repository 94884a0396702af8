/*
 * Refresh reply for the square feed; parsing is inherited entirely from GeneralFeedListResponse.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class SquareFeedRefreshResponse extends GeneralFeedListResponse {
    public SquareFeedRefreshResponse(HttpResponse response) {
        super(response);
    }
}
