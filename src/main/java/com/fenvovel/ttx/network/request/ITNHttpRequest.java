/*
 * Describes a request that the sender can execute: its URL, body as a stream or bytes, content
 * type, headers, id and cache policy. RestHttpRequest and its subclasses implement it. They answer
 * false to isStream and null to getInputStream, so their content always comes from getBytes.
 */
package com.fenvovel.ttx.network.request;

import java.io.InputStream;
import java.io.Serializable;

public interface ITNHttpRequest extends Serializable{
    /**
     * Returns an input stream to read content.
     * 
     * @return an input stream object used to read the content
     */
    public InputStream getInputStream();

    /**
     * Returns a byte array to read content.
     * 
     * @return byte array of content
     */
    public byte[] getBytes();

    public boolean isStream();

    /**
     * Returns the content type.
     * 
     * @return the content type
     */
    public String getContentType();

    /**
     * Returns the url.
     * 
     * @return the url
     */
    public String getUrl();

    public String getRequestId();

    public ITNHttpHeaders getHeaders();

    public ICachePolicy getCachePolicy();
    
    public void setCachePolicy(ICachePolicy policy);
    
    /**
     * On a RestHttpRequest the policy is null until setCachePolicy has been called.
     */
    public interface ICachePolicy{
        public boolean cacheResponseForRequest();
        public boolean useHistoryData();
    }
}
