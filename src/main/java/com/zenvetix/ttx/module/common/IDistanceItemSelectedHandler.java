/*
 * Declares one callback that reports a selected distance as a string.
 */
package com.zenvetix.ttx.module.common;

public interface IDistanceItemSelectedHandler {
    public void onItemSelected(String distance);
}
