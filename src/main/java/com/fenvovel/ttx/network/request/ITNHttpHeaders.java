/*
 * Contract for an ordered header collection; DefaultHttpHeaders implements it with parallel lists.
 */
package com.fenvovel.ttx.network.request;

import java.util.List;

public interface ITNHttpHeaders {

    public void appendHeader(String headerName, String headerValue);

    public List<String> getHeaderNames();

    public String getHeaderValue(String headerName);
}
