/*
 * Lists ATMs near the last known location, with those of the banks the user picked shown first and
 * the rest in a second section below. onCreate saves the bank selection, loads the hot bank
 * categories, builds the bank grid and the ATM list, then sends one request. Its response fills
 * bankPoiList, and reloadFilterList splits that by the selected codes into bankSelectList and
 * bankUnselectList, which BankAdapter joins each time it is notified. Grid taps change the
 * selection in BankManager: confirming saves it and re-filters, while closing the panel any other
 * way calls resetSelectedBanks. Tapping an ATM row opens the map at that ATM.
 */
package com.zenvetix.ttx.module.tools;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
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
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.protocol.beans.PoiListBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

public class TTXNearbyATMActivity extends CommonActivity {
    /**
     * Every POI from the last response that carried a list; null until then, and filterBankList
     * does nothing while it is null.
     */
    private List<PoiBean> bankPoiList;

    /**
     * Categories shown in the bank grid; the click handler counts one of them as the "all bank"
     * entry.
     */
    private List<PoiCategory> bankCategoryList;

    /**
     * POIs matching a selected bank, listed first; null when no bank is selected.
     */
    private List<PoiBean> bankSelectList;

    /**
     * POIs matching no selected bank, listed after the selected ones; null when the selected code
     * count equals the category count.
     */
    private List<PoiBean> bankUnselectList;

    // set once the first response has arrived; until then the list does not
    // show the "no result" view
    private boolean hasResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare data
        BankManager.getInstance().saveSelectedBanks();
        // Must be loaded before the grid adapter and the prompt read it.
        bankCategoryList = BankManager.getInstance().getHotBankCategory();

        setContentView(R.layout.bank_atm_list);
        ViewUtil.setScreenTitle(this, R.string.tool_poi_atm);

        initBankSelectView();
        // The list adapter has to exist before requestBanks, because the response handler casts
        // the list's adapter to BaseAdapter when it re-filters.
        initBankPoiListView();

        requestBanks();

