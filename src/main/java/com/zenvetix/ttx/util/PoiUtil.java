/*
 * Sorts a list of PoiBean in place, nearest first, by the distance that
 * TTXLocationManager.getDelta gives between each point and the last known location. When no
 * location is known, the list is left unchanged.
 */
package com.zenvetix.ttx.util;

import android.location.Location;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiUtil {
    public static void sortPoiByDistance(List<PoiBean> aliasList) {

        final Location location = TTXLocationManager.getInstance()
                .getLastLocation();
        if (null != location) {
            Comparator<PoiBean> comparator = new Comparator<PoiBean>() {

                @Override
                public int compare(PoiBean src, PoiBean dest) {
                    double distanceSrc = TTXLocationManager.getDelta(
                            src.getLat(), src.getLon(), location.getLatitude(),
                            location.getLongitude());
                    double distanceDest = TTXLocationManager.getDelta(
                            dest.getLat(), dest.getLon(),
                            location.getLatitude(), location.getLongitude());
                    int result = distanceSrc > distanceDest ? 1
                            : (distanceSrc < distanceDest ? -1 : 0);
                    return result;
                }

            };
            Collections.sort(aliasList, comparator);
        }

    }
}
