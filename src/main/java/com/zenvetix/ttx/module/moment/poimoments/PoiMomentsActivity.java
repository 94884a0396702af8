/*
 * Shows the moments list for one point of interest, passed in as the JSON intent extra "poi".
 * onCreate parses that extra into poiBean, and every later step is keyed by it. getMomentsCache
 * and getAdapter read that POI's cache. refreshMoments and loadHistoryMoments ask
 * TTXMomentsManager for newer or older moments, and their callbacks update the inherited list and
 * progress views on the UI thread. Without the extra the activity finishes at once.
 */
package com.zenvetix.ttx.module.moment.poimoments;

import android.os.Bundle;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.BasicMomentsActivity;
import com.zenvetix.ttx.module.moment.TTXMomentsCache;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.moments.MomentsAdapter;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class PoiMomentsActivity extends BasicMomentsActivity {

	private PoiBean poiBean;

	@Override
	protected int getContentViewId() {
		return R.layout.poi_moment_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String poiSting = getIntent().getStringExtra("poi");
		if (poiSting != null) {
			// Parsed before super.onCreate so poiBean is already set if the base setup calls
			// getMomentsCache or getAdapter, both of which read it.
			poiBean = JsonSerializer.getInstance().fromJsonString(poiSting,
					PoiBean.class);
			super.onCreate(savedInstanceState);
			// momentListView is touched only after super.onCreate has returned.
			momentListView.setDisabled(true);
			ViewUtil.setScreenTitle(PoiMomentsActivity.this,
					poiBean.getName());
		} else {
			// super.onCreate must still run before finish to complete the lifecycle call; poiBean
			// stays null on this path.
			super.onCreate(savedInstanceState);
			finish();
		}
	}

	/**
	 * Overrides the base hook with no action, so this screen sets up no rotate image view.
	 */
	protected void initRotateImageView() {
	}
	
	protected TTXMomentsCache getMomentsCache() {
		return TTXMomentsManager.getInstance().getMomentsCacheByPoi(poiBean);
	}

	protected void refreshMoments() {
		TTXMomentsManager.getInstance().queryNewPoiMoments(poiBean,
				new TTXMomentsManager.IMomentsCallback() {

					@Override
					public void success() {
						// The manager answers through a callback, so the list update is posted
						// with runOnUiThread, which also runs at once when already on the UI
						// thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								momentListView.onLoadingFinished(null);
							}
						});
					}

					@Override
					public void fail() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ViewUtil.showNetworkErrorMessage(PoiMomentsActivity.this);
								momentListView.onLoadingError();
							}
						});
					}
				});
	}

	protected void loadHistoryMoments() {
		// Older moments for the same POI; on success the list is told history loading ended and
		// the footer spinner is hidden.
		TTXMomentsManager.getInstance().queryOldPoiMoments(poiBean,
				new TTXMomentsManager.IMomentsCallback() {

					@Override
					public void success() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								momentListView.onLoadingHistoryFinished();
								if (moreProgressView != null) {
									moreProgressView.setVisibility(View.INVISIBLE);
								}
							}
						});
					}

					@Override
					public void fail() {
						// On failure only the footer spinner is hidden; the list is not told that
						// history loading finished.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (moreProgressView != null) {
									moreProgressView.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
				});
	}
	
	@Override
	protected View getHeaderItemView() {
		// No header row on the POI screen.
		return null;
	}
	
	@Override
	protected MomentsAdapter getAdapter() {
		return new PoiMomentsAdapter(PoiMomentsActivity.this, getMomentsCache(), poiBean);
	}
}
