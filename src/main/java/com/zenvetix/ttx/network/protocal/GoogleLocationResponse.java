/*
 * Parses the location reply into a JSONObject at construction when the status is 200, and builds
 * an Android Location only when getLocation is called. A JSON parse failure is printed and leaves
 * json null, so getLocation then returns null.
 */
package com.zenvetix.ttx.network.protocal;

import android.location.Location;
import android.location.LocationManager;

import com.zenvetix.ttx.network.HttpResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * GoogleLocationResponse. 
 * 
 */

public class GoogleLocationResponse
{
	private JSONObject json;

	public GoogleLocationResponse(HttpResponse httpResponse)
	{
		if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK)
		{
			try
			{
				json = new JSONObject(httpResponse.getResponseString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads latitude, longitude and accuracy from the nested location object as strings and
	 * converts them to numbers. Returns null when json is null, the location key is absent, or a
	 * field lookup throws JSONException.
	 */
	public Location getLocation()
	{
		if (json != null && json.has("location"))
		{
			try
			{
				JSONObject jsonObject = json.getJSONObject("location");
				// The Location is tagged with the network provider name.
				Location location = new Location(LocationManager.NETWORK_PROVIDER);

				location.setLatitude(Double.valueOf(jsonObject.getString("latitude")));
				location.setLongitude(Double.valueOf(jsonObject
						.getString("longitude")));
				location.setAccuracy(Float.valueOf(jsonObject.getString("accuracy")));

				return location;
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
}
