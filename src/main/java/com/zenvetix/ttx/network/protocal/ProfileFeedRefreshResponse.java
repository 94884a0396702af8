/*
 * Parses a profile feed refresh reply entirely through GeneralFeedListResponse, adding nothing of
 * its own.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class ProfileFeedRefreshResponse extends GeneralFeedListResponse{

    public ProfileFeedRefreshResponse(HttpResponse response) {
        super(response);
    }



}
