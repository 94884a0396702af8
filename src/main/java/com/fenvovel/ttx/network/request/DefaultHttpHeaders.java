/*
 * Stores request headers as two parallel lists, with the name at index i paired with the value at
 * index i, in insertion order. RestHttpRequest fills one per request, and readers get headers back
 * through getHeaderNames and getHeaderValue.
 */
package com.fenvovel.ttx.network.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultHttpHeaders implements ITNHttpHeaders, Serializable {
    
    private static final long serialVersionUID = 1L;
    private java.util.List<String> keys = new ArrayList<String>();
    private java.util.List<String> values = new ArrayList<String>();

    @Override
    public void appendHeader(String headerName, String headerValue) {
        // Dropping a pair when either part is null keeps both lists the same length, which
        // getHeaderValue relies on.
        if (headerName != null && headerValue != null) {
            this.keys.add(headerName);
            this.values.add(headerValue);
        }
    }

    @Override
    public List<String> getHeaderNames() {
        // Returns the internal list itself, so callers see headers appended later.
        return keys;
    }

    @Override
    public String getHeaderValue(String name) {
        // With a repeated name, indexOf finds the first entry, so only the first value added is
        // returned; an unknown name gives null.
        int index = keys.indexOf(name);
        return index != -1 ? values.get(index) : null;
    }
}
