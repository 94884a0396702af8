/*
 * Hands the response straight to AbstractMessageResponse's constructor and adds no behaviour of
 * its own.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class MessageLoadResponse extends AbstractMessageResponse {

    public MessageLoadResponse(HttpResponse response) {
        super(response);
    }
}
