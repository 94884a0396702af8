package com.fenvovel.ttx.data.protocol.beans;

/**
 * Reply of /qq/appinfo. The client reads no value from it.
 */
public class TencentAppInfoBean {
}
