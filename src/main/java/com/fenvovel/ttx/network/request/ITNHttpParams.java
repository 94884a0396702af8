/*
 * Contract for building request parameters, including the fixed names that the default
 * implementation appends for the token and the signature.
 */
package com.fenvovel.ttx.network.request;

import java.io.Serializable;
import java.util.List;

public interface ITNHttpParams extends Serializable{

    String PARAM_KEY_SIGNATURE = "signature";

    String PARAM_KEY_SSOTOKEN = "ssoToken";

    /**
     * Parameters whose names start with this text have their values fed, in order, into the
     * signature that DefaultHttpParams computes.
     */
    public static final String SECURITY_PARAM_PREFIX = "ttx";

    /**
     * Add a param to request
     * 
     * @param name name of the param
     * @param value value of the param
     */
    public void addParams(String name, String value);

    public void addParams(String name, List<String> paramValues);

    /**
     * Gets the request parameter string in the format "pname1=pvalue1&pname2=pvalue2...".
     * 
     * @return the request parameter string
     */
    public String toParameterString();

}
