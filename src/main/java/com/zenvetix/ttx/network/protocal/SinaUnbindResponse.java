/*
 * Wraps the unbind reply; all status handling comes from BaseServerResponse.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class SinaUnbindResponse extends BaseServerResponse{
    public SinaUnbindResponse(HttpResponse resposne) {
        super(resposne);
    }
}
