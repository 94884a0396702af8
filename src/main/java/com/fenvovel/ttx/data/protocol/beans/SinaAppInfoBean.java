package com.fenvovel.ttx.data.protocol.beans;

/**
 * Reply of /sina/appinfo. The client reads no value from it.
 */
public class SinaAppInfoBean {
}
