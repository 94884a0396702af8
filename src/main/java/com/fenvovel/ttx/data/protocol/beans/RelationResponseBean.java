package com.fenvovel.ttx.data.protocol.beans;

/**
 * Reply of adding, confirming or cancelling a friend. The client reads no value from it.
 */
public class RelationResponseBean {
}
