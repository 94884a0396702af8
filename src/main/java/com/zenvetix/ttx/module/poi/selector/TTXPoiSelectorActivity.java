/*
 * Lets the user pick a point of interest near the last known location, either from a nearby list
 * or by a typed keyword search, and returns the choice to the caller as JSON. On creation it reads
 * the POI already selected from the intent, shows any cached nearby list, and requests nearby POIs
 * from the network. Each text edit records the keyword and its time, and starts a background
 * checker thread unless one is flagged as running. That thread refreshes the list from
 * PoiSelectorCache until the text has been stable for 600 ms, then requests the keyword if no
 * cached list exists for it. Network results are always cached, but they are shown only if the
 * keyword they were made for still matches the shared keyword field, which the UI thread, the
 * checker thread and the network callbacks all read.
 */
package com.zenvetix.ttx.module.poi.selector;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiAroundRequest;
import com.zenvetix.ttx.network.protocal.PoiAroundResponse;
import com.zenvetix.ttx.network.protocal.PoiResultKeywordRequest;
import com.zenvetix.ttx.network.protocal.PoiResultResponse;
import com.zenvetix.ttx.ui.RoundBgImageView;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;
import java.util.Map;

public class TTXPoiSelectorActivity extends CommonActivity {

    /**
     * POI passed in by the caller as already chosen. It stays null when the extra fails to parse,
     * which disables the unselect button and hides every selection mark.
     */
    private Poi poiSelect;

    private PoiSelectAdapter adapter;

    /**
     * Time in ms of the latest text edit. The checker thread keeps polling while less than 600 ms
     * have passed since it.
     */
    private long lastKeywordChangeTime;

    /**
     * Set on the UI thread before the checker starts and cleared by the checker when polling ends,
     * so typing during polling reuses the running thread.
     */
    private boolean isKeywordCheckThreadRunning;

