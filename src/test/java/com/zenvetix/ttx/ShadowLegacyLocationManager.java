/*
 * Robolectric sends LocationManager calls to this shadow, which keeps all of
 * ShadowLocationManager's behaviour except removeGpsStatusListener, whose body it replaces with an
 * empty one.
 */
package com.zenvetix.ttx;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The location manager as the app's target SDK (10) has it: taking away a GPS status listener
 * that was never added (GPS is off in the tests) does nothing. Robolectric's refuses every
 * GpsStatus call, which would end the app's exit (ActivityFlowUtil.startExit) half-way, at the
 * location service. Named in robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowLegacyLocationManager extends ShadowLocationManager {

    /**
     * There is no super call, so the listener is ignored whether or not it was ever added, and
     * nothing is thrown.
     */
    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
