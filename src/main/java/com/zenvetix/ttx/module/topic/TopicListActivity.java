/*
 * Shows the topic list for the user's city in a pull-to-refresh list. onCreate sizes topic photos
 * from the screen width, wires the adapter and listeners, then calls manualRefresh, whose refresh
 * listener downloads topics through the TopicManager singleton. That singleton holds the
 * downloaded list that both the adapter update and item clicks read, and clear is called on it
 * when the activity is destroyed.
 */
package com.zenvetix.ttx.module.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.TopicManager;
import com.zenvetix.ttx.module.topic.view.TopicListAdapter;
import com.zenvetix.ttx.ui.PullRefreshHeader;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;

/**
 * 活动/话题列表
 * 
 */
public class TopicListActivity extends CommonActivity {

	private PullRefreshListView listview;
	private TopicListAdapter topiclistAdapter;
	private TextView infoArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list);
		ViewUtil.setScreenTitle(this, R.string.topic);

		listview = (PullRefreshListView) findViewById(R.id.list_topic);
		infoArea = (TextView) findViewById(R.id.refresh_info_area);
		PullRefreshHeader headerView = (PullRefreshHeader) findViewById(R.id.refresh_header);
		listview.setHeaderView(headerView);
		listview.setInfoView(infoArea);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// Photo height is two fifths of the width minus 30, plus 4, in integer math; a
		// 480-pixel-wide display gives (450 * 2) / 5 + 4 = 184.
		int topicPhotoHeight = (width - 30) * 2 / 5 + 4;

		topiclistAdapter = new TopicListAdapter(this, topicPhotoHeight);
		listview.setAdapter(topiclistAdapter);
		listview.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshTopicList();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The clicked position indexes straight into TopicManager's local list, and that
				// entry is stored as the current topic before the detail screen starts.
				TopicBean currentBean = null;
				if (TopicManager.getInstance().getLocalTopicList() != null) {
					currentBean = TopicManager.getInstance().getLocalTopicList()
							.get(position);
				}
				if (currentBean != null) {
					ClientLogger.logEvent(
							"EVENT_TOPIC_ITEM_CLICK",
							TopicListActivity.this, "topic_id",
							String.valueOf(currentBean.getId()));
					TopicManager.getInstance().setCurrentTopicBean(currentBean);
					ActivityFlowUtil.startTopicDetail(TopicListActivity.this, null);
				}
			}
		});

		// Triggers the first load through the same onRefresh path a pull gesture uses.
		listview.manualRefresh();
	}

	/**
	 * Chooses the city from the geocoded address first and falls back to CityManager's city code;
	 * with neither there is nothing to query, so the screen shows the no-GPS toast and closes.
	 */
	private void refreshTopicList() {
		CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
		String cityCode = null;
		if (cityInfo != null) {
			cityCode = cityInfo.getCity();
		}

		if (cityCode == null) {
			cityCode = CityManager.getInstance().getCityCode();
		}

		if (cityCode == null) {
			ViewUtil.showToastMessage(this, R.string.no_gps_error);
			finish();
		} else {
			TopicManager.getInstance().downloadTopicList(cityCode, new TopicManager.ITopicCallback() {
				
				@Override
				public void success() {
					// The cast assumes TopicManager keeps the list as an ArrayList.
					ArrayList<TopicBean> list = (ArrayList<TopicBean>) TopicManager.getInstance().getLocalTopicList();
					if (list != null && list.size() != 0) {
						topiclistAdapter.setTopicList(list);
						
						int count = list.size();
						// The topic count is substituted into the topic_update_result pattern, and
						// the resulting text becomes the hint shown when loading finishes.
						final String hint = StringUtil.processPattern(getResources().getString(R.string.topic_update_result),
								String.valueOf(count));
						// Hiding the no-result view, notifying the adapter and ending the loading
						// state are posted to the UI thread together.
						runOnUiThread(new Runnable() {
							public void run() {
								View noResultView = findViewById(R.id.no_result_layout);
								if (noResultView != null) {
									noResultView.setVisibility(View.GONE);
								}
								topiclistAdapter.notifyDataSetChanged();
								listview.onLoadingFinished(hint);
							}
						});
					} else {
						listview.onLoadingFinished(getResources().getString(
								R.string.topic_no_result_str));
						runOnUiThread(new Runnable() {
							public void run() {
								View noResultView = findViewById(R.id.no_result_layout);
								if (noResultView != null) {
									noResultView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
				
				@Override
				public void fail() {
					ViewUtil.showNetworkErrorMessage(TopicListActivity.this);
					// On failure the list leaves its loading state through onLoadingError, and the
					// adapter's data is left unchanged.
					listview.onLoadingError();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The TopicManager singleton outlives this activity, so clear is called on it when the
		// screen goes away.
		TopicManager.getInstance().clear();
	}
}
