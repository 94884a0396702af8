/*
 * Adds two named status codes, 2 and 3, to SimpleResponseBean.
 */
package com.fenvovel.ttx.data.protocol.beans;

public class VerifyCodeResponseBean extends SimpleResponseBean {
    public static final int STATUS_DUPLICATE = 2;
    public static final int STATUS_SELF_BINDED = 3;
}
