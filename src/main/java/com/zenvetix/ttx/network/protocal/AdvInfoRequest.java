/*
 * Builds an anonymous GET request to /activity/ads with latitude, longitude, a fixed platform name
 * and a version string in the query.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpGetRequest;

public class AdvInfoRequest extends AnonymousHttpGetRequest {
	private double lat;
	private double lon;
	private String version;

	public AdvInfoRequest(double lat, double lon, String version) {
		super();
		this.lat = lat;
		this.lon = lon;
		this.version = version;
	}

	@Override
	protected String getUrl() {
		StringBuffer requestString = new StringBuffer();
		requestString.append(getBaseUrl()).append("?");
		// Doubles use Java's default double formatting, so 31.5 stays 31.5, while a value as small
		// as 0.0001 is written as 1.0E-4.
		requestString.append("lat=").append(lat);
		requestString.append("&lon=").append(lon);
		requestString.append("&p=").append("Android");
		requestString.append("&v=").append(getEncodedParameter(version));
		requestString.append("&ssoToken=").append(getSsoToken());
		return requestString.toString();
	}

	@Override
	public String getSubUrl() {
		return "/activity/ads";
	}

}
