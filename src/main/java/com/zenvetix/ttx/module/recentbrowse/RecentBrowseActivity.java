/*
 * Shows the places the user browsed recently and lets the user sync that list with the server. The
 * adapter is built over the list object that RecentBrowseManager itself changes, so any change
 * shows up once notifyDataSetChanged is called. The activity makes that call after a manager
 * notification, after returning from place detail, and after a sync. A sync first checks that the
 * account has a mobile number, and may pass through the phone-change screen before it goes on. It
 * then sends the known place ids with poiTimeLine and appends the places that come back.
 */
package com.zenvetix.ttx.module.recentbrowse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.recentbrowse.view.RecentBrowseAdapter;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.RecentBrowsePoiRequest;
import com.zenvetix.ttx.network.protocal.RecentBrowsePoiResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBrowsedBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RecentBrowseActivity extends CommonActivity implements Observer {
	ListView poiBrowsedList;

	public static final int REQUEST_CODE_PHONE = 1000;
	public static final int REQUEST_CODE_POI = 1002;
	List<PoiBean> poiList;
	View noPoiBrowsed;
	private View infoArea;

	/**
	 * Static time line sent with each sync. Each sync response that carries data replaces it with
	 * the server's value. storeRecentBrowseData resets it and couponTimeLine to 0, so the next
	 * sync after a store starts from 0.
	 */
	public static long poiTimeLine = 0;
	public static long couponTimeLine = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_browse);
		ViewUtil.setScreenTitle(this, R.string.recent_browse_title_text);
		infoArea = (TextView) findViewById(R.id.refresh_info_area);
		initRecentBrowseList();
		// Runs update whenever the manager posts NOTIFICATION_POI_LIST_UPDATE; onDestroy removes
		// the registration again.
		TNMessageCenter.defaultMessageCenter().registerObserver(this,
				RecentBrowseManager.NOTIFICATION_POI_LIST_UPDATE);
		// The title button syncs the list with the server.
		findViewById(R.id.title_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMobileBanding();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TNMessageCenter.defaultMessageCenter().removeObserver(this);
	}

	/**
	 * The manager added places to the shown list; it posts this on the UI thread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		((BaseAdapter) poiBrowsedList.getAdapter()).notifyDataSetChanged();
		// The empty placeholder is set both ways here, so it hides again once places arrive after
		// an empty start.
		noPoiBrowsed.setVisibility(poiList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void initRecentBrowseList() {
		poiBrowsedList = (ListView) findViewById(R.id.list_poi);
		// getPoiBrowsedList returns the manager's own field, so the adapter reads the same list
		// that addPoi and updatePoi change; no copy is made.
		poiList = RecentBrowseManager.getInstance().getPoiBrowsedList();
		poiBrowsedList.setAdapter(new RecentBrowseAdapter(this, poiList));
		noPoiBrowsed = (LinearLayout) findViewById(R.id.no_result_layout);
		((TextView) noPoiBrowsed.findViewById(R.id.no_result_textview))
				.setText(R.string.recent_browse_no_result);
		poiBrowsedList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PoiBean poiBean = (PoiBean) parent
								.getItemAtPosition(position);
						if (poiBean != null) {
							ActivityFlowUtil.startPoiDetail(
									RecentBrowseActivity.this, REQUEST_CODE_POI,
									new Poi(poiBean));
						}
					}
				});
		// The placeholder is only forced visible here; when the list has entries its visibility
		// stays as the layout sets it.
		if (poiList == null || poiList.size() == 0) {
			noPoiBrowsed.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The phone-change screen was opened from popMobileBanding; the sync goes ahead only if
		// that screen returns RESULT_OK.
		if (requestCode == REQUEST_CODE_PHONE) {
			if (resultCode == RESULT_OK) {
				requestRecentBrowse();
			}
		}
		// Returning from place detail with RESULT_OK redraws the rows from the shared list.
		if (requestCode == REQUEST_CODE_POI) {
			if (resultCode == RESULT_OK) {
				BaseAdapter adapter = (BaseAdapter) poiBrowsedList.getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the refresh area, then sends every known place id together with poiTimeLine. All view
	 * changes in the callback go through runOnUiThread. A response without a PoiBrowsedBean counts
	 * as a failed sync and shows the failure toast instead.
	 */
	private void requestRecentBrowse() {
		infoArea.setVisibility(View.VISIBLE);
		List<Long> poiIds = RecentBrowseManager.getInstance().getPoiIds();
		RecentBrowsePoiRequest requestPoi = new RecentBrowsePoiRequest(poiIds,
				poiTimeLine);
		NetworkTask.execute(requestPoi, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				RecentBrowsePoiResponse poiResponse = new RecentBrowsePoiResponse(
						response);
				PoiBrowsedBean poiBrowsedBean = poiResponse.getPoiBrowsedBean();
				if (poiBrowsedBean != null) {
					// The new time line is stored before the UI work is posted, so the next sync
					// sends it even if that work has not run yet.
					poiTimeLine = poiBrowsedBean.getTimeLine();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Added here, on the UI thread, since the adapter shows this list.
							if (poiBrowsedBean.getNewPois() != null) {
								// updatePoi appends only ids that are nonzero and not yet listed,
								// so places the list already holds are not added twice.
								for (int i = 0; i < poiBrowsedBean.getNewPois().size(); i++) {
									RecentBrowseManager.getInstance().updatePoi(
											poiBrowsedBean.getNewPois().get(i));
								}
							}
							infoArea.setVisibility(View.GONE);
							BaseAdapter adapter = (BaseAdapter) poiBrowsedList
									.getAdapter();
							adapter.notifyDataSetChanged();
							// The placeholder is checked again after the merge, because the list
							// may have gone from empty to filled or stayed empty.
							if (poiList==null || poiList.size() == 0) {
								noPoiBrowsed.setVisibility(View.VISIBLE);
							}else {
								noPoiBrowsed.setVisibility(View.GONE);
							}
							ViewUtil.showToastMessage(
									RecentBrowseActivity.this,
									R.string.recent_browse_syn_text);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							infoArea.setVisibility(View.GONE);
							if (poiList==null || poiList.size() == 0) {
								noPoiBrowsed.setVisibility(View.VISIBLE);
							}else {
								noPoiBrowsed.setVisibility(View.GONE);
							}
							ViewUtil.showToastMessage(
									RecentBrowseActivity.this,
									R.string.recent_browse_syn_failed_text);
						}
					});
				}
			}
		});
	}

	/**
	 * If the account has no mobile number, a dialog offers two paths. The positive button syncs
	 * right away. The negative button opens the phone-change screen with REQUEST_CODE_PHONE, and
	 * onActivityResult starts the sync when that screen returns RESULT_OK. With a number present,
	 * the sync starts at once.
	 */
	private void popMobileBanding() {
		Account account = ContextManager.getInstance().getAccount();
		String mobile = account.getAccountBean().getUserInfo().getMobile();
		if (mobile == null || mobile.length() == 0) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.recent_browse_tip)
					.setPositiveButton(R.string.recent_browse_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									requestRecentBrowse();
								}
							})
					.setNegativeButton(R.string.recent_browse_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityFlowUtil.startChangePhoneNumber(
											RecentBrowseActivity.this,
											REQUEST_CODE_PHONE, "", true);
								}
							}).create();
			dialog.show();
		} else {
			requestRecentBrowse();
		}
	}
}
