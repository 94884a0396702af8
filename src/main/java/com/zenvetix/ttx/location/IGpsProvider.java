/*
 * Location source lifecycle: start, stop, state query and callback-based requests.
 */
package com.zenvetix.ttx.location;

public interface IGpsProvider {
	public void initGpsProvider();

	public void requestLocation(IGpsCallback callback);

	public void stop();

	public void start();

	public boolean isStarted();
}
