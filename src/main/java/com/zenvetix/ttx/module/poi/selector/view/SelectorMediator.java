/*
 * Drives the POI selector screen by reacting to framework notifications. SHOW_SELECTOR_MAIN builds
 * the layout, then either shows cached POIs or requests them. UPDATE_SELECTOR_MAIN redraws the
 * list on the UI thread, and the GPS notifications toggle the set-GPS prompt. The SelectorProxy is
 * shared with the adapter and with a background keyword thread: typing filters cached POIs until
 * input pauses, then may request POIs by keyword. In coupon-local mode, search and refresh are
 * hidden, a tap opens POI detail, and the record menu edits a moment for the first POI; otherwise
 * a tap returns the chosen POI.
 */
package com.zenvetix.ttx.module.poi.selector.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.VoiceSearchCallback;
import com.zenvetix.ttx.module.poi.selector.PoiSelectorCache;
import com.zenvetix.ttx.module.poi.selector.model.SelectorProxy;
import com.zenvetix.ttx.ui.RecordFanMenu;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

public class SelectorMediator extends CommonMediator implements AdapterView.OnItemClickListener, View.OnClickListener{
    
    /**
     * This stays null until SHOW_SELECTOR_MAIN arrives, which is why handleKeywordChange checks
     * it.
     */
    private SelectorProxy proxy;
    private PoiSelectorAdapter poiSelectorAdapter;    
    private boolean isCouponLocalPoi = false;
    
    public SelectorMediator(CommonMvcActivity activity) {
        super(activity);
        
    }
    
    @Override
    public String[] listNotificationInterestsDelegate() {
        
        // Only these five names reach handleNotificationDelegate.
        return new String[]{    "SHOW_SELECTOR_MAIN",
                                "UPDATE_SELECTOR_MAIN",
                                "CMD_REFRESH_GPS",
                                "SHOW_NO_GPS",
                                "SHOW_NO_GPS_ERROR",};
        
    }
    
