/*
 * POST request that sends the parameter string as a form-encoded body and places only the ssoToken
 * in the URL.
 */
package com.fenvovel.ttx.network.request;

import com.fenvovel.ttx.network.TNNetworkConfig;

import java.net.URLEncoder;

public class RestHttpPostRequest extends RestHttpRequest {

    public RestHttpPostRequest(String baseUrl, String requestId) {
        super(new DefaultHttpParams(), baseUrl, requestId);
    }

    @Override
    public String getUrl() {
        String valueEncoded = null;
        try {                
            // The token is checked for null before encoding; with no token the URL is the bare
            // baseUrl.
            valueEncoded = TNNetworkConfig.getInstance().getSsoToken() == null ? null : URLEncoder.encode(
                    TNNetworkConfig.getInstance().getSsoToken(), "UTF-8"
                    );
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        if(valueEncoded == null){
            return this.baseUrl;
        }else{
            return this.baseUrl + "?ssoToken="+valueEncoded;
        }            
    }

    @Override
    public byte[] getBytes() {
        // The body comes from toParameterString, which also appends the token and signature, and
        // String.getBytes converts it with the platform default charset.
        String paramsForPost = this.getParams().toParameterString();
        return paramsForPost == null ? "".getBytes() : paramsForPost.getBytes();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

}
