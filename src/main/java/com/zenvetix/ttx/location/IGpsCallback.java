/*
 * Receives a lookup outcome: fail, or success with location and address.
 */
package com.zenvetix.ttx.location;

import android.location.Location;

public interface IGpsCallback {
	public void fail();

	public void success(Location location, String addr);
}
