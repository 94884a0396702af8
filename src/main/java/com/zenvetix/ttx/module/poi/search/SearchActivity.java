/*
 * Runs the search screen on a PureMVC-style facade, SearchFacade, registered under
 * ActivityNames.SEARCH. On each resume, unless handleRedirection returns true, it compares the
 * located city with the city selected in CityManager and shows the result in the cityName view.
 * The search key opens quick search. onActivityResult then starts a keyword search in the selected
 * city, or stores the city chosen in the city picker. After storing that city it continues with
 * the current search type, or notifies the mediator through UPDATE_SEARCH_CITY_NAME when there is
 * none.
 */
package com.zenvetix.ttx.module.poi.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.poi.search.view.SearchMediator;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * SearchActivity lets user search businesses by keyword or category.
 */

public class SearchActivity extends CommonMvcActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The city check runs only when handleRedirection returns false.
        if (!handleRedirection()) {
            startCheckSearchCityFlow();
        }

    }

    /**
     * The search key opens quick search with request CAPTURE_SEARCH_POI_KEYWORD, whose result is handled in
     * onActivityResult. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ActivityFlowUtil.startQuickSearch(this, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CAPTURE_SEARCH_POI_KEYWORD is the quick search result: a keyword search in the currently selected city.
        // CITY_SEARCH_REQUEST is the city picker result.
        switch (requestCode) {
        case CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD:
            if (resultCode == RESULT_OK) {
                String searchKeyword = data.getStringExtra("extra.search.keyword");
                String cityCode = CityManager.getInstance().getCityCode();
                ActivityFlowUtil.startSearchByKeyword(this, "", searchKeyword, cityCode);
            }
            break;
        case CommonActivityRequestCode.CITY_SEARCH_REQUEST:
            if (resultCode == RESULT_OK) {
                ClientLogger.logEvent("EVENT_SEARCH_CHANGE_CITY", this);
                String cityName = data.getStringExtra("extra.city.search.name");
                String cityCode = data.getStringExtra("extra.city.search.code");

                CityManager.getInstance().setCityName(cityName);
                CityManager.getInstance().setCityCode(cityCode);
                // Clearing the flag means a later resume will not ask again, in
                // startCheckSearchCityFlow, whether to switch to the located city after the user
                // has chosen one.
                CityManager.getInstance().setNeedCheckCity(false);
                // Once a city is chosen, the flow goes back to the keyword or category search the
                // user was in; with neither search type it only updates the city name shown.
                if (SearchMediator.KEYWORD.equals(SearchMediator.getSearchType())) {
                    ActivityFlowUtil.startQuickSearch(this, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
                } else if (SearchMediator.CATEGROY.equals(SearchMediator.getSearchType())) {
                    ActivityFlowUtil.startSearchCategroy(this);
                } else {
                    getFacadeInstance().sendNotification(SearchNotificationNames.UPDATE_SEARCH_CITY_NAME, cityName);
                }
            }
            break;
        }
    }

    @Override
    protected String getFacadeName() {
        return ActivityNames.SEARCH;
    }

    @Override
    protected Class getFacadeClass() {
        return SearchFacade.class;
    }

    /**
     * Checks whether the located city differs from the selected city and updates the city name view.
     */
    public void startCheckSearchCityFlow() {

        // code is the city the user has selected; cityCode, set below, is the city found from the
        // geo address, and it stays null when there is none.
        String code = CityManager.getInstance().getCityCode();
        CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
        String cityCode = null;
        if (cityInfo != null) {
            cityCode = cityInfo.getCity();
        }

        // With no city selected yet, the located city, if known, is adopted silently along with
        // its name from the city list cache.
        if (code == null) {
            if (cityCode != null) {
                String cityName = CityListCache.getInstance().findCityNameByCode(cityCode);
                CityManager.getInstance().setCityName(cityName);
                CityManager.getInstance().setCityCode(cityCode);
            }
        } else {
            // A located city that differs from the selection prompts the user at most once while
            // the check flag is set; the flag is cleared before the dialog appears.
            if (cityCode != null && !cityCode.equals(code)) {
                if (CityManager.getInstance().isNeedCheckCity()) {
                    CityManager.getInstance().setNeedCheckCity(false);
                    final String cityInfoCode = cityCode;
                    final String cityName = CityListCache.getInstance().findCityNameByCode(cityCode);
                    String costPattern = getString(R.string.current_is_not_selected_city);
                    String message = StringUtil.processPattern(costPattern, cityName);
                    new AlertDialog.Builder(this).setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CityManager.getInstance().setCityCode(cityInfoCode);
                                    CityManager.getInstance().setCityName(cityName);
                                    TextView tmpName = (TextView) findViewById(R.id.cityName);
                                    tmpName.setText(cityName);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                    return;
                }
            } else {
                // Same city, or no location: the selected code is what the label uses.
                cityCode = code;
            }
        }

        // The label shows the stored city name, falls back to the code when no name is stored, and
        // shows the choose_city prompt when no code is known. For example, with nothing selected
        // and no location, it reads the choose_city text.
        TextView tmpName = (TextView) findViewById(R.id.cityName);
        if (tmpName != null) {
            if (cityCode != null) {
                String name = CityManager.getInstance().getCityName();
                if (name != null) {
                    tmpName.setText(name);
                } else {
                    tmpName.setText(cityCode);
                }
            } else {
                tmpName.setText(R.string.choose_city);
            }
        }
    }
}
