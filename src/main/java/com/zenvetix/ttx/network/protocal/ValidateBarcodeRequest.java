/*
 * Builds an anonymous GET that submits a scanned code, URL-encoded, with an optional location and
 * the session token.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class ValidateBarcodeRequest extends AnonymousHttpGetRequest {

    private String code;
    private double lat;
    private double lon;

    public ValidateBarcodeRequest(final String code, final double lat, final double lon) {
        super();
        this.code = code;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    protected String getUrl() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getBaseUrl());
        sb.append("?code=").append(getEncodedParameter(this.code));
        // The location is sent only when both coordinates are nonzero. For example, lat 0 with lon
        // 121.5 omits both lat and lon.
        if (lat != 0 && lon != 0) {
            sb.append("&lat=").append(String.valueOf(this.lat));
            sb.append("&lon=").append(String.valueOf(this.lon));
        }
        sb.append("&ssoToken=").append(this.getSsoToken());
        return sb.toString();
    }

    @Override
    public String getSubUrl() {
        return "/poi/scanQRCode";
    }
}