    @Override
    public void handleNotificationDelegate(INotification notification) {
        
        final String notificationName = notification.getName();
        
        if("SHOW_SELECTOR_MAIN".equals(notificationName)){
            proxy = (SelectorProxy)getFacade().retrieveProxy(SelectorProxy.PROXY_NAME);
            // The body must be a Boolean; a null body would throw when it is unboxed.
            isCouponLocalPoi = (Boolean) notification.getBody();
            
            // The layout is set before initMain, because initMain looks up views in it.
            activity.setContentView(R.layout.poi_selector);
            initMain();
            
            // A cached list for the empty keyword is the unfiltered result, so it is shown at
            // once.
            if(isCouponLocalPoi == false && PoiSelectorCache.getInstance().isPoiListExist("")){
                proxy.setPoiList(PoiSelectorCache.getInstance().getPoiFilterList(""));
                sendNotification("UPDATE_SELECTOR_MAIN");
            }else{
                // Otherwise the title shows until setupPoiList hides it when data arrives.
                postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.poi_selector_title).setVisibility(View.VISIBLE);
                    }
                });
            }
            
            if(isCouponLocalPoi){
                ViewUtil.setScreenTitle(activity, R.string.poi_selector_coupon_local_poi_title);
                findViewById(R.id.poi_refresh_container).setVisibility(View.GONE);
                findViewById(R.id.searchbox_container).setVisibility(View.GONE);
                // No request is sent in this mode, so the list is drawn from whatever the proxy
                // already holds.
                sendNotification("UPDATE_SELECTOR_MAIN");
                activity.prepareRecordFanMenuStuff(new RecordFanMenu.MenuEventListener() {
                    
                    @Override
                    public void triggerMenuEvent(int nextFlow) {
                        // Only the first POI is used; with an empty list the menu event does
                        // nothing.
                        PoiBean poiBean = null;
                        if (proxy.getPoi(0) != null) {
                            poiBean = proxy.getPoi(0).getPoiBean();
                        }
                        if (poiBean != null) {
                            ActivityFlowUtil.startMomentEdit(activity, new Poi(poiBean));
                        }
                    }
                });                
            }else{
                sendNotification("CMD_REQUEST_POI");
            }
            
            
        }else if("UPDATE_SELECTOR_MAIN".equals(notificationName)){
            
            // setupPoiList touches views, so it is posted to the UI thread.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    setupPoiList();
                }
            });
        }else if("CMD_REFRESH_GPS".equals(notificationName)){
            activity.findViewById(R.id.set_gps).setVisibility(View.GONE);
            // The title reappears only while the proxy has no POIs.
            if(proxy.getCount() == 0){
                findViewById(R.id.poi_selector_title).setVisibility(View.VISIBLE);
            }
        }else if("SHOW_NO_GPS".equals(notificationName)){
            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View setGpsButton = activity.findViewById(R.id.set_gps);
                    setGpsButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.poi_selector_title).setVisibility(View.GONE);
                    
                    // Clearing the list and redrawing empties the rows while the set-GPS prompt is
                    // shown.
                    proxy.setPoiList(null);
                    sendNotification("UPDATE_SELECTOR_MAIN");
                    setGpsButton.findViewById(R.id.set_gps_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityFlowUtil.startSetGps(activity);
                        }
                    });
                }
            });            
            
        }else if("SHOW_NO_GPS_ERROR".equals(notificationName)){           
            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    // The toast text depends on whether the network is available.
                    if (HandsetUtil.getInstance().isNetworkAvailable()) {
                        ViewUtil.showToastMessage(activity, R.string.no_gps_error);                        
                    } else {
                        ViewUtil.showToastMessage(activity, R.string.network_unavailable);
                    }
                }
            });
        }
        
    }
    
    private void initMain(){
        
        findViewById(R.id.poi_refresh).setOnClickListener(this);
        
        EditText search = (EditText)findViewById(R.id.search_box);
        
        // Only afterTextChanged is used, so every edit, including voice results placed by setText,
        // goes through handleKeywordChange.
        search.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(s != null){
                    handleKeywordChange(s.toString());
                }
            }
        });
        
        search.setOnClickListener(this);
        
        View searchVoice = findViewById(R.id.search_voice);
        searchVoice.setOnClickListener(this);                
        
    }
    
    private void setupPoiList(){
        
        ListView poiSearchResultList = (ListView)findViewById(R.id.poi_search_result_list);
        
        // The title is hidden whenever the list is drawn, whether or not it has rows.
        findViewById(R.id.poi_selector_title).setVisibility(View.GONE);
        
        // The adapter is created once; later calls refresh its snapshot.
        if(poiSelectorAdapter == null){
            poiSelectorAdapter = new PoiSelectorAdapter(getActivity(), proxy, isCouponLocalPoi);
            poiSearchResultList.setAdapter(poiSelectorAdapter);
        }else{
            poiSelectorAdapter.notifyDataSetChanged();
        }
        
        poiSearchResultList.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // The index goes to the proxy's live list rather than the adapter's copy; an index beyond
        // it gives null and the tap is ignored.
        Poi poi = proxy.getPoi(position);
        
        if(poi != null){
            if (isCouponLocalPoi) {
                ActivityFlowUtil.startPoiDetail(activity, poi);
            } else {
                sendNotification("CMD_RETURN_SELECT", poi);
            }
        }
        
    }
    
    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
            
            case R.id.common_back:
                
                // Leaving asks for confirmation; the negative button just dismisses the dialog.
                new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.record_cancel_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                        
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int whichButton) {
                        
                    }
                })
                .create().show();
                
                break;
                
            case R.id.search_voice:
                
                ClientLogger.logEvent("EVENT_POI_SEARCH_BY_VOICE", activity);
                ViewUtil.constructVoiceDialog(activity, new VoiceSearchCallback() {
                    
                    @Override
                    public void success(String resultText) {
                        
                        // Empty results are ignored, and the cursor is moved to the end of the
                        // inserted text.
                        if(resultText != null && resultText.length() > 0){
                            EditText search = (EditText)findViewById(R.id.search_box);
                            search.setText(resultText);
                            search.setSelection(resultText.length());                            
                        }
                        
                    }
                    
                    @Override
                    public void fail() {
                        
                    }
                });
                
                break;
            case R.id.poi_refresh:
                // The refresh notification also hides the set-GPS prompt through the
                // CMD_REFRESH_GPS branch above.
                sendNotification("CMD_REFRESH_GPS");
                break;
        }
    }
    
    /**
     * These fields are shared with KeywordCheckThread: the UI thread writes them and the
     * background thread reads them.
     */
    String keyword;
    long lastKeywordChangeTime;
    boolean isKeywordCheckThreadRunning = false;
    
    private void handleKeywordChange(String s) {
        if (proxy == null) {
            return ;
        }
        if (s == null) {
            return ;
        }
        
        View setGpsButton = activity.findViewById(R.id.set_gps);
        // While the set-GPS prompt is visible, typing is ignored.
        if (setGpsButton.getVisibility() == View.VISIBLE) {
            return ;
        }
        
        // Each change pushes back the end of the 600 ms quiet period the thread waits for.
        lastKeywordChangeTime = System.currentTimeMillis();
        proxy.setKeyword(s);
        keyword = s;
        // Only one checker thread runs at a time; the thread clears this flag itself once typing
        // pauses.
        if (!isKeywordCheckThreadRunning) {
            isKeywordCheckThreadRunning = true;
            KeywordCheckThread keywordCheckThread = new KeywordCheckThread();
            keywordCheckThread.start();
        }
    }
    
    // Filters cached POIs while the keyword keeps changing, then requests them by keyword if not cached.
    private class KeywordCheckThread extends Thread {
        /**
         * This is the keyword last filtered, compared against the shared keyword to detect
         * changes.
         */
        String recentKey;
        List<PoiBean> recentFilterList;
        
        Runnable updateUiRunnable = new Runnable() {
            
            @Override
            public void run() {
                // A null filter result leaves the list as it was.
                if (proxy != null && recentFilterList != null) {
                    proxy.setPoiList(recentFilterList);
                    setupPoiList();
                }
            }
        };
        
        private void check() {
            // This compares references, not text; each change stores a new string object, so any
            // new assignment counts as a change.
            if (recentKey == keyword) {
                return ;
            }
            
            recentKey = keyword;
            recentFilterList = PoiSelectorCache.getInstance().getPoiFilterList(recentKey);
            
            // If the keyword changed during filtering, the stale result is not shown, and the next
            // check picks up the new keyword.
            if (recentKey == keyword) {
                activity.runOnUiThread(updateUiRunnable);
            }
        }
        
        @Override
        public void run() {
            // The thread polls every 200 ms until 600 ms pass with no change. For example, a last
            // keystroke at time t is checked at about t+200 and t+400, and the loop exits after
            // t+600.
            while (System.currentTimeMillis() - lastKeywordChangeTime < 600) {
                check();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            // The flag is cleared before the request, so a keystroke from here on starts a fresh
            // thread.
            isKeywordCheckThreadRunning = false;
            
            // No request is made while the proxy marks one as sending, or when the cache already
            // holds this keyword.
            if (proxy.isSending() == false) {
                if (PoiSelectorCache.getInstance().isPoiListExist(keyword) == false) {
                    sendNotification("CMD_REQUEST_POI_BY_KEYWORD", keyword);
                }
            }
            
            // A final check catches a keyword set during the last sleep.
            check();
        }
    }
    
}
