/*
 * Lets the user pick a place for a topic, then opens the moment editor for it. The topic arrives
 * as JSON in the topicBean extra, and its groups of POIs, one per brand, fill either a single list
 * or a brand list beside a POI list. Typed or spoken text filters the selected group's POIs by
 * pinyin match on name or address, and whichever list is shown is the one item clicks index. The
 * record screen's result decides whether this screen closes.
 */
package com.zenvetix.ttx.module.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.topic.view.TopicSelectionBrandAdapter;
import com.zenvetix.ttx.module.topic.view.TopicSelectionPoiAdapter;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PinyinUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.TopicBean;
import com.fenvovel.ttx.data.protocol.beans.TopicPoiBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class TopicPoiSelectorActivity extends CommonActivity implements
		RecognizerDialogListener {

	// VIEW
	private EditText searchView;

	private ListView brandListview;
	private ListView poiListview;

	private TopicSelectionBrandAdapter topicBrandSelectorAdapter;
	private TopicSelectionPoiAdapter topicPoiSelectorAdapter;

	private KeywordFilterThread filterThread;

	// DATA
	private List<TopicPoiBean> topicPoiList;
	/**
	 * Holds all POIs of the currently selected brand group; every filter run starts from this
	 * list.
	 */
	private ArrayList<PoiBean> poiList;
	/**
	 * Holds the list the POI adapter currently shows, either poiList or a filter result; clicks
	 * read it so positions match the rows.
	 */
	private ArrayList<PoiBean> shownPoiList;
	private TopicBean topicBean;
	private String keyword = "";

	// VOICE
	private RecognizerDialog iatDialog;
	/**
	 * Holds recognized speech accumulated over one dialog session; it is reset when the voice
	 * button is pressed.
	 */
	private String text;

	private String recordContent;
	private String recordPhotoUrl;
	private boolean recordShareSina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_poi_selector);

		String topicJson = getIntent().getExtras().getString("topicBean");
		topicBean = JsonSerializer.getInstance().fromJsonString(topicJson, TopicBean.class);

		// A topic with no POI groups leaves nothing to choose, so the screen finishes.
		if (topicBean == null || topicBean.getPois() == null
				|| topicBean.getPois().size() <= 0) {
			finish();
		} else {
			topicPoiList = topicBean.getPois();
			// The first group is selected initially; the cast requires the deserialized list to be
			// an ArrayList.
			poiList = (ArrayList<PoiBean>) topicPoiList.get(0).getPois();
			shownPoiList = poiList;
			// With one group and exactly one POI there is no choice to make, so the record page
			// opens right away with that POI.
			if (topicPoiList.size() == 1) {
				if (poiList != null && poiList.size() == 1) {
					PoiBean poiBean = poiList.get(0);
					startRecordPage(poiBean, true);
					finish();
				}
				findViewById(R.id.single_brand_layout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.muti_brand_layout).setVisibility(View.GONE);
				poiListview = (ListView) findViewById(R.id.poi_search_result_list);
				if (filterThread == null) {
					filterThread = new KeywordFilterThread();
				}
				topicPoiSelectorAdapter = new TopicSelectionPoiAdapter(this,
						poiList, "single_brand");
				poiListview.setAdapter(topicPoiSelectorAdapter);
			} else {
				findViewById(R.id.single_brand_layout).setVisibility(View.GONE);
				findViewById(R.id.muti_brand_layout)
						.setVisibility(View.VISIBLE);

				brandListview = (ListView) findViewById(R.id.brand_listview);
				poiListview = (ListView) findViewById(R.id.poi_listview);

				topicBrandSelectorAdapter = new TopicSelectionBrandAdapter(
						this, (ArrayList<TopicPoiBean>) topicPoiList);
				brandListview.setAdapter(topicBrandSelectorAdapter);
				topicBrandSelectorAdapter.setFocusedIndex(0);

				topicPoiSelectorAdapter = new TopicSelectionPoiAdapter(this,
						poiList, "muti_brand");
				poiListview.setAdapter(topicPoiSelectorAdapter);

				brandListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Clicking the already focused brand does nothing; otherwise the POI list
						// switches to that group and any search text is applied again to the new
						// list.
						if (topicBrandSelectorAdapter.getFocusedIndex() != position) {
							topicBrandSelectorAdapter.setFocusedIndex(position);

							poiList = (ArrayList<PoiBean>) topicPoiList
									.get(position).getPois();
							topicPoiSelectorAdapter.setPoiList(poiList);
							shownPoiList = poiList;

							keyword = searchView.getText().toString();
							if (keyword != null && !"".equals(keyword)) {
								if (filterThread == null) {
									filterThread = new KeywordFilterThread();
								}
								filterThread.stopPreviousFilter();
								filterThread.run();
							}
						}
					}
				});
			}
			poiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					PoiBean poiBean = shownPoiList.get(position);
					if (poiBean != null && topicBean != null) {
						ClientLogger
								.logEvent(
										"EVENT_TOPIC_POI_SELECT",
										TopicPoiSelectorActivity.this,
										"topic_id",
										String.valueOf(topicBean.getId()),
										"topic_poi_id",
										String.valueOf(poiBean.getId()));
						startRecordPage(poiBean, false);
					}
				}
			});
		}

		searchView = (EditText) findViewById(R.id.search_box);
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box shows the whole group without running a filter.
				if ("".equals(s.toString())) {
					topicPoiSelectorAdapter.setPoiList(poiList);
					shownPoiList = poiList;
				} else {
					if (filterThread == null) {
						filterThread = new KeywordFilterThread();
					}
					// The previous scan is told to stop, and keyword is updated before the next
					// run reads it.
					filterThread.stopPreviousFilter();
					keyword = s.toString();
					filterThread.run();
				}
			}
		});

		// 异步初始化
		AsycInitThread thread = new AsycInitThread();
		// The single PinyinUtil.getPinyin call runs on its own thread, and its result is
		// discarded.
		thread.start();

		// 讯飞语音
		iatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		iatDialog.setListener(this);
		View button_voice = findViewById(R.id.search_voice);
		if (button_voice != null) {
			button_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClientLogger
							.logEvent(
									"EVENT_POI_SEARCH_BY_VOICE",
									TopicPoiSelectorActivity.this);
					// Resetting text here keeps results from an earlier session out of the new
					// search.
					text = "";
					iatDialog.setEngine("sms", null, null);
					iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
					iatDialog.show();
				}
			});
		}
	}

	private class AsycInitThread extends Thread {
		@Override
		public void run() {
			PinyinUtil.getPinyin("123");
		}
	}

	/**
	 * Opens the moment editor with the chosen POI wrapped in a Poi; a null POI finishes this
	 * screen and passes null on.
	 */
	private void startRecordPage(PoiBean poiBean, boolean hidePoiChooseButton) {
		if (poiBean == null) {
			finish();
		}
		if (topicBean.getPrize() != null && topicBean.getPrize().length() > 0) {
		}
		ActivityFlowUtil.startMomentEdit(this, poiBean == null ? null : new Poi(poiBean));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onEnd(SpeechError arg0) {
		// Setting the text fires the TextWatcher, so recognized words filter the list the same way
		// typed ones do; the cursor is then moved to the end.
		searchView.setText(text);
		searchView.setSelection(text.length());
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean arg1) {
		// Only the first result of each batch is appended. The text is cut at the last
		// voice_filter_char when that occurs after index 0, so "abcX", with X as that string,
		// becomes "abc".
		text += results.get(0).text;
		String filtertext = getString(R.string.voice_filter_char);
		if (text.lastIndexOf(filtertext) > 0) {
			text = text.substring(0, text.lastIndexOf(filtertext));
		}
	}

	/**
	 * Filters poiList against keyword. Its run is called directly rather than through start, so
	 * the scan runs on the calling thread, which for these listeners is the UI thread.
	 */
	private class KeywordFilterThread extends Thread {
		private boolean running = false;
		private ArrayList<PoiBean> result;

		@Override
		public void run() {
			// running is set true at the start, so an earlier stopPreviousFilter does not cancel
			// this run; clearing it during the loop ends the scan with a partial result.
			running = true;
			// A new list on each run leaves the list already held by the adapter untouched.
			result = new ArrayList<PoiBean>();
			if (poiList != null) {
				for (int i = 0; i < poiList.size() && running; i++) {
					PoiBean poiBean = poiList.get(i);
					String name = poiBean.getName();
					String address = poiBean.getAddress();
					if (PinyinUtil.isPinYinMatch(keyword, name)
							|| PinyinUtil.isPinYinMatch(keyword, address)) {
						result.add(poiBean);
					}
				}
			}
			// The adapter list and shownPoiList are replaced together, so a click position always
			// refers to the filtered rows.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					topicPoiSelectorAdapter.setPoiList(result);
					shownPoiList = result;
				}
			});

		}

		public void stopPreviousFilter() {
			running = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A committed result from the record page closes this screen; the returned content, photo
		// URL and share flag are stored, and any result other than RESULT_OK also closes it.
		case CommonActivityRequestCode.POI_START_RECORD_REQUEST:
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("extra.record.topic.hascommit", false)) {
					finish();
				}
				recordContent = data.getStringExtra("extra.record.content");
				recordPhotoUrl = data.getStringExtra("extra.record.photo.url");
				recordShareSina = data.getBooleanExtra(
						"extra.record.share.sina", false);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
