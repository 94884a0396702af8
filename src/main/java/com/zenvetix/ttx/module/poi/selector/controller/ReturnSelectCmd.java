/*
 * Ends the selector activity with RESULT_OK and passes the chosen POI back to the caller. When the
 * notification body is a Poi, its id, name and category, plus a JSON form of the whole Poi, go
 * into the result intent. Any other body still finishes with RESULT_OK, with an intent that
 * carries no extras.
 */
package com.zenvetix.ttx.module.poi.selector.controller;

import android.app.Activity;
import android.content.Intent;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import org.puremvc.java.multicore.interfaces.INotification;

public class ReturnSelectCmd extends CommonCmd {

    public ReturnSelectCmd(CommonMvcActivity activity) {
        super(activity);
    }

    /*
     * (non-Javadoc)
     * @see org.puremvc.java.multicore.interfaces.ICommand#execute(org.puremvc.java.multicore.interfaces.INotification)
     */
    @Override
    public void execute(INotification notification) {
        Activity act = getActivity();
        Intent resultIntent = new Intent();

        Object data = notification.getBody();

        if (data instanceof Poi) {
            Poi poi = (Poi) data;
            resultIntent.putExtra("extra.share.poi.id", poi.getPoiBean().getId());
            resultIntent.putExtra("extra.common.poiname", poi.getPoiBean().getName());
            resultIntent.putExtra("extra.common.poicat", poi.getPoiBean().getCategory());
            resultIntent.putExtra("extra.common.poi", JsonSerializer.getInstance()
                    .toJson(poi));
        }

        // The result is set before finish so it is delivered to the caller when the activity
        // closes.
        act.setResult(Activity.RESULT_OK, resultIntent);
        act.finish();
    }
}
