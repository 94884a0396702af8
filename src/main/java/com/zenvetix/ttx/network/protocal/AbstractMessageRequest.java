/*
 * Abstract GET request base that adds no members to HttpGetRequest.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public abstract class AbstractMessageRequest extends HttpGetRequest {

}
