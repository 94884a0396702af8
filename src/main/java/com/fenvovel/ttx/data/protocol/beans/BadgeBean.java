package com.fenvovel.ttx.data.protocol.beans;

/**
 * The bean contains the badge value of last login.
 */
public class BadgeBean {
}
