/*
 * Builds the GET URL for a keyword suggestion query from values fixed at construction. getUrl
 * starts from getBaseUrl and appends the keyword, the coordinates, optional province, city,
 * category and business-circle filters, the result count and the SSO token as query parameters.
 * getSubUrl supplies this endpoint's path.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpGetRequest;

public class KeyWordSuggestRequest extends HttpGetRequest {
    
    private double lat;
    private double lon;
    private String province;
    private String city;
    private String keyword;
    private String category;
    private String businessCircle;
    private int count;
    
    public KeyWordSuggestRequest(String province, String city, String keyword, double lat, double lon, String category, String businessCircle, int count) {
        super();
        this.province = province;
        this.city = city;
        this.keyword = keyword;
        this.lat = lat;
        this.lon = lon;
        this.category = category;
        this.businessCircle = businessCircle;
        this.count = count;
    }

    @Override
    protected String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getBaseUrl());
        // keyword comes first because it opens the query string with "?"; every later parameter
        // starts with "&".
        sb.append("?kw=").append(getEncodedParameter(keyword));
        // Coordinates are appended as plain double text, e.g. 31.2 gives "&lat=31.2", without
        // getEncodedParameter.
        sb.append("&lat=").append(lat);
        sb.append("&lon=").append(lon);
        // A null optional filter is left out of the URL entirely rather than sent empty.
        if(province != null){
            sb.append("&pv=").append(getEncodedParameter(province));
        }
        if(city != null){
            sb.append("&ct=").append(getEncodedParameter(city));
        }
        if(category != null){
            sb.append("&ctg=").append(getEncodedParameter(category));
        }
        if(businessCircle != null){
            sb.append("&bc=").append(getEncodedParameter(businessCircle));
        }
        // count is appended as a raw int, e.g. 10 gives "&cnt=10".
        sb.append("&cnt=").append(count);
        sb.append("&ssoToken=").append(getSsoToken());
        return sb.toString();
    }
    
    @Override
    public String getSubUrl() {
        return "/poi/suggestion";
    }
    
}