        updateSelectBankPrompt();
    }

    /**
     * Posted to the UI thread because the network callback calls it; it re-splits the POIs by the
     * current selection, lets BankAdapter rebuild its rows, and scrolls back to the top.
     */
    private void reloadFilterList() {
        runOnUiThread(new Runnable() {

            public void run() {
                // re-filter
                filterBankList(BankManager.getInstance().getSelectedBanksCode());
                ListView listView = (ListView) TTXNearbyATMActivity.this.findViewById(R.id.listview);
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                listView.setSelection(0);
            }
        });
    }

    /**
     * Redraws every grid cell so each select indicator follows BankManager again.
     */
    private void reloadBankSelectUi() {
        runOnUiThread(new Runnable() {

            public void run() {
                GridView gv = (GridView) TTXNearbyATMActivity.this.findViewById(R.id.gridview);
                ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private void initBankSelectView() {
        GridView gv = (GridView) findViewById(R.id.gridview);

        gv.setAdapter(new BaseAdapter() {

            // Recycles convertView when given; the indicator is set on every call so a reused cell
            // never keeps another bank's state.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.bank_select_item, null);
                }

                PoiCategory poiCategory = (PoiCategory) getItem(position);
                String bankCokde = poiCategory.getCode();

                TextView bankName = (TextView) view.findViewById(R.id.bank_name);

                bankName.setText(poiCategory.getName());

                ImageView bankIcon = (ImageView) view.findViewById(R.id.bank_icon);
                bankIcon.setImageResource(BankManager.getInstance().getBankIconRes(bankCokde));

                boolean isSelect = BankManager.getInstance().isBankSelect(bankCokde);
                View selectIndicator = view.findViewById(R.id.select_indicator);
                selectIndicator.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);

                return view;
            }

            public long getItemId(int position) {
                return position;
            }

            public Object getItem(int position) {
                return bankCategoryList.get(position);
            }

            public int getCount() {
                // Keeps the grid empty rather than failing when no categories were loaded.
                return bankCategoryList == null ? 0 : bankCategoryList.size();
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Toggles by the tapped cell's indicator, not by asking BankManager. Unselecting one
            // bank also drops "all bank"; selecting one that completes the set selects "all bank"
            // too.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiCategory poiCategory = (PoiCategory) parent.getAdapter().getItem(position);
                String bankCode = poiCategory.getCode();
                String allBankCode = BankManager.getInstance().getAllBankCode();
                View selectIndicator = view.findViewById(R.id.select_indicator);
                if (selectIndicator.getVisibility() == View.VISIBLE) {
                    selectIndicator.setVisibility(View.INVISIBLE);
                    if (bankCode.equals(allBankCode)) {
                        // unselect all bank
                        BankManager.getInstance().unSelectAllBanks();
                    } else {
                        BankManager.getInstance().unSelectBank(bankCode);
                        // And if all bank is selected previously, clear it.
                        BankManager.getInstance().unSelectBank(allBankCode);
                    }
                } else {
                    selectIndicator.setVisibility(View.VISIBLE);
                    if (bankCode.equals(allBankCode)) {
                        BankManager.getInstance().selectAllBanks();
                    } else {
                        BankManager.getInstance().selectBank(bankCode);
                        // With 5 categories (one being "all bank"), picking the fourth single bank
                        // makes this size 4, which equals 5 - 1, so "all bank" is selected as
                        // well.
                        int selectBankSize = BankManager.getInstance().getSelectedBanksCode().size();
                        // consider "all bank" as well
                        if (selectBankSize == bankCategoryList.size() - 1) {
                            BankManager.getInstance().selectAllBanks();
                        }
                    }
                }

                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                // Notifying the adapter first redraws the "all bank" cell, whose state may have
                // changed as a side effect of this tap.
                updateSelectBankPrompt();
            }
        });
    }

    /**
     * Each row opens the map at the POI's coordinates with its name, after logging the tap event.
     */
    private void initBankPoiListView() {
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new BankAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiBean poi = (PoiBean) parent.getAdapter().getItem(position);

                ClientLogger.logEvent("EVENT_ATM_ITEM", TTXNearbyATMActivity.this);
                ActivityFlowUtil.startMap(TTXNearbyATMActivity.this, poi.getLat(), poi.getLon(), poi.getName());
            }
        });
    }

    /**
     * The mask view is shown with the panel; tapping it cancels through
     * onBankSelectMaskViewClicked.
     */
    private void showSelectBankPanel() {
        findViewById(R.id.bank_select_mask_view).setVisibility(View.VISIBLE);
        View view = findViewById(R.id.bank_select_pannel);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_menu_up_to_down));
    }

    /**
     * Hides the mask and panel together, then plays the closing animation on the panel.
     */
    private void hideSelectBankPanel() {
        findViewById(R.id.bank_select_mask_view).setVisibility(View.GONE);
        View view = findViewById(R.id.bank_select_pannel);
        view.setVisibility(View.GONE);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_menu_down_to_up));
    }

    /**
     * Without a last location, latitude and longitude stay 0 and are sent as they are.
     */
    private void requestBanks() {
        Location location = TTXLocationManager.getInstance().getLastLocation();
        double lat = 0, lon = 0;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        // Hides any earlier "no result" view while loading so it is not shown over the spinner.
        findViewById(R.id.no_result_layout).setVisibility(View.GONE);
        showLoadingViewOnUiThread();

        ToolsPoiRequest request = new ToolsPoiRequest("atm", CityManager.getInstance().getCityCode(), lat, lon, 0, 50);

        NetworkTask.execute(request, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Set before filtering so BankAdapter may now show the "no result" view when both
                // lists are empty.
                hasResponse = true;
                hideLoadingViewOnUiThread();

                ViewUtil.checkShowLocationAddress(TTXNearbyATMActivity.this,
                    (TextView) TTXNearbyATMActivity.this.findViewById(R.id.refresh_info_area));

                PoiAroundResponse poiAround = new PoiAroundResponse(response);

                // get poi list from poi ute list.
                PoiListBean bean = poiAround.getPoiListBean();
                // On a missing list bean, bankPoiList keeps its earlier value and a network error
                // message is shown instead.
                if (bean != null) {
                    bankPoiList = bean.getPoiList();
                    reloadFilterList();
                } else {
                    hideLoadingViewOnUiThread();
                    // here is possiblely the server problem.
                    ViewUtil.showNetworkErrorMessage(TTXNearbyATMActivity.this);
                }
            }
        });
    }

    /**
     * filter all banks, only below properties returned:<br/>
     * 1. bank poi list which should be shown top <br/>
     * 2. bank poi list which should be shown down <br/>
     */
    private void filterBankList(List<String> bankCodes) {
        // With codes ["a"] and POIs whose categories are [a] and [b], the first goes to
        // bankSelectList and the second to bankUnselectList.
        if (bankPoiList != null) {
            // With no bank chosen, bankSelectList is null. The adapter then shows only the rows
            // of bankUnselectList.
            if (bankCodes.size() == 0) {
                bankSelectList = null;
                bankUnselectList = new ArrayList<PoiBean>(bankPoiList);
            } else if (bankCodes.size() == bankCategoryList.size()) {
                // list all items
                bankSelectList = new ArrayList<PoiBean>(bankPoiList);
                bankUnselectList = null;
            } else {

                // The loop reads the field once through this local reference.
                final List<PoiBean> allBankPoiList = bankPoiList;

                List<PoiBean> selectBankList = new ArrayList<PoiBean>();
                List<PoiBean> unSelectBankList = new ArrayList<PoiBean>();

                for (PoiBean poiBean : allBankPoiList) {
                    if (isPoiSelect(poiBean, bankCodes)) {
                        selectBankList.add(poiBean);
                    } else {
                        unSelectBankList.add(poiBean);
                    }
                }
                bankSelectList = selectBankList;
                bankUnselectList = unSelectBankList;
            }
        }
    }

    /**
     * When the "all bank" code is selected the prompt shows the all-bank text; otherwise it joins
     * the selected category names in grid order. Selecting A and C gives "A,C", which is inserted
     * into the choose_bank_title pattern.
     */
    private void updateSelectBankPrompt() {
        TextView bankSelectPromptTextView = (TextView) findViewById(R.id.bank_select_prompt);
        List<String> selectedBanks = BankManager.getInstance().getSelectedBanksCode();

        String allBankCode = BankManager.getInstance().getAllBankCode();
        if (!selectedBanks.contains(allBankCode)) {
            // not all banks selected
            if (selectedBanks.size() == 0) {
                bankSelectPromptTextView.setText(R.string.no_select_banks);
            } else {
                String text_str = "";
                for (int i = 0; i < bankCategoryList.size(); i++) {
                    if (selectedBanks.contains(bankCategoryList.get(i).getCode())) {
                        text_str = text_str + bankCategoryList.get(i).getName() + ",";
                    }
                }
                // Drops the trailing comma left by the loop, so "A,C," becomes "A,C".
                if (text_str.charAt(text_str.length() - 1) == ',') {
                    text_str = text_str.substring(0, text_str.length() - 1);
                }
                String promptText = StringUtil.processPattern(getString(R.string.choose_bank_title), text_str);
                bankSelectPromptTextView.setText(promptText);
            }
        } else {
            String allBankText = getResources().getString(R.string.all_bank_text);
            String promptText = StringUtil.processPattern(getString(R.string.choose_bank_title), allBankText);
            bankSelectPromptTextView.setText(promptText);
        }
    }

    /**
     * A POI matches when any of its category ids, turned into a string with String.valueOf, is one
     * of the codes. A null POI, a null code list or a null category list gives false.
     */
    private boolean isPoiSelect(PoiBean poiBean, List<String> bankCodes) {
        if (poiBean != null && bankCodes != null) {
            List<?> category = poiBean.getCategoryId();
            if (category != null) {
                for (Object id : category) {
                    if (bankCodes.contains(String.valueOf(id))) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Discards unconfirmed grid taps by asking BankManager to reload its selection, then redraws
     * the grid and the prompt to match.
     */
    private void resetSelectedBanks() {
        BankManager.getInstance().reloadSelectBanks();
        reloadBankSelectUi();
        updateSelectBankPrompt();
    }

    /**
     * Sends the request again, which also shows the loading view and re-filters when the response
     * arrives.
     */
    public void onRefreshButtonClicked(View v) {
        requestBanks();
    }

    /**
     * The button toggles the panel; closing it this way cancels like the mask or back.
     */
    public void onSelectBankButtonClicked(View v) {
        View view = findViewById(R.id.bank_select_pannel);
        if (view.getVisibility() == View.VISIBLE) {
            hideSelectBankPanel();
            resetSelectedBanks();
        } else {
            showSelectBankPanel();
        }
    }

    /**
     * Saves before re-filtering so the list is split by the confirmed selection.
     */
    public void onConfirmSelectButtonClicked(View v) {
        BankManager.getInstance().saveSelectedBanks();
        hideSelectBankPanel();
        // re-filter
        reloadFilterList();
    }

    /**
     * Tapping outside the panel counts as cancel.
     */
    public void onBankSelectMaskViewClicked(View view) {
        hideSelectBankPanel();
        resetSelectedBanks();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, cancelling its changes, and only leaves the screen when
        // the panel is already hidden.
        View view = findViewById(R.id.bank_select_pannel);
        if (view.getVisibility() == View.VISIBLE) {
            // close the filter panel
            hideSelectBankPanel();
            resetSelectedBanks();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the rows actually shown; they are rebuilt from bankSelectList and bankUnselectList on
     * every notifyDataSetChanged, so the adapter never reads those fields for single rows.
     */
    class BankAdapter extends BaseAdapter {
        List<PoiBean> poiList;

        @Override
        public void notifyDataSetChanged() {
            // Reuses the same list instance so the ListView keeps one backing list.
            if (poiList == null) {
                poiList = new ArrayList<PoiBean>();
            } else {
                poiList.clear();
            }

            // Before the first response the rows stay empty and the "no result" view is left
            // untouched.
            if (TTXNearbyATMActivity.this.hasResponse) {
                // Selected POIs come first, then unselected ones. When neither list has items, the
                // "no result" view is shown instead.
                if (bankSelectList != null && bankSelectList.size() != 0) {
                    findViewById(R.id.no_result_layout).setVisibility(View.GONE);
                    poiList.addAll(bankSelectList);

                    if (bankUnselectList != null) {
                        poiList.addAll(bankUnselectList);
                    }
                } else if (bankUnselectList != null && bankUnselectList.size() != 0) {
                    findViewById(R.id.no_result_layout).setVisibility(View.GONE);
                    poiList.addAll(bankUnselectList);
                } else {
                    findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
                }
            }

            super.notifyDataSetChanged();
        }

        // use the last position of the list as the selected banks' end
        // position. It might be the start position of the not selected banks
        // list.
        private int getLastestSelectedBankItemIndex() {
            // Returns -1 when nothing is selected, so row 0 becomes the first not-selected row.
            // With 3 selected POIs it returns 2, and row 3 gets the section title.
            return bankSelectList == null ? -1 : (bankSelectList.size() - 1);
        }

        @Override
        public int getCount() {
            return poiList == null ? 0 : poiList.size();
        }

        @Override
        public Object getItem(int position) {
            return poiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.common_around_item, null, false);
            }

            int lastSelectedBankPosition = getLastestSelectedBankItemIndex();

            // Recycled rows may still show the title from an earlier position, so it is hidden
            // here and turned back on only for the section's first row.
            view.findViewById(R.id.section_title).setVisibility(View.GONE);

            // The last selected row closes its section with a bottom border, and it also gets a
            // top border when it is row 0.
            if (position == lastSelectedBankPosition) {
                // the last selected bank item of the section, need fill the
                // border bottom
                if (position == 0) {
                    // if there is only be one bank, need show border up
                    view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.border_top).setVisibility(View.GONE);
                }

                view.findViewById(R.id.border_middle).setVisibility(View.VISIBLE);
                view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);

            } else if (position == lastSelectedBankPosition + 1) {
                // first not selected bank item of the section
                view.findViewById(R.id.border_top).setVisibility(View.GONE);
                // This row opens the not-selected section and shows its title.
                view.findViewById(R.id.border_middle).setVisibility(View.VISIBLE);

                // show section title
                view.findViewById(R.id.section_title).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.section_title_text)).setText(R.string.bank_not_select);

                // A bottom border only when this row is also the last row of the list.
                if (position == getCount() - 1) {
                    view.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.border_bottom).setVisibility(View.GONE);
                }
            } else {
                // Every other row gets its borders from its position and the total row count.
                ViewUtil.setupListItemViewAccordingToPosition(view, position, poiList.size());
            }

            PoiBean poi = (PoiBean) getItem(position);

            ((ImageView) view.findViewById(R.id.poi_icon)).setImageResource(R.drawable.atm_icon);

            ((TextView) view.findViewById(R.id.poi_name)).setText(poi.getName());

            TextView distanceTextView = (TextView) view.findViewById(R.id.distance);

            // The distance text is formatted by the shared helper from the POI's distance value.
            ViewUtil.setupDistanceView(TTXNearbyATMActivity.this, distanceTextView, poi.getDistance());

            TextView addressView = (TextView) view.findViewById(R.id.poi_address);

            String address = poi.getAddress();

            // A null or empty address hides the line; the else branch makes it visible again for
            // recycled rows.
            if (address == null || address.length() == 0) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(address);
            }

            // Hidden on every row of this list.
            view.findViewById(R.id.bold_name_layout).setVisibility(View.GONE);

            return view;
        }
    }
}
