package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

/**
 * Relies wholly on the base response parsing and adds no fields of its own.
 */
public class TencentUnbindResponse extends BaseServerResponse {

    public TencentUnbindResponse(final HttpResponse resposne) {
        super(resposne);
    }
}
