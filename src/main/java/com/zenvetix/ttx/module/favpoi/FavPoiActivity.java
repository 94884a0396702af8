/*
 * Screen listing favorite shops, either the user's own or a friend's, chosen by the userId extra.
 * For the user's own list it queries FavPoiManager only when the manager's list is empty. For a
 * friend's list it always queries, and stores the result in favPois for the adapter to read
 * through getFavPois. Query callbacks post to the UI thread to close the loading dialog and call
 * update, which also runs on every resume. Each pause calls the manager's batchDislike.
 */
package com.zenvetix.ttx.module.favpoi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.favpoi.view.MyFavPoiAdapter;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.List;

public class FavPoiActivity extends CommonActivity {

	ListView myFavPoiList;
	View noResultView;

	List<PoiBean> favPois;

	boolean isMe;

	@Override
	protected void onPause() {
		super.onPause();
		FavPoiManager.getInstance().batchDislike();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every return to the screen so the rows match the manager's current state.
		update();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav_poi);

		ViewUtil.setScreenTitle(this, R.string.favorite_shop);

	    // A missing extra reads as 0, so isMe becomes true. Any positive id, for example 42, loads
	    // that user's list instead.
	    long userId = getIntent().getLongExtra("query_fav_poi_by_userId", 0);
	    isMe = userId <= 0;

	    noResultView = findViewById(R.id.no_result_layout);
	    myFavPoiList = (ListView) findViewById(R.id.list_my_fav_poi);
	    myFavPoiList.setAdapter(new MyFavPoiAdapter(this, isMe));
	    myFavPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiBean poiBean = (PoiBean) parent.getItemAtPosition(position);
				ActivityFlowUtil.startPoiDetail(FavPoiActivity.this, poiBean);
				ClientLogger.logEvent("EVENT_POI_FAV_ITEM", FavPoiActivity.this);
			}
		});

		FavPoiManager.IFavPoiCallback callback = new FavPoiManager.IFavPoiCallback(){
			@Override
			public void success(List<PoiBean> result) {
				// A null result keeps any earlier list, but the screen is still refreshed.
				if (result != null) {
					favPois = result;
				}

				// View changes are posted to the UI thread, since views may only be changed there.
				FavPoiActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissLoading();
						update();
					}
				});
			}
			@Override
			public void fail() {
				FavPoiActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissLoading();
						ViewUtil.showNetworkErrorMessage(FavPoiActivity.this);
					}
				});
			}
		};

	    if (isMe) {
	    	// A non-empty cached list is shown without a network query or loading dialog.
	    	if (FavPoiManager.getInstance().getPoiList().size() == 0) {
	    		showLoading();
	    		FavPoiManager.getInstance().queryAllFavPois(callback);
	    	}
		} else {
			showLoading();
			FavPoiManager.getInstance().queryFriendFavPois(userId, callback);
		}
	}

	private void update() {
		if (myFavPoiList != null) {
			ListAdapter adapter = myFavPoiList.getAdapter();
			if (adapter instanceof BaseAdapter) {
				BaseAdapter baseAdapter = (BaseAdapter) adapter;
				baseAdapter.notifyDataSetChanged();
			}
			// leave the list and noResultView untouched while the loading dialog is being displayed.
			if ((loadingDialog != null && !loadingDialog.isShowing()) || (loadingDialog == null)) {
				if (adapter.getCount() == 0) {
					myFavPoiList.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
				} else {
					myFavPoiList.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}
			}
			// Forces the visible rows to rebind even when the adapter is not a BaseAdapter.
			myFavPoiList.invalidateViews();
		}
	}

	/**
	 * Stays null until a query returns a non-null result, which for the user's own list happens
	 * only when a query was made.
	 */
	public List<PoiBean> getFavPois() {
		return favPois;
	}

}
