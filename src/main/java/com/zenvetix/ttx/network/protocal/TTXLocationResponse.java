/*
 * Turns a 200 locate reply into an Android Location and an optional street name. The body is
 * parsed twice: first into a SimpleResponseBean to check that status equals 1, then as a
 * JSONObject to read the location object.
 */
package com.zenvetix.ttx.network.protocal;

import android.location.Location;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.SimpleResponseBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import org.json.JSONObject;

public class TTXLocationResponse {

    private Location location;
    private String street;

    public TTXLocationResponse(HttpResponse response) {
        if (response.getStatus() == 200) {
            boolean isSucceed = true;

            SimpleResponseBean simpleResponse = JsonSerializer.getInstance()
                    .fromJsonString(response.getResponseString(),
                            SimpleResponseBean.class);

            isSucceed = simpleResponse.getStatus() == 1 ? true : false;

            if (isSucceed) {
                try {

                    // Any JSON or number error is printed and leaves location null, so callers
                    // must check getLocation for null.
                    JSONObject json = new JSONObject(response.getResponseString());
                    if (json.has("location")) {
                        JSONObject loc = json.getJSONObject("location");
                        Location location = new Location("ttx");
                        // The coordinates arrive as strings and are parsed with Double.valueOf, so
                        // "31.2" becomes 31.2. Latitude and longitude are required; accuracy and
                        // street are optional.
                        location.setLatitude(Double.valueOf(loc.getString("latitude")));
                        location.setLongitude(Double.valueOf(loc.getString("longitude")));
                        if (loc.has("accuracy")) {
                            location.setAccuracy(Float.valueOf(loc.getString("accuracy")));
                        }
                        if (loc.has("street")) {
                            this.street = loc.getString("street");
                        }
                        // The fix time is the local time of parsing, not a value from the server.
                        location.setTime(System.currentTimeMillis());
                        this.location = location;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    public Location getLocation() {
        return location;
    }

    public String getStreet() {
        return street;
    }
}
