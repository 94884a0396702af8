/*
 * Narrows the shared moments adapter to one POI. Locally created moments count only when their POI
 * id matches the screen's POI. Each moment's address row is hidden, since the activity already
 * shows the POI name as the title.
 */
package com.zenvetix.ttx.module.moment.poimoments;

import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXLocalMoment;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

public class PoiMomentsAdapter extends MomentsAdapter {

	PoiBean poiBean;

	public PoiMomentsAdapter(BasicMomentsActivity activity,
			TTXMomentsCache momentsCache, PoiBean poi) {
		super(activity, momentsCache);
		poiBean = poi;
	}

	protected boolean isValidLocalMoment(TTXLocalMoment moment) {
		// Returns false if either POI is null; otherwise compares ids, e.g. a moment at POI 7 is
		// kept only on the screen for POI 7.
		return moment.getPoi() != null && poiBean != null
				&& moment.getPoi().getId() == poiBean.getId();
	}

	protected void prepareAddress(View momentView, PoiBean poi) {
		// Hidden for every moment, whatever POI is passed in.
		momentView.findViewById(R.id.moment_address_container).setVisibility(
				View.GONE);
	}
}
