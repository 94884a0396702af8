/*
 * Lets the user choose a search keyword by typing, by voice or from a list, and hands it back to
 * the caller as the activity result under extra.search.keyword. handleIntent picks the history
 * slot from the request code. showScreen builds the views and loads the per-account history from
 * shared preferences. In POI mode, typing starts a background thread that waits for edits to
 * settle, then fills the list from local history, PoiPromptCache and a suggestion request. The
 * fields keyword, lastKeywordChangeTime and isKeywordCheckThreadRunning link the text watcher, the
 * worker thread and the network callback, and setListDatas posts every list update to the UI
 * thread.
 */
package com.zenvetix.ttx.module.quicksearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.KeyWordSuggestRequest;
import com.zenvetix.ttx.network.protocal.KeyWordSuggestResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.PinyinUtil;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Activity for entering a search keyword, with search history and keyword suggestions.
 * The chosen keyword is returned as the activity result.
 */
public class QuickSearchActivity extends CommonActivity implements
								       RecognizerDialogListener {

	/**
	 * A search for exactly this string starts the Wi-Fi scan flow in handleSearch instead of
	 * returning a keyword, and it is not saved to history.
	 */
	private static final String SECRET_KEY = "#*32522";
	/**
	 * Preferences file holding one JSON array of keywords for each key stored in name.
	 */
	private static final String FILE_NAME = "search_keyword_history";
	private static final String POI_KEYWORD = "poi_keyword";
	private static final String FRIEND_KEYWORD = "friend_keyword";

	/**
	 * History cap: once saveKeyword inserts an eleventh entry at the front, it drops the last one.
	 */
	private static final int MAX_HISTORY_SIZE = 10;
	/**
	 * Newest first; loaded by initHistoryList and rewritten as a whole by saveKeyword and
	 * clearHistory.
	 */
	private ArrayList<String> historyList;
	private PromptListViewAdapter listAdapter;
	/**
	 * Latest trimmed input, set by handleKeywordChange on the UI thread and read by
	 * KeywordCheckThread and the network callback, which compare it by reference to tell whether
	 * the input has moved on.
	 */
	private String keyword;
	private EditText editor;
	/**
	 * Preference key for the history: POI_KEYWORD or FRIEND_KEYWORD, with the account id appended
	 * by showScreen, e.g. friend_keyword plus id 42 gives friend_keyword42. The prefix also
	 * selects friend or POI behavior in the listeners.
	 */
	private String name = POI_KEYWORD;

	private RecognizerDialog iatDialog;
	/**
	 * Voice text built up across onResults calls and copied into the editor by onEnd; reset to
	 * empty before each dialog is shown.
	 */
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		iatDialog.setListener(this);
		// onCreate and onNewIntent both go through handleIntent, so a reused instance rebuilds the
		// screen for the new request.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {

		// CAPTURE_SEARCH_POI_KEYWORD selects POI history and CAPTURE_SEARCH_FRIEND_KEYWORD friend
		// history. Any other value keeps the current name.
		int requestCode =
		intent.getIntExtra("extra.search.type", 0);
		switch (requestCode) {
		case CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD:
			name = POI_KEYWORD;
			break;

		case CommonActivityRequestCode.CAPTURE_SEARCH_FRIEND_KEYWORD:
			name = FRIEND_KEYWORD;
			break;

		default:

			break;
		}
		// showScreen reloads the layout and history for the chosen name. It runs before the voice
		// dialog opens, so onEnd has an editor to fill.
		showScreen(requestCode);
	    // Callers may ask for the voice dialog to open at once; this path uses the poi engine,
	    // while the voice button uses sms.
	    boolean beginVoice = intent.getBooleanExtra("beginVoice",false);
	    if(beginVoice){
	    	text = "";
			iatDialog.setEngine("poi",null,null);
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			iatDialog.show();
	    }
	}

	private void startKeywordSearch(String keyword) {
		Intent queryIntent = new Intent();
		queryIntent.putExtra("extra.search.keyword", keyword);
		queryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The caller receives the keyword through onActivityResult, and the activity closes right
		// after.
		setResult(RESULT_OK, queryIntent);
		QuickSearchActivity.this.finish();
	}

	/**
	 * Moves an existing keyword to the front or inserts a new one there, then persists the whole
	 * list. With ten entries stored, a new keyword makes eleven and the oldest one at the end is
	 * removed. Null and empty keywords are ignored.
	 */
	private void saveKeyword(String keyword) {
		if(keyword == null || keyword.length() == 0) {
			return;
		}
		if(historyList == null)
			historyList = new ArrayList<String>();
		if(historyList.contains(keyword)) {
			historyList.remove(keyword);
			historyList.add(0, keyword);
		} else {
			historyList.add(0, keyword);
			if(historyList.size() > MAX_HISTORY_SIZE)
				historyList.remove(historyList.size() - 1);		// 删除最旧的一条历史记录
		}
		
		SharedPreferences searchHistory = getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = searchHistory.edit();
		editor.putString(name, JsonSerializer.getInstance().toJson(historyList));
		// commit writes synchronously, so the history is stored before startKeywordSearch finishes
		// the activity.
		editor.commit();
	}

	private void showScreen(int requestCode) {
		setContentView(R.layout.quick_search);
		
		// Strips any account suffix left by an earlier call, so the id is not appended twice when
		// onNewIntent runs this again.
		name = name.startsWith(FRIEND_KEYWORD) ? FRIEND_KEYWORD : POI_KEYWORD;
		Account account = ContextManager.getInstance().getAccount();
		
		if(null != account){
			String accountId = account.getAccountBean().getAccountId();
			
			if(null != accountId){
				name += accountId;
			}
		}
		

		editor = (EditText) findViewById(R.id.search_keyword);
		// Friend mode only changes the hint here; the other mode differences are checked against
		// name inside each listener.
		if (name.startsWith(FRIEND_KEYWORD)) {
			editor.setHint(R.string.quick_search_keyword_friend);
		}

		// 发送请求的键盘快捷键
		editor.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter or D-pad center runs the search, and returning true
				// consumes the event.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						final EditText editText = (EditText) v;
						handleSearch(editText.getText().toString());
						return true;
					}
				}
				return false;
			}
		});

		editor.addTextChangedListener(new TextWatcher() {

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
				// Suggestions run only in POI mode; friend searches show the history list alone.
				if (name.startsWith(POI_KEYWORD)) {
					if (s == null)
						return;
					String key = s.toString().trim();
					handleKeywordChange(key);
				}
			}

		});

		View button_search = findViewById(R.id.search_keyword_button);
		button_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击搜索按钮，执行搜索
				final String key = editor.getText().toString();
				handleSearch(key);
			}
		});
		
		View button_voice = findViewById(R.id.search_voice_button);
		// Voice input is offered only outside friend searches.
		if (requestCode == CommonActivityRequestCode.CAPTURE_SEARCH_FRIEND_KEYWORD) {
			button_voice.setVisibility(View.GONE);
		} else {
			button_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientLogger.logEvent("EVENT_POI_SEARCH_BY_VOICE", QuickSearchActivity.this);
					text = "";
					iatDialog.setEngine("sms",null,null);
					iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
					iatDialog.show();
				}
			});
		}

		// History must be loaded before initUi, which shows it as the first list.
		initHistoryList();
		initUi();
		
	}

	private void initHistoryList() {
		SharedPreferences searchHistory = getSharedPreferences(FILE_NAME, 0);
		String historyJsonString = searchHistory.getString(name, null);
		// A missing key and the empty string written by clearHistory both give an empty list. If
		// parsing throws, historyList keeps its previous value, possibly null, which saveKeyword
		// handles by creating a list.
		if(historyJsonString != null && historyJsonString.length() != 0) {
			try {
				String[] histroyArray = JsonSerializer.getInstance().fromJsonString(historyJsonString, String[].class);
				historyList = new ArrayList<String>();
				if(histroyArray != null) {
					for (String history : histroyArray) {
						historyList.add(history);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			historyList = new ArrayList<String>();
		}
	}

	private void clearHistory() {
		if(historyList != null) {
			historyList.clear();
		}
		// An empty keyword with null history empties the list and hides the clear entry.
		setListDatas("", null, null);
		SharedPreferences searchHistory = getSharedPreferences(FILE_NAME, 0);
		SharedPreferences.Editor editor = searchHistory.edit();
		// Stores an empty string instead of removing the key; initHistoryList reads that as no
		// history.
		editor.putString(name, "");
		editor.commit();
	}

	private void initUi() {
		ListView list = (ListView) findViewById(R.id.history_list);
		listAdapter = new PromptListViewAdapter();
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new PromptListViewItemClickListener());
		// With an empty keyword, the full history is shown, plus the clear entry when there is at
		// least one item.
		setListDatas("", historyList, null);
	}

	private void handleSearch(String keyword) {
		// Whitespace-only input is rejected with a message for the current mode. Other input is
		// saved and returned untrimmed.
		if (keyword.trim().length() > 0) {
			if (!name.startsWith(POI_KEYWORD)) {
				ClientLogger.logEvent("EVENT_FRIEND_SEARCH_BY_KEYWORD", this,
						"keyword", keyword);
			}
			if (SECRET_KEY.equals(keyword)) {
				ActivityFlowUtil.startWifiScan(this, null);
			} else {
				saveKeyword(keyword);
				startKeywordSearch(keyword);
			}
		} else {
			showMessageOnUiThread(
					QuickSearchActivity.this,
					getString(	name.startsWith(FRIEND_KEYWORD) ? R.string.search_friend_no_keyword
														: R.string.quick_search_keyword_empty_message));
		}

		
	}

	public boolean onSearchRequested() {
		// Returns true without starting a search, so the default search dialog does not open for
		// the search key.
		return true;
	}
	@Override
	public void onEnd(SpeechError arg0) {
		// Puts the collected voice text in the editor with the cursor at its end; in POI mode this
		// also starts the suggestion flow through the text watcher.
		editor.setText(text);
		editor.setSelection(text.length());
	}
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Only the first result of each batch is appended.
		text += results.get(0).text;
		
		String filtertext = getString(R.string.voice_filter_char);
		
		// Cuts the text at the last occurrence of the filter string unless that occurrence is at
		// index 0. E.g. with the filter at index 5 of an eight-character text, only the first five
		// characters remain.
		if(text.lastIndexOf(filtertext)>0)
		text = text.substring(0, text.lastIndexOf(filtertext));
		
	}
	
	long lastKeywordChangeTime;
	private void handleKeywordChange(String s) {
		// Records the edit time used for the 600 ms wait and starts a thread only when none is
		// running. A running thread picks up the new keyword on its next check.
		lastKeywordChangeTime = System.currentTimeMillis();
		keyword = s;
		if(!isKeywordCheckThreadRunning) {
			isKeywordCheckThreadRunning = true;
			KeywordCheckThread keywordCheckThread = new KeywordCheckThread();
			keywordCheckThread.start();
		}
	}

	boolean isKeywordCheckThreadRunning = false;
	/**
	 * Worker that waits for typing to settle. While edits keep arriving within 600 ms, it
	 * refreshes the list every 200 ms from local data; then it sends one suggestion request and
	 * makes a final check.
	 */
	private class KeywordCheckThread extends Thread {
		String recentKey = ""; //用于记录最后处理过的关键字
		List<String> recentFilterList = null;
		List<KeywordSuggestionBean> poiFilterList = null;

		private void check() {
			// Reference comparison: the lists are rebuilt only when handleKeywordChange has stored
			// a different String object since the last check.
			if(recentKey != keyword) {
				recentKey = keyword;
				// Null for non-empty input, so no history rows are shown while typing.
				recentFilterList = getHistroyFiltedKeywordTipList(recentKey);
				poiFilterList = null;
				if(recentKey != null && recentKey.length() > 0) {
					poiFilterList = PoiPromptCache.getInstance().getPoiFilterList(recentKey, recentFilterList);
				}
				if(recentKey == keyword) {	//只有在如果在keyword没有发生变化,才替换listview里面显示的数据,否则keyword已经发生变化,中间状态的数据没必要显示.
					setListDatas(recentKey, recentFilterList, poiFilterList);
				}
			}
		}

		@Override
		public void run() {
			// E.g. after one keystroke at t=0, the loop checks at about 0, 200 and 400 ms and
			// exits near 600 ms; each later keystroke pushes the exit back.
			while(System.currentTimeMillis() - lastKeywordChangeTime < 600) {	//如果从开始输入,到上次输入已达到600ms,则停止处理.
				check();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Cleared here, so an edit after this point starts a new thread, while one that
			// arrived just before is still caught by the final check below.
			isKeywordCheckThreadRunning = false;
			// 1.长度为0,不处理,直接显示本地历史记录.即使网络请求回来,keyword肯定和recentKey不相等,check方法肯定会处理.
			// 2.长度大于0,且recentKey等于keyword,表示一次完整的输入.但网络请求可能失败了,需要补充相应的POI数据.
			// 3.如上次check完,keyword又发生了变化,需要再次check.
			if(keyword.length() != 0) {
				doRequestKeywordTip();
			}
			check();
		}
	}

	/**
	 * 向服务端请求
	 */
	private void doRequestKeywordTip() {
		// Captures the keyword so the callback can tell by reference whether the input changed
		// while the request was out.
		final String requestKey = keyword;
		requestKeywordTipList(requestKey, new IActionListener() {
	    	public void actionFinished(HttpRequest request,    			
	    	    		HttpResponse response) {
	    		// A non-200 status leaves the cache unchanged, but the list is still refreshed
	    		// below from whatever the cache holds.
	    		if(response.getStatus() == 200) {
	    			KeyWordSuggestResponse quicklySearchResponse = new KeyWordSuggestResponse(response);
	    			if(quicklySearchResponse.getSuggestList() != null) {
	    				// Cached under the requested key, so later checks for the same text find
	    				// the suggestions without another request.
	    				PoiPromptCache.getInstance().savePoi(requestKey, quicklySearchResponse.getSuggestList());
	    			}
	    		}
				if(requestKey == keyword) {	//如果网络返回的请求,与当前数据不符,则不更新界面上显示的数据.
					List<String> recentFilterList = getHistroyFiltedKeywordTipList(requestKey);
					List<KeywordSuggestionBean> poiFilterList = null;
					if(requestKey != null && requestKey.length() > 0) {	//如果关键字长度大于0,则查本地缓存
						poiFilterList = PoiPromptCache.getInstance().getPoiFilterList(requestKey, recentFilterList);
					}
					if(requestKey == keyword) {	//如果再次检查后,数据保持不变,则更新界面,如果在此期间,数据发生了相关变化,就不需要更新了.
						setListDatas(requestKey, recentFilterList, poiFilterList);
					}
				} else {
					// If the input changed in the meantime, a new request goes out for the current
					// keyword instead of showing stale data. Each callback repeats this until a
					// response matches.
					doRequestKeywordTip();
				}
	        }
	    });
	}
	protected void onDestroy() {
	    super.onDestroy();
	    // Empties the cache returned by getInstance when the screen is destroyed.
	    PoiPromptCache.getInstance().clear();
	};
	
	/** 向服务端请求关键字搜索提示列表(按城市和当前位置).
	 * @param keyword 关键字
	 * @param actionListener 请求结果回调
	 * */
	private void requestKeywordTipList(String keyword,  IActionListener actionListener) {
		//获取城市code
		String cityCode = CityManager.getInstance().getCityCode();
		//获取经纬度
		Location location = TTXLocationManager.getInstance().getLastLocation();

		// Without a known location, the position sent is 0,0.
		double lat = 0;
		double lon = 0;
		if(location != null) {
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
		KeyWordSuggestRequest keywordRequest = new KeyWordSuggestRequest(null, cityCode, keyword, lat, lon, null, null, 30);
		NetworkTask.execute(keywordRequest, actionListener);
	}
	
	/**  获取从本地历史记录中过滤后的关键字提示列表. 
	 * @param inputString 未输入完成的关键字字符串 
	 */
	private List<String> getHistroyFiltedKeywordTipList(String inputString) {
		if(inputString == null) {
			inputString = "";
		}
		List<String> filterdList = null;
		// Non-empty input returns null, so history rows appear only for empty input, which is the
		// only case where the filter loop runs.
		if(inputString.length() > 0) {//如果长度大于0,则不显示本地历史记录.
		} else {
			filterdList = new ArrayList<String>();
			if(historyList != null) {
				for(String keyword : historyList) {//如果长度为0,本地历史记录可以全部匹配上,不需要使用拼音匹配
					if(PinyinUtil.isPinYinMatch(inputString, keyword))
						filterdList.add(keyword);
				}
			}
		}
		return filterdList;
	}

	/**
	 * 给ListView设置数据
	 * @param keyword
	 * @param historyList
	 * @param keywordSuggestList
	 */
	private void setListDatas(final String keyword, final List<String> historyList, final List<KeywordSuggestionBean> keywordSuggestList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		//如果keyword有值，表示用户正在输入，所以显示keywordSuggestList
		if(keyword != null && keyword.length() != 0) {
			// Called from the check thread and the network callback as well. The adapter is
			// updated and the shown list rebuilt on the UI thread.
			listAdapter.setHistoryList(historyList);
			listAdapter.setPoiList(keywordSuggestList);
			listAdapter.setShowClearHistoryButton(false);
		} else {//keyword为空时，用户也可以点击“清除历史记录”，所以此时显示历史记录。
			listAdapter.setPoiList(null);
			listAdapter.setHistoryList(historyList);
			// The clear entry appears only when the empty-keyword view has at least one history
			// item.
			listAdapter.setShowClearHistoryButton(historyList != null && historyList.size() > 0);
		}
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	private void resetHistoryList() {
		// Clears and persists the history, then reloads it, which yields a fresh empty list.
		clearHistory();
		initHistoryList();
	}

	class PromptListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			PromptListViewAdapter adapter = (PromptListViewAdapter) parent.getAdapter();
			Object itemData = adapter.getItem(position);
			// Identity check against the adapter's own sentinel object; strings and suggestions
			// are told apart by type.
			if(itemData == adapter.DATA_ITEM_CLEAR_HISTORY) {
				resetHistoryList();
			} else if(itemData instanceof String) {
				String keyword = (String) itemData;
				saveKeyword(keyword);
				startKeywordSearch(keyword);
			} else if(itemData instanceof KeywordSuggestionBean) {
				KeywordSuggestionBean keywordSuggestionBean = (KeywordSuggestionBean) itemData;
				// The search term, not the displayed term, is saved and returned.
				String searchKeyword = keywordSuggestionBean.getSearchTerm();
				saveKeyword(searchKeyword);
				startKeywordSearch(searchKeyword);
			}
		}
	}
	
	class PromptListViewAdapter extends BaseAdapter {
		List<String> historyList;
		private boolean isShowClearHistoryButton;
		List<KeywordSuggestionBean> poiList;
		List<Object> list;
		
		/**
		 * Sentinel row for the clear-history entry, matched by reference; its numeric value is
		 * never read.
		 */
		Integer DATA_ITEM_CLEAR_HISTORY = new Integer(10001);

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Object itemData = getItem(position);
			//每次都重新创建item,忽略convertView
			if(itemData == DATA_ITEM_CLEAR_HISTORY) {
				view = getLayoutInflater().inflate(R.layout.quick_search_clear_history, null, false);
			} else if(itemData instanceof String) {
				view = getLayoutInflater().inflate(R.layout.quick_search_history_item, null, false);
				TextView text = (TextView)view.findViewById(R.id.textview);
				text.setText((String)itemData);
			} else if(itemData instanceof KeywordSuggestionBean) {
				view = getLayoutInflater().inflate(R.layout.quick_search_prompt_item, null, false);
				KeywordSuggestionBean keywordSuggestion = (KeywordSuggestionBean)itemData;
				// Falls back to the search term when the show term is null or blank.
				String keywordShowTerm = keywordSuggestion.getShowTerm();
				if(keywordShowTerm == null || keywordShowTerm.trim().length() == 0) {
					keywordShowTerm = keywordSuggestion.getSearchTerm();
				}
				TextView text = (TextView)view.findViewById(R.id.textview);
				text.setText(keywordShowTerm);
			}
			return view;
		}

		/**
		 * Copies into a list the adapter owns, so later changes to the caller's list do not reach
		 * the rows.
		 */
		void setHistoryList(List<String> historyList) {
			if(this.historyList == null)
				this.historyList = new ArrayList<String>();
			else
				this.historyList.clear();
			if(historyList != null)
				this.historyList.addAll(historyList);
		}
		void setShowClearHistoryButton(boolean show) {
			this.isShowClearHistoryButton = show;
		}
		void setPoiList(List<KeywordSuggestionBean> poiList) {
			if(this.poiList == null)
				this.poiList = new ArrayList<KeywordSuggestionBean>();
			else
				this.poiList.clear();
			if(poiList != null)
			this.poiList.addAll(poiList);
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Rebuilds the flat row list in a fixed order: history, then the clear entry, then POI
			// suggestions. The setters take effect only through this call.
			if(list == null)
				list = new ArrayList<Object>();
			else 
				list.clear();
			if(historyList != null)
			list.addAll(historyList);
			if(isShowClearHistoryButton)
			list.add(DATA_ITEM_CLEAR_HISTORY);
			if(poiList != null)
			list.addAll(poiList);
			super.notifyDataSetChanged();
		}
	
	}
}
