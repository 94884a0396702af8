/*
 * Shows a list of nearby places of one kind, picked by the "type" intent extra, that the server
 * returns for the device's last known location and current city code. requestAround sends the
 * query and, on the UI thread, stores the result in poiList. The anonymous adapter built in
 * initList draws each row from poiList, with an icon chosen by type and category ids, and a tap
 * opens a map at that place. For ATMs the unfiltered result is kept in poiListCopy so that
 * updateBankResult can filter it again whenever the bank list screen returns a new selection.
 * Pharmacy and transit results are reordered into two sections, whose index ranges
 * sortPharmacyList and sortTransitList store in groupInfos for getView to draw headers and
 * borders.
 */
package com.zenvetix.ttx.module.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.location.ILocationCallback;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.BankManager;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiAroundResponse;
import com.zenvetix.ttx.network.protocal.ToolsPoiRequest;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class ToolsPoiActivity extends CommonActivity {

    /**
     * The type strings below are sent as the first argument of ToolsPoiRequest and compared with
     * poiType throughout to pick titles, icons, log events and sorting.
     */
    public static final String TOILET = "toilet";

    public static final String TRANSIT = "arroundMasstransit";

    public static final String ATM = "atm";

    public static final String WIFI = "arroundWifi";

    public static final String GAS_STATION = "arroundGasStation";

    public static final String EXPRESS_SHOP = "arroundExpressShop";

    public static final String PHARMACY = "arroundPharmacy";

    /**
     * The int constants below are category ids matched against PoiBean.getCategoryId() with
     * List.contains. The int is autoboxed to Integer, so a match happens only when the list holds
     * Integer elements of equal value.
     */
    private static final int INSURANCEPHARMACY = 999986;

    private static final int NORMALPHARMACY = 999995;

    private static final int BUS = 999996;

    private static final int METRO = 999997;

    private static final int EXPRESSSHOP = 999994;

    private static final int SUPERMARKET = 999993;

    private static final int ZHONGSHIHUA = 999992;

    private static final int ZHONGSHIYOU = 999991;

    private static final int ZHONGHAIYOU = 999990;

    private static final int OTHERGASSTATION = 999988;

    private static final int DAODAER = 999989;

    /**
     * Read from the "type" intent extra. It may be null, in which case requestAround shows the
     * no-GPS toast and never queries.
     */
    private String poiType;

    /**
     * List the adapter and the click listener read by position. It is replaced wholesale (sorted,
     * filtered or restored from poiListCopy) rather than edited, and each replacement is followed
     * by notifyDataSetChanged.
     */
    private List<PoiBean> poiList;

    /**
     * Section ranges for the current list. Only the pharmacy and transit sorts set it, and getView
     * ignores it while it is null.
     */
    private List<GroupInfo> groupInfos;

    private TextView loadingView;

    private BaseAdapter listAdapter;

    private LayoutInflater inflater;

    /**
     * Unfiltered ATM results. Bank filtering always starts again from this list, so choosing a
     * wider bank set brings back places an earlier filter dropped.
     */
    private List<PoiBean> poiListCopy = new ArrayList<PoiBean>();

    /**
     * Title pattern for the bank button, loaded only for the ATM type. updateBankResult passes it
     * to StringUtil.processPattern together with the chosen bank names.
     */
    private String bankShowStr;

    private TextView chooseBankText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_poi);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // poiType must be known before the title, the bank button and the request are set up,
        // since all three branch on it.
        poiType = getIntent().getStringExtra("type");
        // The toilet title is the default, so an unknown or missing type also gets it.
        int titleId = R.string.tool_poi_toilet;
        if (TRANSIT.equals(poiType)) {
            titleId = R.string.tool_poi_transit;
        } else if (ATM.equals(poiType)) {
            titleId = R.string.tool_poi_atm;
        } else if (EXPRESS_SHOP.equals(poiType)) {
            titleId = R.string.tool_poi_expressshop;
        } else if (WIFI.equals(poiType)) {
            titleId = R.string.tool_poi_wifi;
        } else if (GAS_STATION.equals(poiType)) {
            titleId = R.string.tool_poi_gasstation;
        } else if (PHARMACY.equals(poiType)) {
            titleId = R.string.tool_poi_pharmacy;
        }
        ViewUtil.setScreenTitle(this, titleId);
        loadingView = (TextView) findViewById(R.id.refresh_info_area);
        loadingView.setVisibility(View.VISIBLE);
        // The bank chooser is shown only for ATMs. For other types it is set to GONE, so its click
        // listener is never installed.
        View bankLayout = findViewById(R.id.atm_choose_btn);
        if (ATM.equals(poiType)) {
            bankShowStr = getResources().getString(R.string.choose_bank_title);
            bankLayout.setVisibility(View.VISIBLE);
            chooseBankText = (TextView) findViewById(R.id.choosed_bank_name);
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the bank list is ignored until a response has set poiList. The
                    // request code 2000 must match the check in onActivityResult.
                    if (poiList != null) {
                        ClientLogger.logEvent("EVENT_ATM_CHOOSE_BANK",ToolsPoiActivity.this);
                        ActivityFlowUtil.startBankList(ToolsPoiActivity.this,2000);
                    }
                }
            });
        } else {
            bankLayout.setVisibility(View.GONE);
        }
        // The network callback uses listAdapter, which initList assigns later in this same
        // onCreate.
        requestAround();
        initRefresh();
        initList();
    }

    private void requestAround() {
        Location location = TTXLocationManager.getInstance().getLastLocation();
        // Without a location fix or a type there is nothing to query, so the loading banner is
        // hidden and a toast explains the failure.
        if (location == null || poiType == null) {
            hideLoadingViewOnUiThread();
            Toast.makeText(this, R.string.no_gps_error, Toast.LENGTH_SHORT).show();
            return;
        }
        TTXLocationManager.getInstance().requestGeoAddress(null);
        ToolsPoiRequest request = new ToolsPoiRequest(poiType, CityManager.getInstance()
                .getCityCode(), location.getLatitude(), location.getLongitude(), 0, 50);
        // The response is parsed here, but every change to fields and views is posted with
        // runOnUiThread. A null PoiListBean is treated as a network error rather than an empty
        // result.
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest req, HttpResponse res) {
                PoiAroundResponse response = new PoiAroundResponse(res);
                PoiListBean poiBeanList = response.getPoiListBean();
                if(poiBeanList != null){
                    final List<PoiBean> poiList = poiBeanList.getPoiList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The raw list is stored first so that getCount and getView already
                            // see it when showResult makes the list visible. The type-specific
                            // branches below may then replace it.
                            ToolsPoiActivity.this.poiList = poiList;
                            if (poiList != null && poiList.size() > 0) {
                                showResult();
                                if (ATM.equals(poiType)) {
                                    // The ATM copy is refilled in place on each response, so a
                                    // refresh discards the previous result. updateBankResult then
                                    // applies the bank selection currently held by BankManager.
                                    if (poiListCopy == null) {
                                        poiListCopy = new ArrayList<PoiBean>();
                                    } else {
                                        poiListCopy.clear();
                                    }
                                    poiListCopy.addAll(poiList);
                                    updateBankResult();
                                } else if (PHARMACY.equals(poiType)) {
                                    // Sorting also rebuilds groupInfos, so the adapter is notified
                                    // only after both the list and its section ranges are in
                                    // place.
                                    ToolsPoiActivity.this.poiList = sortPharmacyList(poiList);
                                    listAdapter.notifyDataSetChanged();
                                } else if (TRANSIT.equals(poiType)) {
                                    ToolsPoiActivity.this.poiList = sortTransitList(poiList);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    listAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A null or empty list shows the no-result layout; poiList keeps
                                // that value, so getCount returns 0.
                                showNoResult();
                            }
                        }
                    });
                } else {
                    hideLoadingViewOnUiThread();
                    ViewUtil.showNetworkErrorMessage(ToolsPoiActivity.this);
                }
            }
        });
    }

    private void initList() {
        ListView list = (ListView) findViewById(R.id.listview);
        // Rows are drawn straight from poiList by position. getItem and getItemId are not used for
        // lookup: the click listener indexes poiList itself.
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return poiList == null ? 0 : poiList.size();
            }
            @Override
            public Object getItem(int arg0) {
                return null;
            }
            @Override
            public long getItemId(int arg0) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                // Recycled rows keep the visibility of the row they last showed. Each optional
                // part (section title, address, icons) is therefore set explicitly below for every
                // position.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.common_around_item, null, false);
                }
                ViewUtil.setupListItemViewAccordingToPosition(convertView, position,
                        poiList.size());
                View groupTitle = convertView.findViewById(R.id.section_title);
                groupTitle.setVisibility(View.GONE);
                // For each group, the row at indexFrom gets the section header, and the header's
                // top gap is shown only when the group starts at row 0. A group of one row gets
                // its bottom border on that same row. In a larger group the last row (indexTo)
                // gets the bottom border. Example: ranges 0..2 and 3..7 put headers on rows 0 and
                // 3 and bottom borders on rows 2 and 7.
                if (groupInfos != null) {
                    for (GroupInfo groupInfo : groupInfos) {
                        int indexFrom = groupInfo.indexFrom;
                        int indexTo = groupInfo.indexTo;
                        if (position == indexFrom) {
                            groupTitle.setVisibility(View.VISIBLE);
                            if (position == 0) {
                                View paddingInGroup = groupTitle
                                        .findViewById(R.id.section_title_gap);
                                paddingInGroup.setVisibility(View.VISIBLE);
                            } else {
                                View paddingInGroup = groupTitle
                                        .findViewById(R.id.section_title_gap);
                                paddingInGroup.setVisibility(View.GONE);
                            }
                            TextView titleText = (TextView) groupTitle
                                    .findViewById(R.id.section_title_text);
                            titleText.setText(groupInfo.descriptionId);
                            View borderTop = convertView.findViewById(R.id.border_top);
                            borderTop.setVisibility(View.GONE);
                            View borderMiddle = convertView
                                    .findViewById(R.id.border_middle);
                            borderMiddle.setVisibility(View.VISIBLE);
                            if (indexFrom == indexTo) {
                                View borderBottom = convertView
                                        .findViewById(R.id.border_bottom);
                                borderBottom.setVisibility(View.VISIBLE);
                            } else {
                                View borderBottom = convertView
                                        .findViewById(R.id.border_bottom);
                                borderBottom.setVisibility(View.GONE);
                            }
                        } else {
                            if (position == indexTo) {
                                View borderTop = convertView.findViewById(R.id.border_top);
                                borderTop.setVisibility(View.GONE);
                                View borderMiddle = convertView
                                        .findViewById(R.id.border_middle);
                                borderMiddle.setVisibility(View.VISIBLE);
                                View borderBottom = convertView
                                        .findViewById(R.id.border_bottom);
                                borderBottom.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                PoiBean poi = poiList.get(position);
                View boldNameLayout = convertView.findViewById(R.id.bold_name_layout);
                boldNameLayout.setVisibility(View.GONE);
                TextView nameText = (TextView) convertView.findViewById(R.id.poi_name);
                nameText.setText(poi.getName());
                // For transit the second line is the "busLine" entry of the extra map; for other
                // types it is the address. A missing extra map or a value that is not a String
                // throws, which the catch absorbs, and the line then stays empty.
                String addressString = "";
                try {
                    if (TRANSIT.equals(poiType)) {
                        addressString = (String) poi.getExtra().get("busLine");
                    } else {
                        addressString = poi.getAddress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A blank second line is hidden instead of shown empty, so a row then shows only
                // its name.
                if (StringUtil.isBlank(addressString)) {
                    convertView.findViewById(R.id.poi_address).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.poi_address).setVisibility(View.VISIBLE);
                    TextView addressText = (TextView) convertView.findViewById(R.id.poi_address);
                    addressText.setText(addressString);
                }
                convertView.findViewById(R.id.extra_layout).setVisibility(View.VISIBLE);
                long distance = poi.getDistance();
                TextView distanceText = (TextView) convertView.findViewById(R.id.distance);
                ViewUtil.setupDistanceView(ToolsPoiActivity.this, distanceText, distance);
                ImageView poiIcon = (ImageView) convertView.findViewById(R.id.poi_icon);
                ImageView gasstationIcon = (ImageView) convertView.findViewById(R.id.gasstation_icon);
                // Both icons are reset because a recycled row may last have shown a gas station
                // brand icon.
                poiIcon.setVisibility(View.VISIBLE);
                gasstationIcon.setVisibility(View.GONE);
                if (TOILET.equals(poiType)) {
                    poiIcon.setImageResource(R.drawable.wcicon);
                } else if (ATM.equals(poiType)) {
                    poiIcon.setImageResource(R.drawable.poi_cat_atm);
                } else if (PHARMACY.equals(poiType)) {
                    List<?> categoryIds = poi.getCategoryId();
                    if (categoryIds != null) {
                        // The insurance category wins over the normal one: such a place gets its
                        // own icon, and a resource suffix is appended to its displayed name.
                        if (categoryIds.contains(INSURANCEPHARMACY)) {
                            poiIcon.setImageResource(R.drawable.nearby_pharmacy_insurance);
                            TextView name = (TextView) convertView.findViewById(R.id.poi_name);
                            name.setText(poi.getName() + getResources().getString(R.string.pharmacy_medical_insurance));
                        } else if(categoryIds.contains(NORMALPHARMACY)){
                            poiIcon.setImageResource(R.drawable.nearby_pharmacy);
                        } else {
                            poiIcon.setImageResource(R.drawable.nearby_pharmacy);
                        }
                    } else {
                        poiIcon.setImageResource(R.drawable.nearby_pharmacy);
                    }
                } else if (GAS_STATION.equals(poiType)) {
                    // Three brand ids switch to the separate gasstationIcon view and are checked
                    // in this order. A place matching none of them, or with no category list,
                    // keeps the generic pump icon.
                    List<?> categroyIdList = poi.getCategoryId();
                    if(categroyIdList != null){
                        if(categroyIdList.contains(ZHONGSHIYOU)){
                            poiIcon.setVisibility(View.GONE);
                            gasstationIcon.setVisibility(View.VISIBLE);
                            gasstationIcon.setImageResource(R.drawable.tools_icon_zhongshiyou);
                        } else if(categroyIdList.contains(ZHONGHAIYOU)){
                            poiIcon.setVisibility(View.GONE);
                            gasstationIcon.setVisibility(View.VISIBLE);
                            gasstationIcon.setImageResource(R.drawable.tools_icon_zhonghaiyou);
                        } else if(categroyIdList.contains(ZHONGSHIHUA)){
                            poiIcon.setVisibility(View.GONE);
                            gasstationIcon.setVisibility(View.VISIBLE);
                            gasstationIcon.setImageResource(R.drawable.tools_icon_zhongshihua);
                        } else {
                            poiIcon.setImageResource(R.drawable.nearby_gas_station);
                        }
                    } else {
                        poiIcon.setImageResource(R.drawable.nearby_gas_station);
                    }
                } else if (WIFI.equals(poiType)){
                    TextView poiCategory = (TextView) convertView.findViewById(R.id.poi_category);
                    poiCategory.setVisibility(View.VISIBLE);
                    // The semicolon-separated labels are shown space-separated, so "a;b" becomes
                    // "a b". A missing extra map throws here, because nothing catches it.
                    String search_label = (String) poi.getExtra().get("search_label");
                    poiCategory.setText(TextUtil.replaceAll(search_label, ";", " "));
                    poiIcon.setImageResource(R.drawable.nearby_wifi);
                }else if (EXPRESS_SHOP.equals(poiType)) {
                    List<?> categoryIds = poi.getCategoryId();
                    if (categoryIds != null) {
                        // Without a category list a place is shown as a convenience store. With a
                        // list, any place that lacks the EXPRESSSHOP id gets the supermarket icon.
                        if (categoryIds.contains(EXPRESSSHOP)) {
                            poiIcon.setImageResource(R.drawable.nearby_convenience_store);
                        } else {
                            poiIcon.setImageResource(R.drawable.nearby_supermarket);
                        }
                    } else {
                        poiIcon.setImageResource(R.drawable.nearby_convenience_store);
                    }
                } else if(TRANSIT.equals(poiType)){
                    List<?> categroyIdList = poi.getCategoryId();
                    if (categroyIdList != null) {
                        // METRO is checked before BUS, so a stop carrying both ids shows the
                        // subway icon. Every other case falls back to the bus icon.
                        if (categroyIdList.contains(METRO)) {
                            poiIcon.setImageResource(R.drawable.subway_icon);
                        }else if(categroyIdList.contains(BUS)){
                            poiIcon.setImageResource(R.drawable.bus_icon);
                        }else{
                            poiIcon.setImageResource(R.drawable.bus_icon);
                        }
                    } else {
                        poiIcon.setImageResource(R.drawable.bus_icon);
                    }
                }
                return convertView;
            }
        };
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View select, int position, long id) {
                // The position indexes poiList as currently sorted or filtered, which is the same
                // list getView drew from. Each type logs its own event before the map opens at the
                // place's coordinates and name.
                PoiBean poi = poiList.get(position);
                if (poi != null) {
                    if (TOILET.equals(poiType)) {
                        ClientLogger.logEvent("EVENT_TOILET_ITEM",ToolsPoiActivity.this);
                    } else if (ATM.equals(poiType)) {
                        ClientLogger.logEvent("EVENT_ATM_ITEM",ToolsPoiActivity.this);
                    } else if (TRANSIT.equals(poiType)) {
                        ClientLogger.logEvent("EVENT_TRANSIT_ITEM",ToolsPoiActivity.this);
                    } else if (PHARMACY.equals(poiType)) {
                        ClientLogger.logEvent("EVENT_PHARMACY_ITEM",ToolsPoiActivity.this);
                    } else if (WIFI.equals(poiType)){
                        ClientLogger.logEvent("EVENT_WIFI_ITEM",ToolsPoiActivity.this);
                    } else if (GAS_STATION.equals(poiType)) {
                        ClientLogger.logEvent("EVENT_GAS_STATION_ITEM",ToolsPoiActivity.this);
                    } else if (EXPRESS_SHOP.equals(poiType)) {
                        ClientLogger.logEvent("EVENT_EXPRESSSHOP_ITEM",ToolsPoiActivity.this);
                    }
                    ActivityFlowUtil.startMap(ToolsPoiActivity.this, poi.getLat(), poi.getLon(),
                            poi.getName());
                }
            }
        });
    }

    /**
     * Shows the list and hides the no-result layout. ViewUtil.checkShowLocationAddress is given
     * loadingView in both this and showNoResult, so the banner is handled the same way whether or
     * not anything was found.
     */
    private void showResult() {
        View noResultLayout = findViewById(R.id.no_result_layout);
        noResultLayout.setVisibility(View.GONE);
        View listview = findViewById(R.id.listview);
        listview.setVisibility(View.VISIBLE);
        ViewUtil.checkShowLocationAddress(this ,loadingView);
    }

    private void showNoResult() {
        View noResultLayout = findViewById(R.id.no_result_layout);
        noResultLayout.setVisibility(View.VISIBLE);
        View listview = findViewById(R.id.listview);
        listview.setVisibility(View.GONE);
        ViewUtil.checkShowLocationAddress(this ,loadingView);
    }

    /**
     * A refresh fetches a new location first and queries again only once a fix exists. If the
     * location is still missing, the banner is hidden and the no-GPS message is shown.
     */
    private void initRefresh() {
        View refreshButton = findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TOILET.equals(poiType)) {
                    ClientLogger.logEvent("EVENT_TOILET_REFRESH",ToolsPoiActivity.this);
                } else if (TRANSIT.equals(poiType)) {
                    ClientLogger.logEvent("EVENT_TRANSIT_REFRESH",ToolsPoiActivity.this);
                } else if (ATM.equals(poiType)) {
                    ClientLogger.logEvent("EVENT_ATM_REFRESH",ToolsPoiActivity.this);
                } else if(EXPRESS_SHOP.equals(poiType)){
                    ClientLogger.logEvent("EVENT_EXPRESSSHOP_REFRESH",ToolsPoiActivity.this);
                } else if (WIFI.equals(poiType)){
                    ClientLogger.logEvent("EVENT_WIFI_REFRESH",ToolsPoiActivity.this);
                } else if (GAS_STATION.equals(poiType)) {
                    ClientLogger.logEvent("EVENT_GAS_STATION_REFRESH",ToolsPoiActivity.this);
                } else if (PHARMACY.equals(poiType)) {
                    ClientLogger.logEvent("EVENT_PHARMACY_REFRESH",ToolsPoiActivity.this);
                }
                // The banner is shown before the location refresh starts and is hidden again by
                // the callback or by the request's result.
                loadingView.setVisibility(View.VISIBLE);
                TTXLocationManager.getInstance().refreshLocation(new ILocationCallback() {
                    @Override
                    public void updateLocation() {
                        if (TTXLocationManager.getInstance().getLastLocation() == null) {
                            hideLoadingViewOnUiThread();
                            ViewUtil.showToastMessage(ToolsPoiActivity.this,
                                    R.string.no_gps_error);
                        } else {
                            requestAround();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the bank list started with request code 2000 is handled. The new selection is read
        // from BankManager rather than from the returned Intent.
        if(resultCode == Activity.RESULT_OK && requestCode == 2000 && ATM.equals(poiType)){
            updateBankResult();
        }
    }

    // Keeps only the POIs whose categories include one of the selected banks.
    private void filterBankListBy(List<String> bankIds) {
        // filteredList starts as a full copy of the unfiltered results, and each place that
        // matches no selected bank is removed from it.
        List<PoiBean> filteredList = new ArrayList<PoiBean>();
        filteredList.addAll(poiListCopy);
        poiList = poiListCopy;
        if (poiList != null) {
            for (int i = 0; i < poiList.size(); i++) {
                List<?> category = poiList.get(i).getCategoryId();
                // listSize starts at the number of category ids and drops by one for each id
                // before the first selected bank, stopping at that match. It reaches 0 only when
                // no id matches. Example: ids [7, 12] with selection ["12"] gives 1 and is kept;
                // with ["3"] it gives 0 and is removed. A null category list leaves 0, so such a
                // place is removed too.
                int listSize = 0;
                if (category != null) {
                    listSize = category.size();
                    for (int j = 0; j < category.size(); j++) {
                        // Category ids are turned into strings because the selected bank codes are
                        // strings.
                        if (!bankIds.contains(""+category.get(j))) {
                            listSize -= 1;
                        } else {
                            break;
                        }
                    }
                }
                if (listSize <= 0) {
                    if(filteredList.contains(poiList.get(i))){
                        filteredList.remove(poiList.get(i));
                    }
                }
            }
        }
        // notifyDataSetChanged must follow the swap, or the ListView keeps drawing with the old
        // count.
        poiList = filteredList;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Three cases. An empty selection shows no result. A selection containing the all-banks code
     * restores the full copy. Any other selection filters the copy and writes the chosen hot-bank
     * names on the button.
     */
    private void updateBankResult() {
        List<String> ids = BankManager.getInstance().getSelectedBanksCode();
        // When BankManager has no all-banks code, the string "-1" stands in for it in the contains
        // check below, so only an empty selection takes the all-banks branch.
        int allCode = -1;
        if(BankManager.getInstance().getAllBankCode() !=null){
            allCode = Integer.valueOf(BankManager.getInstance().getAllBankCode());
        }
        if (ids.contains(""+allCode) || ids.size() == 0) {
            // The label is set to the all-banks text before the no-result case is decided. The
            // same label is then written again, through the pattern, when every bank is selected.
            TextView text = (TextView) findViewById(R.id.choosed_bank_name);
            text.setText(R.string.all_bank_text);
            if (ids.size() == 0) {
                showNoResult();
            } else {
                // The list is shown only when the copy has entries; otherwise the current
                // no-result state stays.
                if (poiListCopy.size() > 0) {
                    showResult();
                }
                poiList = poiListCopy;
                listAdapter.notifyDataSetChanged();
                String allBankTitle = getResources().getString(R.string.all_bank_text);
                String bankStr = StringUtil.processPattern(bankShowStr, allBankTitle);
                chooseBankText.setText(bankStr);
            }
        } else {
            if (poiListCopy.size() > 0) {
                showResult();
            }
            filterBankListBy(ids);
            String choosedValue = "";
            List<PoiCategory> hotCategory = BankManager.getInstance().getHotBankCategory();
            // Only hot bank categories whose code is selected contribute names, in hot-list order.
            // Selected banks outside that list are still filtered by code but do not appear in the
            // label.
            for(int i = 0; i < hotCategory.size(); i ++ ){
                if(ids.contains(hotCategory.get(i).getCode())){
                    choosedValue += hotCategory.get(i).getName() + ",";
                }
            }
            // The joined names end with a comma, which is cut off, so "A,B," becomes "A,B". An
            // empty string (no hot bank selected) is passed to the pattern as it is.
            if(choosedValue.length() > 0 && choosedValue.charAt(choosedValue.length() - 1) == ','){
                choosedValue = choosedValue.substring(0, choosedValue.length() - 1);
            }
            String bankStr = StringUtil.processPattern(bankShowStr, choosedValue);
            chooseBankText.setText(bankStr);
        }
    }

    /**
     * Stable partition: insurance pharmacies first, then the rest, each keeping the server's
     * order. The two groups get inclusive ranges; for example 3 insurance and 5 common give 0..2
     * and 3..7. An empty input returns an empty list and leaves groupInfos unchanged, and a null
     * input returns null.
     */
    private List<PoiBean> sortPharmacyList(List<PoiBean> list) {
        if (list != null) {
            List<PoiBean> tempList = new ArrayList<PoiBean>();
            List<PoiBean> insurancePharmacyList  = new ArrayList<PoiBean>();
            List<PoiBean> commonPharmacyList = new ArrayList<PoiBean>();
            for (PoiBean poiBean : list) {
                List<?> categoryIdList = poiBean.getCategoryId();
                if(categoryIdList != null && categoryIdList.contains(INSURANCEPHARMACY)){
                    insurancePharmacyList.add(poiBean);
                } else {
                    commonPharmacyList.add(poiBean);
                }
            }
            tempList.addAll(insurancePharmacyList);
            tempList.addAll(commonPharmacyList);
            if(tempList.size() > 0){
                groupInfos = new ArrayList<GroupInfo>();
                if(insurancePharmacyList.size() > 0){
                    GroupInfo g1 = new GroupInfo(0, insurancePharmacyList.size() - 1, R.string.yi_bao_ding_dian_yao_dian);
                    groupInfos.add(g1);
                }
                if(commonPharmacyList.size() > 0){
                    GroupInfo g2 = new GroupInfo(insurancePharmacyList.size(), tempList.size() - 1, R.string.pu_tong_yao_dian);
                    groupInfos.add(g2);
                }
            }
            return tempList;
        }
        return null;
    }

    /**
     * Same partition as the pharmacy sort: places carrying the METRO id come first and all others
     * follow as bus stops. For example 2 subway and 4 bus places give ranges 0..1 and 2..5.
     */
    private List<PoiBean> sortTransitList(List<PoiBean> list) {
        if (list != null) {
            List<PoiBean> tempList = new ArrayList<PoiBean>();
            List<PoiBean> subwayList  = new ArrayList<PoiBean>();
            List<PoiBean> busList = new ArrayList<PoiBean>();
            for (PoiBean poiBean : list) {
                List<?> categoryIdList = poiBean.getCategoryId();
                if(categoryIdList != null && categoryIdList.contains(METRO)){
                    subwayList.add(poiBean);
                } else {
                    busList.add(poiBean);
                }
            }
            tempList.addAll(subwayList);
            tempList.addAll(busList);
            if(tempList.size() > 0){
                groupInfos = new ArrayList<GroupInfo>();
                if(subwayList.size() > 0){
                    GroupInfo g1 = new GroupInfo(0, subwayList.size() - 1, R.string.nearby_subway);
                    groupInfos.add(g1);
                }
                if(busList.size() > 0){
                    GroupInfo g2 = new GroupInfo(subwayList.size(), tempList.size() - 1, R.string.neary_bus);
                    groupInfos.add(g2);
                }
            }
            return tempList;
        }
        return null;
    }

    /**
     * One list section: the inclusive positions indexFrom and indexTo in poiList, and the string
     * resource id of its header text.
     */
    class GroupInfo{

        GroupInfo(int from, int to, int titleTextId){
            this.indexFrom = from;
            this.indexTo = to;
            descriptionId = titleTextId;
        }
        int indexFrom;
        int indexTo;
        int descriptionId;
    }
}
