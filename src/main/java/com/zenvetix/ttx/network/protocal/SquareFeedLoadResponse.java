/*
 * Load reply for the square feed; all parsing is inherited from GeneralFeedListResponse.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class SquareFeedLoadResponse extends GeneralFeedListResponse {
    public SquareFeedLoadResponse(HttpResponse response) {
        super(response);
    }
}