    /**
     * Latest search text; the empty string stands for the nearby list.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_selector_list_screen);
        ViewUtil.setScreenTitle(this, R.string.select_location);

        // A parse failure is only printed and leaves poiSelect null, so the screen opens with
        // nothing selected.
        try {
            String poiJson = getIntent().getStringExtra("poi_select");
            poiSelect = JsonSerializer.getInstance().fromJsonString(poiJson, Poi.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initUi must run first because initData uses the adapter created there.
        initUi();
        initData();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Enter only hides the search box keyboard and consumes the key; searching is driven by
        // the text watcher, not by Enter.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = findViewById(R.id.search_keyword);
            IBinder iBinder = view.getWindowToken();
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);

            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    public void onDeleteButtonClicked(View v) {
        // Finishes with RESULT_OK but no data intent, unlike a list pick, which attaches the POI
        // JSON.
        setResult(RESULT_OK);
        if (poiSelect != null) {
            ClientLogger.logEvent("EVENT_MOMENT_EDIT_DELETE_POI", this, "poi_id",
                    String.valueOf(poiSelect.getPoiBean().getId()));
        }
        finish();
    }

    private void initUi() {
        TextView delteButtonTextview = (TextView) findViewById(R.id.title_button);
        delteButtonTextview.setText(R.string.unselect_location);
        delteButtonTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteButtonClicked(v);
            }
        });

        // Unselecting only makes sense when a POI came in selected.
        if (poiSelect != null) {
            delteButtonTextview.setEnabled(true);
        } else {
            delteButtonTextview.setEnabled(false);
        }

        EditText editText = (EditText) findViewById(R.id.search_keyword);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, deletions included, goes through here; null text counts as empty.
                handleKeywordChange(s == null ? "" : s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new PoiSelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PoiSelectOnItemClickListener());

    }

    private void initData() {
        keyword = "";

        // A cached nearby list shows at once; the full loading view appears only when nothing
        // could be shown.
        if (PoiSelectorCache.getInstance().isPoiListExist("")) {
            adapter.setPoiList(PoiSelectorCache.getInstance().getPoiFilterList(""));
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() == 0) {
            showLoadingViewOnUiThread();
        }

        final Location location = TTXLocationManager.getInstance().getLastLocation();
        // Without a known location the request is sent with 0, 0 coordinates.
        double latitude = 0;
        double longitude = 0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        PoiAroundRequest poiAroundRequest = new PoiAroundRequest(
                "", "", latitude, longitude, true, 0, 20, "", "",
                "");

        NetworkTask.execute(poiAroundRequest, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                PoiAroundResponse poiAroundResponse = new PoiAroundResponse(response);
                PoiListBean mPoiList = poiAroundResponse.getPoiListBean();
                if (mPoiList != null) {
                    final List<PoiBean> poiBeans = mPoiList.getPoiList();
                    // The result is cached under the empty key even if the user has typed since;
                    // the rows are replaced only while the keyword is still empty.
                    PoiSelectorCache.getInstance().savePoiListAndLocation(poiBeans, location, "");
                    if (TTXPoiSelectorActivity.this.keyword.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetDataAndUi(poiBeans);
                            }
                        });
                    }
                } else {
                    // The error appears only when the list is empty, so a failed refresh does not
                    // disturb rows already shown.
                    if (TTXPoiSelectorActivity.this.adapter.getCount() == 0) {
                        ViewUtil.showNetworkErrorMessage(TTXPoiSelectorActivity.this);
                    }
                }

                // Runs for both outcomes.
                hideLoadingViewOnUiThread();
            }
        });
    }

    /**
     * Changes adapter data and notifies the ListView, so it must run on the UI thread; every
     * caller posts it through runOnUiThread.
     */
    private void resetDataAndUi(List<PoiBean> poiBeans) {
        hideLoadingViewOnUiThread();
        adapter.setPoiList(poiBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter is the text this request is for, while this.keyword is the latest text; the
     * callback compares the two.
     */
    private void requestPoiList(final String keyword) {
        ClientLogger.logEvent("EVENT_POI_SELECTOR_SEARCH_POI", this, "keyword", keyword);
        final Location location = TTXLocationManager.getInstance().getLastLocation();
        double latitude = 0;
        double longitude = 0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Keyword searches show the small spinner in the search box instead of the full loading
        // view.
        showPrgressBarInSearchBox();
        hideLoadingViewOnUiThread();

        PoiResultKeywordRequest request = new PoiResultKeywordRequest("", "", "", keyword, latitude, longitude, false,
                0, 20, "", "closer", "");

        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                hideProgressBarInSearchBox();
                PoiResultResponse poiResultResponse = new PoiResultResponse(response);
                PoiListBean mPoiList = poiResultResponse.getPoiListBean();
                if (mPoiList != null) {
                    final List<PoiBean> poiBeans = mPoiList.getPoiList();
                    PoiSelectorCache.getInstance().savePoiListAndLocation(poiBeans, location, keyword);
                    // A late response for older text is cached but not shown. For example, if a
                    // request is made for "caf" and the user then types "cafe", the result is
                    // saved under "caf" and the list is left alone.
                    if (TTXPoiSelectorActivity.this.keyword.equals(keyword)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetDataAndUi(poiBeans);
                            }
                        });
                    }
                    // After every successful response, request again if the current keyword has no cached list
                    // yet. Requests chain this way until the latest text is cached.
                    continueSearch();
                } else {
                    // Nothing is retried after a failure, so the request chain stops here.
                    ViewUtil.showNetworkErrorMessage(TTXPoiSelectorActivity.this);
                }
            }
        });
    }

    private void continueSearch() {
        // Reads the field at call time, so the text typed while the request was in flight is the
        // text checked.
        String curKeyword = keyword;
        if (!PoiSelectorCache.getInstance().isPoiListExist(curKeyword)) {
            requestPoiList(curKeyword);
        }
    }

    private void handleKeywordChange(String keyword) {
        // Updating the time keeps an already running checker polling for another 600 ms.
        lastKeywordChangeTime = System.currentTimeMillis();
        this.keyword = keyword;
        if (!isKeywordCheckThreadRunning) {
            isKeywordCheckThreadRunning = true;
            KeywordCheckThread thread = new KeywordCheckThread();
            thread.start();
        }
    }

    /**
     * Polls the cache so the list follows the typing without a network call for every edit.
     */
    private class KeywordCheckThread extends Thread {

        /**
         * Keyword last looked up. It is compared with the field by reference, so only a new String
         * assignment counts as a change.
         */
        String recentKey;

        List<PoiBean> recentFilterList;

        private void check() {
            if (recentKey != keyword) {
                recentKey = keyword;
                recentFilterList = PoiSelectorCache.getInstance().getPoiFilterList(recentKey);
                // If the keyword changed during the lookup, the stale list is not posted; the next
                // check handles the new text.
                if (recentKey == keyword) {
                    runOnUiThread(updateUiRunnable);
                }
            }
        }

        Runnable updateUiRunnable = new Runnable() {
            @Override
            public void run() {
                // A null filter list leaves the current rows on screen.
                if (adapter != null && recentFilterList != null) {
                    resetDataAndUi(recentFilterList);
                }
            }
        };

        @Override
        public void run() {
            // Example: with the last edit at t=0, checks run near 0, 200 and 400 ms, and the loop
            // exits at the first wake-up after 600 ms. An edit at 500 ms pushes the exit past 1100
            // ms.
            while ((System.currentTimeMillis() - lastKeywordChangeTime) < 600) {
                check();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Cleared before the request so that any edit from now on starts a new thread.
            isKeywordCheckThreadRunning = false;

            // Only the settled keyword goes to the network, and only if no cached list exists for
            // it.
            if (!PoiSelectorCache.getInstance().isPoiListExist(keyword)) {
                requestPoiList(keyword);
            }

            // The last check covers an edit that arrived between the final in-loop check and the
            // loop exit.
            check();
        }
    }

    private void showPrgressBarInSearchBox() {
        // Posted to the UI thread because callers include the checker thread and network
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View pb = findViewById(R.id.progressbar);
                pb.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgressBarInSearchBox() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View pb = findViewById(R.id.progressbar);
                pb.setVisibility(View.GONE);
            }
        });
    }

    class PoiSelectOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            PoiBean poiBean = (PoiBean) adapterView.getAdapter().getItem(position);
            Poi poi = new Poi(poiBean);
            Intent intent = new Intent();
            // Wraps the bean in a Poi and returns its JSON under the key the caller reads.
            intent.putExtra("extra.common.poi", JsonSerializer.getInstance().toJson(poi));
            setResult(RESULT_OK, intent);
            finish();
            // finish only schedules the close, so this log call still runs.
            ClientLogger.logEvent("EVENT_MOMENT_EDIT_SELECT_POI", TTXPoiSelectorActivity.this, "poi_id",
                    String.valueOf(poiBean.getId()));
        }
    }

    class PoiSelectAdapter extends BaseAdapter {

        /**
         * Holds the list reference as given and may share it with the cache.
         */
        private List<PoiBean> list;

        public void setPoiList(List<PoiBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below getCount, so list is non-null here.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is the position, not the POI id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set again, including hiding the selection
            // mark. This stops a reused row from keeping the previous POI's icon or mark.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.poi_selector_list_item, null);
            }
            TextView poiNameTextview = (TextView) convertView.findViewById(R.id.name);
            TextView poiAddressTextview = (TextView) convertView.findViewById(R.id.address);
            RoundBgImageView poiTypeImageView = (RoundBgImageView) convertView.findViewById(R.id.poi_icon);
            View selectView = convertView.findViewById(R.id.select_view);
            PoiBean poiBean = (PoiBean) getItem(position);
            poiNameTextview.setText(poiBean.getName());
            String address = poiBean.getAddress();
            poiAddressTextview.setText(address);

            Map<String, Object> extra = poiBean.getExtra();

            // Without extra data the row falls back to the default category icon.
            if (extra != null) {
                ViewUtil.setupPoiColorIcon(TTXPoiSelectorActivity.this, poiTypeImageView, extra);
            } else {
                poiTypeImageView.setImageResource(R.drawable.poi_cat_default);
            }
            selectView.setVisibility(View.GONE);
            Poi poiSelect = TTXPoiSelectorActivity.this.poiSelect;
            if (poiSelect != null) {
                // Marks the row whose id equals the incoming POI's id.
                if (poiBean.getId() == poiSelect.getPoiBean().getId()) {
                    selectView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

}
