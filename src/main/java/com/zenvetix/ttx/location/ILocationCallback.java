/*
 * One-method interface whose updateLocation takes no arguments and returns nothing.
 */
package com.zenvetix.ttx.location;

public interface ILocationCallback {
	public void updateLocation();
}
