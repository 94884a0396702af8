/*
 * Parses a profile feed load reply entirely through GeneralFeedListResponse, adding nothing of its
 * own.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class ProfileFeedLoadResponse extends GeneralFeedListResponse{

    public ProfileFeedLoadResponse(HttpResponse response) {
        super(response);
    }
   
}
