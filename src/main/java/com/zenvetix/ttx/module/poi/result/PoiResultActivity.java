/*
 * Hosts the POI search-result screen as a facade-driven activity. The base class builds
 * PoiResultFacade from getFacadeClass, and this class mostly turns lifecycle, key, menu and
 * activity-result events into facade notifications. Results from the quick-search and city-picker
 * screens update the shared "PoiResultProxy" and then ask for a new search with
 * UPDATE_CAPTURE_KEYWORD. It also listens to the message center for ad loads, clears the proxy
 * cache on stop, and holds back the first-run guide until loading has been dismissed once.
 */
package com.zenvetix.ttx.module.poi.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.CbdCategory;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.util.Observable;
import java.util.Observer;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class PoiResultActivity extends CommonMvcActivity implements Observer {

    private static final int MENU_ID_OFFSET_SEARCH = 1 ;

    /**
     * Set once in onCreate and read through isShowImage(). It is true when WiFi is connected or
     * the image preference is on, so the preference only matters when WiFi is off.
     */
    private boolean isShowImage;

    /**
     * Only dismissLoading sets this, so showFirstRun does nothing until a loading dialog has been
     * closed at least once.
     */
    boolean isReadyShowFirstRun = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowImage = HandsetUtil.getInstance().isWiFiConnected()
                || PreferenceUtil.isShowImageEnabled(PoiResultActivity.this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when the fan menu is not visible and destroyPopMenu
        // returns false; otherwise the back press is used up here.
        if (!ViewUtil.isRecordFanMenuVisible(PoiResultActivity.this)) {
            if (!ViewUtil.destroyPopMenu(PoiResultActivity.this)) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected String getFacadeName() {
        return ActivityNames.SEARCH_POI_RESULT;
    }

    @Override
    protected Class getFacadeClass() {
        return PoiResultFacade.class;
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first, so the list is asked to refresh whenever the
        // screen comes back to the foreground.
        getFacadeInstance().sendNotification("SHOW_REFRESH_LIST");

        // 监听小广告加载
        TNMessageCenter.defaultMessageCenter().registerObserver(this,
                "ttx.notification.advertisement.load");
    }

    @Override
    protected void onStop() {
        // Any failure in the lookup or the clear, such as a null proxy or a failed cast, is only
        // printed, so super.onStop still runs.
        try {
            PoiResultProxy proxy = (PoiResultProxy) getFacadeInstance()
                    .retrieveProxy(
                            "PoiResultProxy");
            proxy.getCache().clearAllCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The search key opens the same quick search as menu item 201, under request code
        // CAPTURE_SEARCH_POI_KEYWORD.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ActivityFlowUtil.startQuickSearch(PoiResultActivity.this,
                    CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // isPaused is inherited; it is cleared before any result is handled, whatever the request
        // code.
        isPaused = false;
        switch (requestCode) {

            case CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD:
                if (resultCode == RESULT_OK) {
                    // The returned intent replaces the activity's intent, so later getIntent calls
                    // see the returned extras and not the launching ones.
                    setIntent(data);
                    PoiResultProxy proxy = (PoiResultProxy) getFacadeInstance()
                            .retrieveProxy(
                                    "PoiResultProxy");
                    String cityCode = proxy.getCity();
                    // A null or blank city, for example "  " which trims to length 0, leads to
                    // city selection instead of a search.
                    if (cityCode == null || cityCode.trim().length() == 0) {
                        getFacadeInstance().sendNotification(
                                "NOTIFY_SELECT_CITY");
                    } else {
                        getFacadeInstance().sendNotification(
                                "UPDATE_CAPTURE_KEYWORD");
                    }
                }
                break;
            case CommonActivityRequestCode.CITY_SEARCH_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The picked code is stored in the global CityManager, together with the name
                    // looked up from CityListCache, and also in the proxy, so the next search uses
                    // it.
                    String cityCode = data.getStringExtra(
                            "extra.city.search.code").trim();
                    String cityName = CityListCache
                            .getInstance().findCityNameByCode(cityCode);
                    CityManager.getInstance().setCityCode(
                            cityCode);
                    CityManager.getInstance().setCityName(
                            cityName);
                    PoiResultProxy proxy = (PoiResultProxy) getFacadeInstance()
                            .retrieveProxy(
                                    "PoiResultProxy");
                    proxy.setCity(cityCode);
                    // The CBD code is read from the activity's current intent, not from the picker
                    // result. When it matches a known CBD, its name goes to the view and its code
                    // to the proxy before the search is triggered.
                    String cbdId = getIntent().getStringExtra(
                            "extra.city.cbd.code");
                    CbdCategory cbd = CategoryManager
                            .getInstance()
                            .findCbdCategoryByCode(cbdId);
                    if (cbd != null) {
                        getFacadeInstance().sendNotification(
                                "UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA",
                                cbd.getName());
                        proxy.setBusinessCircle(cbd.getCode());
                    }

                    getFacadeInstance().sendNotification(
                            "UPDATE_CAPTURE_KEYWORD");

                } else {
                    // When the city pick is cancelled or fails, the screen shows the empty-result
                    // state; the notification is posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFacadeInstance().sendNotification(
                                    "SHOW_NO_RESULTS");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean createOptionsMenu(Menu menu) {
        // Item 201 opens quick search and is handled in optionsItemSelected; items 101 and 100 are
        // left to the base class.
        menu.add(Menu.NONE, 201, Menu.NONE,
                R.string.search_poi_menu);
        menu.add(Menu.NONE, 101, Menu.NONE,
                R.string.setting);
        menu.add(Menu.NONE, 100, Menu.NONE, R.string.exit);
        return true;
    }

    @Override
    protected boolean optionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == 201) {
            ActivityFlowUtil.startQuickSearch(PoiResultActivity.this,
                    CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
            result = true;
        } else {
            result = super.optionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void showFirstRun() {
        // Entries from a coupon category never show the first-run guide. Others show it only when
        // the inherited firstRun flag is set and loading has been dismissed.
        boolean isFromCoupon = getIntent().getBooleanExtra(
                "extra.poi.search.categroy.iscoupon", false);
        if (!isFromCoupon) {
            if (firstRun && isReadyShowFirstRun) {
                super.showFirstRun();
            }
        }
    }

    @Override
    public void dismissLoading() {
        // When there is no loading dialog, nothing happens, so a dismiss that closed nothing
        // cannot unlock the first-run guide.
        if (loadingDialog != null) {
            super.dismissLoading();
            isReadyShowFirstRun = true;
            showFirstRun();
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // The message center calls this for the ad-load notification registered in onResume. The
        // data argument is ignored, and the facade is told to refresh the advertisement.
        getFacadeInstance().sendNotification("UPDATE_ADVERTISEMENT");
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy, so the center stops calling update on
        // this activity.
        TNMessageCenter.defaultMessageCenter().removeObserver(this);
        super.onDestroy();
    }

}
