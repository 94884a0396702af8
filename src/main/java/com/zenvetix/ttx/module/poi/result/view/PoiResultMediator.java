/*
 * Drives the POI and coupon search result screen from PureMVC notifications and keeps its widgets
 * in step with the shared PoiResultProxy. SHOW_SEARCH_POI_RESULT builds the screen first: it sets
 * the title bar, looks up the views and order codes, and wires the three top tabs. The business
 * circle, category and order tabs open pop-up menus. Each pick updates the proxy and runs one
 * search path that clears both lists, builds a PoiSearchRequestBean and either shows a list the
 * proxy already holds or sends a command. Later notifications fill, refresh or page the two lists
 * and restore the previous order when a sorted search is refused or fails.
 */
package com.zenvetix.ttx.module.poi.result.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.adv.AdvManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.CbdCategory;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.CategoryListViewAdapter.ICategoryListItemSelectedHandler;
import com.zenvetix.ttx.module.common.CommonPopMenuItem;
import com.zenvetix.ttx.module.poi.result.model.PoiResultProxy;
import com.zenvetix.ttx.module.poi.result.model.PoiSearchRequestBean;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.ui.view.CustomizeTabHostV2;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Owns the focus and scroll state of the three pop-up menus, so each menu reopens where it was
 * last left. Also owns the per-list load-more flags that allow only one load-more request at a
 * time for each list.
 */
public class PoiResultMediator extends CommonMediator {
    /**
     * Tab positions in the three-tab host created for the result layout: business circle,
     * category, then order.
     */
    static final int TAB_INDEX_BIZ = 0;

    static final int TAB_INDEX_CATEGORY = 1;

    static final int TAB_INDEX_ORDER = 2;

    /**
     * Sort code of the average consume order.
     */
    static final String AVG_CONSUME = "avg_consume";

    /**
     * Flag if load more done, enable getting new poi list flow only after last time load more has completed.
     */
    private boolean isLoadMorePoiDone = true;

    /**
     * Flag if load more done, enable getting new coupon list flow only after last time load more has completed.
     */
    private boolean isLoadMoreCouponDone = true;

    /**
     * Request codes of the poi orders.
     */
    private String[] requestPoiOrder;

    /**
     * Request codes of the coupon orders.
     */
    private String[] requestCouponOrder;

    /**
     * Flag if it has the 'closer' order.
     */
    private boolean isHasCloserOrder = true;

    /**
     * Display names of the search orders.
     */
    private String[] orderArray = null;

    /**
     * Focused item index in Business Circle menu popup, 1st is one-ish level, 2nd is second-ish level.
     */
    private int[] circleFocusedIndex = new int[2];

    /**
     * Focused item top location in Business Circle menu popup.
     */
    private int[] circleItemTop = new int[2];

    /**
     * Focused row of the category menu, parent index then child index. showPoiCategory recomputes
     * it from the current category, and a pick replaces it with the array the menu hands back.
     */
    private int[] categroyFocusedIndex = new int[2];

    /**
     * Item top offsets that go with categroyFocusedIndex when the category menu is rebuilt.
     */
    private int[] categroyItemTop = new int[2];

    /**
     * Focused row of the order menu. Index 0 is a position in the trimmed orderArray, not in the
     * full resource array.
     */
    private int[] orderFocusedIndex = new int[2];

    /**
     * Scroll offsets the order menu is reopened with; replaced by whatever the menu reports on a
     * pick.
     */
    private int[] orderItemTop = new int[2];

    /**
     * Index of the selected POI search order.
     */
    private int poiOrderIndex = 0;

    /**
     * Order code searched before the last pick in the order menu; null once switched back to or
     * once the search with the picked order has answered.
     */
    private String previousOrder;

    // Result list view shows POI list.
    private View poiListLayout;

    // Result list view shows coupon list.
    private View couponListLayout;

    // Advertisement image shows on POI list.
    private View advertisementPoiLayout;

    // Advertisement image shows on coupon list.
    private View advertisementCouponLayout;

    // Data model of search result.
    private PoiResultProxy proxy;

    // List view shows the POI list.
    private ListView poiList;

    // List view shows the coupon list.
    private ListView couponList;

    // Loading text in top.
    private TextView loadingView;

    // Category name to show in the middle tab on top.
    private String titleCategoryName = null;

    /**
     * Tab host holding the three menu tabs; its tab texts are rewritten whenever a pick or an
     * order rollback changes the condition.
     */
    private CustomizeTabHostV2 tabManager;

    public PoiResultMediator(CommonMvcActivity activity) {
        super(activity);
    }

    /**
     * Override to define which notification this view mediator follows.
     */
    @Override
    public String[] listNotificationInterestsDelegate() {
        // Only these names reach handleNotificationDelegate. Several of them are sent by this
        // mediator to itself during a search switch, such as SHOW_REFRESH_LIST, SHOW_LOADING_VIEW,
        // SHOW_SORT_RESULT_LIST and UPDATE_SWITCH_TO_PREVIOUS_ORDER, so dropping one breaks that
        // round trip.
        return new String[] { "SHOW_POI_AND_COUPON_LIST", "SHOW_SEARCH_POI_RESULT",
                "SHOW_SORT_RESULT_LIST", "SHOW_REFRESH_LIST",
                "UPDATE_LOAD_MORE_SUCCESS", "UPDATE_CAPTURE_KEYWORD",
                "UPDATE_LOAD_MORE_NETWORK_ERROR", "UPDATE_SEARCH_NEARBY_ERROR",
                "UPDATE_SEARCH_NETWORK_ERROR", "UPDATE_SWITCH_TO_PREVIOUS_ORDER",
                "UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA",
                "UPDATE_SEARCH_POI_RESULT_BY_CATEGROY", "UPDATE_ADVERTISEMENT",
                "SHOW_LOADING_VIEW", "HIDE_LOADING_VIEW", "SHOW_POI_CATEGORY_LIST",
                "NOTIFY_SELECT_CITY", "SHOW_NO_RESULTS" };
    }

    /**
     * Shows one of two title bars and hides the other, depending on whether the proxy holds a
     * keyword search. A keyword search gets the search box bar; anything else gets the plain bar
     * with a favorites button.
     */
    private void initTitle() {
        PoiResultProxy proxy = (PoiResultProxy) this.getFacade().retrieveProxy("PoiResultProxy");
        if (proxy.isKeywordSearch()) {
            View titleBarWithButton = activity.findViewById(R.id.common_title_with_back_layout);
            titleBarWithButton.setVisibility(View.GONE);
            View titleBarWithSearchBox = activity.findViewById(R.id.common_title_with_back_searchbox_layout);
            titleBarWithSearchBox.setVisibility(View.VISIBLE);
            TextView searchBox = (TextView) titleBarWithSearchBox.findViewById(R.id.search_box);
            // The box shows the current keyword; tapping it opens quick search, and the new
            // keyword later comes back through UPDATE_CAPTURE_KEYWORD.
            searchBox.setText(proxy.getKeyword());
            searchBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ActivityFlowUtil.startQuickSearch(activity, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
                }

            });
            titleBarWithSearchBox.findViewById(R.id.voice_button).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Same request code as the text box, with the extra true flag passed for the
                    // voice button.
                    ActivityFlowUtil.startQuickSearch(activity, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD, true);
                }

            });
            titleBarWithSearchBox.findViewById(R.id.common_back).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }

            });
        } else {
            View titleBarWithSearchBox = activity.findViewById(R.id.common_title_with_back_searchbox_layout);
            titleBarWithSearchBox.setVisibility(View.GONE);
            View titleBarWithButton = activity.findViewById(R.id.common_title_with_back_layout);
            titleBarWithButton.setVisibility(View.VISIBLE);
            // The coupon flag comes from the launching intent, not from the proxy, and defaults to
            // a POI search when the extra is absent.
            boolean isCouponSearch = activity.getIntent().getBooleanExtra(
                    "extra.poi.search.categroy.iscoupon", false);
            TextView favButton = (TextView) this.findViewById(R.id.title_button);
            ImageView searchButton = (ImageView) this.findViewById(R.id.search_button);
            // Both branches hide the search button and show the favorites button; they differ only
            // in the screen title and in the flag passed to startFavorite (true for coupons).
            if (isCouponSearch) {
                ViewUtil.setScreenTitle(activity, R.string.coupon);
                searchButton.setVisibility(View.GONE);
                favButton.setVisibility(View.VISIBLE);
                favButton.setText(R.string.favorite);
                favButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ActivityFlowUtil.startFavorite(activity, true);
                    }

                });
            } else {
                ViewUtil.setScreenTitle(activity, R.string.poi);
                searchButton.setVisibility(View.GONE);
                favButton.setVisibility(View.VISIBLE);
                favButton.setText(R.string.favorite);
                favButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ActivityFlowUtil.startFavorite(activity, false);
                    }

                });
            }
        }
    }

    /**
     * Handler method to handle all received notifications.
     * 
     * @param notification
     *        The notification need to process.
     */
    @Override
    public void handleNotificationDelegate(INotification notification) {
        // Dispatches by notification name. Every branch except SHOW_SEARCH_POI_RESULT reads fields
        // that initSearchResult fills, so that notification has to be handled first.
        final String notificationName = notification.getName();
        // The content view must be set before any lookup. initSearchResult must run before
        // initTopTab, because initTopTab trims the order code arrays and reads the proxy and
        // titleCategoryName that initSearchResult sets.
        if ("SHOW_SEARCH_POI_RESULT".equals(notificationName)) {
            activity.setContentView(R.layout.poi_search_result);
            initTitle();
            initSearchResult();
            initTopTab();
        } else if ("SHOW_POI_AND_COUPON_LIST".equals(notificationName)) {
            // Body is the request bean the search was made with; it decides whether the coupon or
            // the POI layout is shown.
            final PoiSearchRequestBean requestBean = (PoiSearchRequestBean) notification.getBody();
            postOnUIThread(new Runnable() {

                @Override
                public void run() {
                    if (requestBean.isCoupon()) {
                        couponListLayout.setVisibility(View.VISIBLE);
                        poiListLayout.setVisibility(View.GONE);
                    } else {
                        couponListLayout.setVisibility(View.GONE);
                        poiListLayout.setVisibility(View.VISIBLE);
                    }
                    // A response for a condition that no longer matches the proxy still switches
                    // layouts, but leaves the list and the loading text as they are. Only a
                    // matching response rebuilds the list and hides the loading text.
                    if (proxy.isMatchSearchCondition(requestBean)) {
                        initList(requestBean.isCoupon());
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else if ("SHOW_SORT_RESULT_LIST".equals(notificationName)) {
            final PoiSearchRequestBean requestBean = (PoiSearchRequestBean) notification.getBody();
            // A sorted result has answered, so the order in effect is kept and a later error
            // cannot roll back to the previous one.
            previousOrder = null;
            postOnUIThread(new Runnable() {

                @Override
                public void run() {
                    if (requestBean.isCoupon()) {
                        couponListLayout.setVisibility(View.VISIBLE);
                        poiListLayout.setVisibility(View.GONE);
                    } else {
                        couponListLayout.setVisibility(View.GONE);
                        poiListLayout.setVisibility(View.VISIBLE);
                    }
                    // The visible layout follows the bean's coupon flag, while the list to rebuild
                    // follows the proxy's coupon-category flag.
                    initList(proxy.isCouponCategorySearch());
                    activity.hideLoadingViewOnUiThread();
                }
            });
        } else if ("SHOW_REFRESH_LIST".equals(notificationName)) {
            postOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // Each list is null-checked because this can arrive before the views are
                    // looked up. handleAdapterDataChanged ignores a list without an adapter.
                    if (couponList != null) {
                        ListAdapter adapter = couponList.getAdapter();
                        handleAdapterDataChanged(adapter);
                    }
                    if (poiList != null) {
                        ListAdapter adapter = poiList.getAdapter();
                        handleAdapterDataChanged(adapter);
                    }
                }
            });
        } else if ("SHOW_LOADING_VIEW".equals(notificationName)) {
            loadingView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_result_layout).setVisibility(View.GONE);
        } else if ("HIDE_LOADING_VIEW".equals(notificationName)) {
            activity.hideLoadingViewOnUiThread();
        } else if ("UPDATE_LOAD_MORE_SUCCESS".equals(notificationName)) {
            // The body is a Boolean telling which list finished paging: true for coupons, false
            // for POIs. It matches the flag sent with CMD_RESULT_LOAD_MORE.
            final boolean isCoupon = ((Boolean) notification.getBody()).booleanValue();
            postOnUIThread(new Runnable() {

                @Override
                public void run() {
                    updateLoadMoreSuccess(isCoupon);
                }
            });
        } else if ("UPDATE_LOAD_MORE_NETWORK_ERROR".equals(notificationName)) {
            final boolean isCoupon = ((Boolean) notification.getBody()).booleanValue();
            postOnUIThread(new Runnable() {

                @Override
                public void run() {
                    updateLoadMoreError(isCoupon);
                }
            });
        } else if ("UPDATE_SEARCH_NEARBY_ERROR".equals(notificationName)) {
            activity.hideLoadingViewOnUiThread();
            boolean isCoupon = ((Boolean) notification.getBody()).booleanValue();
            // Rolls back to the order before the last menu pick, if any, then tells the user that
            // a nearby search cannot be done.
            switchToPreviousOrder(isCoupon);
            ViewUtil.showToastMessage(activity, R.string.poi_search_nearby_unavailable);
        } else if ("UPDATE_SEARCH_NETWORK_ERROR".equals(notificationName)) {
            boolean isCoupon = ((Boolean) notification.getBody()).booleanValue();
            switchToPreviousOrder(isCoupon);
            ViewUtil.showNetworkErrorMessage(activity);
            activity.hideLoadingViewOnUiThread();
        } else if ("UPDATE_SWITCH_TO_PREVIOUS_ORDER".equals(notificationName)) {
            final boolean isCoupon = ((Boolean) notification.getBody()).booleanValue();
            switchToPreviousOrder(isCoupon);
            activity.hideLoadingViewOnUiThread();
        } else if ("UPDATE_CAPTURE_KEYWORD".equals(notificationName)) {
            // The new keyword is read from the activity's current intent extra, not from the
            // notification body.
            final String keyword = activity.getIntent().getStringExtra("extra.search.keyword");

            // clear both lists & set loading view
            resetForNewSearch();

            // update data Proxy
            proxy.setKeyword(keyword);
            // Only the search box text is touched on the UI thread; the proxy update and the
            // notifications below run on the caller's thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // update keyword on searchBox
                    TextView searchBox = (TextView) findViewById(R.id.search_box);
                    // The box can be absent from the current layout, so it is null-checked.
                    if (null != searchBox) {
                        searchBox.setText(keyword);
                    }

                }
            });

            // CMD_GET_POI_AND_COUPON fetches for the keyword just stored on the proxy. Its answer
            // comes back as SHOW_POI_AND_COUPON_LIST.
            sendNotification("SHOW_LOADING_VIEW");
            sendNotification("CMD_GET_POI_AND_COUPON");
        } else if ("UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA".equals(notificationName)) {
            // Stores the new title text and hides the loading view. The tab text itself is set by
            // the menu handler that sent this.
            titleCategoryName = (String) notification.getBody();
            activity.hideLoadingViewOnUiThread();
        } else if ("UPDATE_SEARCH_POI_RESULT_BY_CATEGROY".equals(notificationName)) {
            titleCategoryName = (String) notification.getBody();
            activity.hideLoadingViewOnUiThread();
        } else if ("UPDATE_ADVERTISEMENT".equals(notificationName)) {
            // Banner number from the intent, 0 when absent. BN02 is the POI banner and BN05 the
            // coupon banner; each is set up only if its layout has been created.
            int advNo = activity.getIntent().getIntExtra("categroyNo", 0);
            if (advertisementPoiLayout != null) {
                AdvManager.getInstance().setupBannerImageView(activity,
                        advertisementPoiLayout.findViewById(R.id.common_adv_container), "BN02",
                        advNo);
            }
            if (advertisementCouponLayout != null) {
                AdvManager.getInstance().setupBannerImageView(activity,
                        advertisementCouponLayout.findViewById(R.id.common_adv_container),
                        "BN05", advNo);
            }
        } else if ("SHOW_POI_CATEGORY_LIST".equals(notificationName)) {
            showPoiCategory();
        } else if ("NOTIFY_SELECT_CITY".equals(notificationName)) {
            ViewUtil.showToastMessage(activity, R.string.location_unkown_please_select_one);
            // A Handler made with no arguments binds to the calling thread's Looper, so this
            // branch must run on a thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The city picker opens 700 ms after the toast, and not at all if the activity
                    // has been paused by then.
                    if (!activity.isPaused()) {
                        ActivityFlowUtil.startCitySearch(activity, CommonActivityRequestCode.CITY_SEARCH_REQUEST);
                    }
                }
            }, 700);
        } else if ("SHOW_NO_RESULTS".equals(notificationName)) {
            loadingView.setVisibility(View.GONE);
            // The keyword is read from the proxy. A null or blank keyword gives the category
            // no-result text instead of the keyword pattern.
            String keyword = ((PoiResultProxy) this.getFacade().retrieveProxy("PoiResultProxy")).getKeyword();
            showNoResult(keyword);
        }
    }

    /**
     * Puts the proxy and the order tab back on the order before the last pick and searches with
     * it. Only once per pick, so an error on that search too doesn't switch again.
     */
    private void switchToPreviousOrder(boolean isCoupon) {
        // Nothing to restore when no order pick is pending, for example after a business circle or
        // category switch.
        if (previousOrder == null) {
            return;
        }
        String[] requestOrder = isCoupon ? requestCouponOrder : requestPoiOrder;
        // findFocusedIndex falls back to 0 when the old code is blank or missing from the trimmed
        // array, so the rollback then lands on the first order entry.
        int index = findFocusedIndex(requestOrder, previousOrder);
        // Cleared before switching again: the search below can itself end in
        // UPDATE_SWITCH_TO_PREVIOUS_ORDER, which would otherwise loop back here.
        previousOrder = null;
        // Writes into the array the order menu is opened with, so the menu reopens with the
        // restored entry focused.
        orderFocusedIndex[0] = index;
        // Same mapping as the order menu uses. Without the closer entry, trimmed positions 0, 1
        // and 2 give list indices 0, 2 and 3; with it, the position is used as it is.
        poiOrderIndex = (isHasCloserOrder || index == 0) ? index : index + 1;
        tabManager.setTabText(TAB_INDEX_ORDER, orderArray[index]);
        // The restored search sends an empty sort code and keeps the proxy's current circle and
        // category.
        switchSearchCondition(isCoupon, requestOrder[index], "");
    }

    /**
     * Called when load more succeeded. 1) Update list view. 2) Reset load more flag to remove loading icon.
     */
    private void updateLoadMoreSuccess(boolean isCoupon) {
        // Resetting the flag lets the next scroll or tap request another page. The adapter is then
        // told its data grew, which redraws the rows and the footer.
        if (isCoupon) {
            isLoadMoreCouponDone = true;
            ListAdapter adapter = couponList.getAdapter();
            handleAdapterDataChanged(adapter);

        } else {
            isLoadMorePoiDone = true;
            ListAdapter adapter = poiList.getAdapter();
            handleAdapterDataChanged(adapter);
        }
    }

    private void handleAdapterDataChanged(ListAdapter adapter) {
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added,
        // and that wrapper is not a BaseAdapter. It is unwrapped so notifyDataSetChanged reaches
        // the real adapter. Other adapter types are left alone.
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
            adapter = headerViewListAdapter.getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            BaseAdapter baseAdapter = (BaseAdapter) adapter;
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Initialize search result view. Find all main views and set up the advertisement views.
     */
    private void initSearchResult() {

        // Order request codes, kept in the same positions as the display names in search_poi_order
        // and search_coupon_order. initTopTab trims both kinds of array in parallel.
        requestPoiOrder = activity.getResources().getStringArray(R.array.search_poi_order_code);
        requestCouponOrder = activity.getResources().getStringArray(R.array.search_coupon_order_code);

        // find all views
        proxy = (PoiResultProxy) this.getFacade().retrieveProxy("PoiResultProxy");

        PoiCategory poiCategory = CategoryManager.getInstance().getCurrentPoiCategory();
        if (poiCategory != null) {
            // The tab title prefers the parent category's name, falls back to the category's own
            // name, and uses the all-categories text when no category is selected.
            titleCategoryName = CategoryManager.getInstance().findParentPoiCategoryNameByMatchCode(
                    poiCategory.getCode());
            if (titleCategoryName == null) {
                titleCategoryName = poiCategory.getName();
            }
        } else {
            titleCategoryName = (String) activity.getText(R.string.poi_all_categroy);
        }

        loadingView = (TextView) activity.findViewById(R.id.refresh_info_area);

        poiListLayout = activity.findViewById(R.id.poi_list_layout);
        couponListLayout = activity.findViewById(R.id.coupon_list_layout);
        poiList = (ListView) activity.findViewById(R.id.poi_list);
        couponList = (ListView) activity.findViewById(R.id.coupon_list);

        // The POI close listener uses this value as read here, while the coupon close listener
        // reads the extra again when tapped.
        int advNo = activity.getIntent().getIntExtra("categroyNo", 0);
        advertisementPoiLayout = AdvManager.getInstance().getAdvView(activity, "BN02", advNo);
        advertisementPoiLayout.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AdvManager.getInstance().setAdvClosed(advertisementPoiLayout, "BN02", advNo);
            }
        });
        advertisementCouponLayout = AdvManager.getInstance().getAdvView(activity, "BN05", advNo);
        advertisementCouponLayout.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int advNo = activity.getIntent().getIntExtra("categroyNo", 0);
                AdvManager.getInstance().setAdvClosed(advertisementCouponLayout, "BN05", advNo);
            }
        });
        RelativeLayout advLayout = (RelativeLayout) activity.findViewById(R.id.adv_layout);
        // Only one banner is attached to adv_layout, chosen by the proxy's coupon flag.
        // initPoiList and initCouponList later toggle the visibility of the banners.
        if (proxy.isCouponCategorySearch()) {
            advLayout.addView(advertisementCouponLayout);
        } else {
            advLayout.addView(advertisementPoiLayout);
        }

        tabManager = CustomizeTabHostV2.createTabHost(this.findViewById(R.id.poi_search_result_layout), 3);
    }

    /**
     * Initialize list view.
     * 
     * @param isCoupon
     *        if is coupon list view. Used to know is poi or coupon list.
     */
    private void initList(boolean isCoupon) {
        if (isCoupon) {
            initCouponList();
        } else {
            initPoiList();
        }
    }

    private void initPoiList() {
        // On empty results the no-result panel is shown and the method returns before any adapter
        // or listener is set. The panel text differs for keyword and category searches.
        if (proxy.isKeywordSearch()) {
            if (proxy.getPoiList().size() == 0) {
                View noResult = poiListLayout.findViewById(R.id.no_result_layout);
                if (proxy.getKeyword() != null) {
                    showNoResult(noResult, proxy.getKeyword());
                } else {
                    // With no keyword, the no-result pattern is filled with the category title
                    // instead.
                    showNoResult(noResult, titleCategoryName);
                }
                return;
            } else {
                poiListLayout.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            }
        } else {
            if (proxy.getPoiList().size() == 0) {
                View noResult = poiListLayout.findViewById(R.id.no_result_layout);
                noResult.setVisibility(View.VISIBLE);
                TextView tv = (TextView) noResult.findViewById(R.id.no_result_textview);
                tv.setText(R.string.search_category_no_result);
                return;
            } else {
                poiListLayout.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            }
        }

        PoiListAdapter poiListAdapter = new PoiListAdapter(activity, proxy);
        // The adapter receives poiOrderIndex, the list index mapped from the order menu position,
        // not the raw menu position.
        poiListAdapter.setListIndex(poiOrderIndex);
        poiList.setAdapter(poiListAdapter);
        poiList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The load-more footer row has no item, so a null item means the footer was
                // tapped. A tap there while a request is pending does nothing.
                Poi poi = (Poi) parent.getItemAtPosition(position);
                if (poi != null)  // is not "loading more" button
                {
                    if (poi.getPoiBean() != null) {
                        ActivityFlowUtil.startPoiDetail(activity, poi);
                    }
                } else if (isLoadMorePoiDone) {
                    isLoadMorePoiDone = false;
                    view.findViewById(R.id.more_progress).setVisibility(View.VISIBLE);
                    sendNotification("CMD_RESULT_LOAD_MORE", false);
                }
            }
        });
        poiList.setOnScrollListener(new OnScrollListener() {
            int lastCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position just past the last visible row. Example: firstVisibleItem 18 and
                // visibleItemCount 4 give 22; with totalItemCount 22 the bottom is reached.
                // lastCount stops repeated callbacks at the same position from acting twice.
                int count = firstVisibleItem + visibleItemCount;
                if (count != lastCount) {
                    lastCount = count;
                    if (count >= totalItemCount && proxy.isHasMorePoi()) {
                        int childCount = view.getChildCount();
                        // The last child on screen is taken to be the footer row, which holds the
                        // info_view_more panel.
                        View moreView = view.getChildAt(childCount - 1);
                        if (moreView != null) {
                            moreView = moreView.findViewById(R.id.info_view_more);
                            moreView.setVisibility(View.VISIBLE);
                            View moreProgressView = moreView.findViewById(R.id.more_progress);
                            moreProgressView.setVisibility(View.VISIBLE);
                            // With auto load on, reaching the bottom requests the next page once.
                            // With it off, the spinner is hidden again when no request is pending,
                            // leaving the footer for a tap.
                            if (PreferenceUtil.isAutoLoadMoreEnabled(activity)) {
                                if (isLoadMorePoiDone) {
                                    isLoadMorePoiDone = false;
                                    sendNotification("CMD_RESULT_LOAD_MORE", false);
                                }
                            } else {
                                if (isLoadMorePoiDone) {
                                    moreProgressView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Checks the banner's open state with number 0 rather than the intent's banner number. The
        // coupon banner is always hidden while the POI list shows.
        if (AdvManager.getInstance().isAdvOpened("BN02", 0)) {
            advertisementPoiLayout.setVisibility(View.VISIBLE);
        }
        advertisementCouponLayout.setVisibility(View.GONE);
    }

    private void initCouponList() {
        if (proxy.isKeywordSearch()) {
            if (proxy.getCouponList().size() == 0) {
                View noResult = couponListLayout.findViewById(R.id.no_result_layout);
                if (proxy.getKeyword() != null) {
                    showNoResult(noResult, proxy.getKeyword());
                } else {
                    showNoResult(noResult, titleCategoryName);
                }
                return;
            } else {
                couponListLayout.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            }
        } else {
            if (proxy.getCouponList().size() == 0) {
                View noResult = couponListLayout.findViewById(R.id.no_result_layout);
                noResult.setVisibility(View.VISIBLE);
                TextView tv = (TextView) noResult.findViewById(R.id.no_result_textview);
                tv.setText(R.string.search_category_no_result);
                return;
            } else {
                couponListLayout.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            }
        }

        CouponListAdapter couponListAdapter = new CouponListAdapter(activity, proxy);
        couponList.setAdapter(couponListAdapter);
        couponList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Poi poi = (Poi) parent.getItemAtPosition(position);
                if (poi != null)  // is not "loading more" button
                {
                    CouponBean couponBean = poi.getCouponBean();
                    PoiBean poiBean = poi.getPoiBean();
                    // Picks the image id in this order: the coupon's feed photo, then the POI's
                    // feed photo, then the coupon's photo id. A blank id skips storing.
                    String imageId = couponBean.getFeedPhoto();
                    if (imageId == null && poiBean != null) {
                        imageId = poiBean.getFeedPhoto();
                    }
                    if (imageId == null) {
                        imageId = couponBean.getPhotoId();
                    }
                    if (imageId != null && imageId.trim().length() > 0) {
                        LazyLoadingImageView imageView = (LazyLoadingImageView) view.findViewById(R.id.coupon_photo);
                        Bitmap bitmap = null;
                        // A snapshot is taken only when the lazy image has finished loading
                        // successfully; otherwise a null bitmap is stored under the id. The bitmap
                        // is built while the cache is enabled, since disabling the cache discards
                        // it.
                        if (imageView.isImageGot() && imageView.isImageGotSuccess()) {
                            imageView.setDrawingCacheEnabled(true);
                            bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                            imageView.setDrawingCacheEnabled(false);
                        }
                        // The image is stored before the detail screen starts, keyed by the same
                        // image id.
                        LocalImageFileHelper.store(activity, imageId, bitmap);
                    }
                    ActivityFlowUtil.startCouponDetail(activity, poi.getCouponBean(), poi.getPoiBean());
                } else if (isLoadMoreCouponDone) {
                    isLoadMoreCouponDone = false;
                    view.findViewById(R.id.more_progress).setVisibility(View.VISIBLE);
                    sendNotification("CMD_RESULT_LOAD_MORE", true);
                }
            }
        });
        couponList.setOnScrollListener(new OnScrollListener() {
            int lastCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int count = firstVisibleItem + visibleItemCount;
                if (count != lastCount) {
                    lastCount = count;
                    // Same bottom detection as the POI list, but it checks isHasMoreCoupon and
                    // sends true so the answer refers to the coupon list.
                    if (count >= totalItemCount && proxy.isHasMoreCoupon()) {
                        int childCount = view.getChildCount();
                        View moreView = view.getChildAt(childCount - 1);
                        if (moreView != null) {
                            moreView = moreView.findViewById(R.id.info_view_more);
                            moreView.setVisibility(View.VISIBLE);
                            View moreProgressView = moreView.findViewById(R.id.more_progress);
                            moreProgressView.setVisibility(View.VISIBLE);
                            if (PreferenceUtil.isAutoLoadMoreEnabled(activity)) {
                                if (isLoadMoreCouponDone) {
                                    isLoadMoreCouponDone = false;
                                    sendNotification("CMD_RESULT_LOAD_MORE", true);
                                }
                            } else {
                                if (isLoadMoreCouponDone) {
                                    moreProgressView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
        if (AdvManager.getInstance().isAdvOpened("BN05", 0)) {
            advertisementCouponLayout.setVisibility(View.VISIBLE);
        }
        advertisementPoiLayout.setVisibility(View.GONE);
    }

    /**
     * Initialize the result view to show 'No result' in it.
     */
    private void showNoResult(View noResult, String streetName) {
        // Fills the search_no_result pattern with the given text through StringUtil.processPattern
        // and shows the panel.
        noResult.setVisibility(View.VISIBLE);
        TextView text = (TextView) noResult.findViewById(R.id.no_result_textview);
        String pattern = this.activity.getString(R.string.search_no_result);
        text.setText(StringUtil.processPattern(pattern, streetName));
    }

    private void showNoResult(String keyword) {
        // This lookup searches the whole activity and returns the first no_result_layout found,
        // not one tied to either list layout.
        View noResult = activity.findViewById(R.id.no_result_layout);
        noResult.setVisibility(View.VISIBLE);
        TextView text = (TextView) noResult.findViewById(R.id.no_result_textview);
        String noResultText;
        if (keyword != null && keyword.trim().length() > 0) {
            noResultText = StringUtil.processPattern(activity.getString(R.string.search_no_result), keyword);
        } else {
            noResultText = activity.getString(R.string.search_category_no_result);
        }
        text.setText(noResultText);
    }

    private String totalAddStuffix(int total) {
        if (total == 0) {
            return null;
        }
        if (total >= 5000) {
            return "5000+";
        }
        return String.valueOf(total);
    }

    /**
     * Clears the pending flag so the page can be retried. It restores the footer's more text,
     * hides its spinner, then shows the network error toast.
     */
    private void updateLoadMoreError(boolean isCoupon) {
        View moreView;
        if (isCoupon) {
            isLoadMoreCouponDone = true;
            int childCount = couponList.getChildCount();
            moreView = couponList.getChildAt(childCount - 1);
        } else {
            isLoadMorePoiDone = true;
            int childCount = poiList.getChildCount();
            moreView = poiList.getChildAt(childCount - 1);
        }
        // The list may have no children yet; then only the flag and the toast apply.
        if (moreView != null) {
            moreView.findViewById(R.id.info_view_more).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.more_progress).setVisibility(View.GONE);
        }
        ViewUtil.showNetworkErrorMessage(activity);
    }

    /**
     * Returns the first position whose code equals the given one. Null, blank or unmatched codes
     * give 0.
     */
    private int findFocusedIndex(String[] requestCode, String code) {
        if (code != null && code.trim().length() > 0) {
            for (int i = 0; i < requestCode.length; i++) {
                if (code.equals(requestCode[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Switch Category to show search result.
     */
    private void switchPoiCategory() {
        // Takes the code from CategoryManager, so setCurrentPoiCategory must already have been
        // called with the pick.
        proxy.setCategory(CategoryManager.getInstance().getCurrentPoiCategoryCode());
        switchSearchCondition();
    }

    /**
     * Switch business circle to show search result.
     * 
     * @param businessCircleCode
     *        code of the selected business circle.
     */
    private void switchBusinessCircle(String businessCircleCode) {
        boolean isCoupon = proxy.isCouponCategorySearch();
        if (!isCoupon) {// poi
            ClientLogger.logEvent("EVENT_BIZ_SELECT", getActivity(), "biz_area_code", businessCircleCode, "cat", "poi");
        } else {// coupon
            ClientLogger.logEvent("EVENT_BIZ_SELECT", getActivity(), "biz_area_code", businessCircleCode, "cat",
                    "coupon");
        }
        // Stored on the proxy first, because switchSearchCondition reads the circle back from
        // there.
        proxy.setBusinessCircle(businessCircleCode);
        switchSearchCondition();
    }

    /**
     * Search again with the current search condition of the proxy.
     */
    private void switchSearchCondition() {
        boolean isCoupon = proxy.isCouponCategorySearch();
        // Rebuilds the whole condition from the proxy: circle, category, the stored order for this
        // list type, and the stored sort code.
        switchSearchCondition(isCoupon, proxy.getBusinessCircle(), proxy.getCategory(), proxy.getSearchOrder(isCoupon),
                proxy.getSortCode());
    }

    /**
     * Switch search order to show search result.
     */
    private void switchSearchCondition(boolean isCoupon, String searchOrder, String sortCode) {
        // Logs the order, then searches with the given order and sort code while keeping the
        // proxy's circle and category.
        ClientLogger.logEvent("EVENT_POI_SORT", getActivity(), "poi_sort_type", searchOrder);
        switchSearchCondition(isCoupon, proxy.getBusinessCircle(), proxy.getCategory(), searchOrder, sortCode);
    }

    /**
     * switch business circle, poi category and order to show search result.
     */
    private void switchSearchCondition(boolean isCoupon, String cbdCode, String categoryCode, String searchOrder,
            String sortCode) {
        // Clears both lists and shows the loading text before the request, so stale rows never
        // show under the new condition.
        resetForNewSearch();

        PoiSearchRequestBean requestBean = new PoiSearchRequestBean();
        requestBean.setCoupon(isCoupon);
        requestBean.setCbdCode(cbdCode);
        requestBean.setCategoryCode(categoryCode);
        requestBean.setSearchOrder(searchOrder);
        requestBean.setSearchSort(sortCode);

        // Only the exact code "closer" turns on the closer flag on the proxy.
        boolean isCloser = "closer".equals(searchOrder);
        boolean disable;
        if (isCoupon) {
            disable = proxy.isCouponDisable();
        } else {
            disable = proxy.isPoiDisable();
        }
        // The order is stored on the proxy before it is checked. A refused order is then undone
        // through UPDATE_SWITCH_TO_PREVIOUS_ORDER, which searches again with the earlier code.
        proxy.setCloser(isCloser);
        proxy.setSearchOrder(isCoupon, searchOrder);

        isLoadMoreCouponDone = true;
        isLoadMorePoiDone = true;
        // Check if category supports average cost order.
        if (AVG_CONSUME.equals(searchOrder)) {
            // Average consume order is refused only when a current category exists and lacks it.
            // With no category selected the order is allowed.
            PoiCategory poiCategory = CategoryManager.getInstance().getCurrentPoiCategory();
            if (poiCategory != null && !poiCategory.isHaveAvgConsume()) {
                ViewUtil.showToastMessage(activity, R.string.poi_btn_tip);
                this.sendNotification("UPDATE_SWITCH_TO_PREVIOUS_ORDER", isCoupon);
                return;
            }
        }
        if (disable) {
            this.sendNotification("UPDATE_SWITCH_TO_PREVIOUS_ORDER", isCoupon);
        } else if (proxy.switchListByOrder(requestBean)) {
            sendNotification("SHOW_SORT_RESULT_LIST", requestBean);
        } else {
            sendNotification("CMD_SORT_POI_COUPON", requestBean);
        }
    }

    private void resetForNewSearch() {
        // clear both lists & set loading view
        isLoadMoreCouponDone = true;
        isLoadMorePoiDone = true;
        // Both lists are cleared and both disable flags reset, whichever list type the new search
        // is for. SHOW_REFRESH_LIST then redraws the now empty lists.
        proxy.clearCouponList();
        proxy.clearPoiList();
        proxy.setPoiDisable(false);
        proxy.setCouponDisable(false);
        sendNotification("SHOW_REFRESH_LIST");
        sendNotification("SHOW_LOADING_VIEW");
    }

    private void initTopTab() {
        tabManager = CustomizeTabHostV2.createTabHost(this.findViewById(R.id.poi_search_result_layout), 3);
        if (proxy.isCouponCategorySearch()) {
            // Display names follow the proxy's coupon flag; both code arrays are trimmed below
            // regardless.
            orderArray = activity.getResources().getStringArray(R.array.search_coupon_order);
        } else {
            orderArray = activity.getResources().getStringArray(R.array.search_poi_order);
        }

        // Handles 'closer' order requirement.
        if (proxy.isCloser()) {
            String[] newOrderArray = new String[orderArray.length - 1];
            newOrderArray[0] = orderArray[1];
            newOrderArray[1] = orderArray[2];
            newOrderArray[2] = orderArray[3];
            orderArray = newOrderArray;

            String[] newPoiArray = new String[requestPoiOrder.length - 1];
            newPoiArray[0] = requestPoiOrder[1];
            newPoiArray[1] = requestPoiOrder[2];
            newPoiArray[2] = requestPoiOrder[3];
            requestPoiOrder = newPoiArray;

            String[] newCouponArray = new String[requestCouponOrder.length - 1];
            newCouponArray[0] = requestCouponOrder[1];
            newCouponArray[1] = requestCouponOrder[2];
            newCouponArray[2] = requestCouponOrder[3];
            requestCouponOrder = newCouponArray;

            isHasCloserOrder = true;
        } else {
            String[] newOrderArray = new String[orderArray.length - 1];
            newOrderArray[0] = orderArray[0];
            newOrderArray[1] = orderArray[2];
            newOrderArray[2] = orderArray[3];
            orderArray = newOrderArray;

            String[] newPoiArray = new String[requestPoiOrder.length - 1];
            newPoiArray[0] = requestPoiOrder[0];
            newPoiArray[1] = requestPoiOrder[2];
            newPoiArray[2] = requestPoiOrder[3];
            requestPoiOrder = newPoiArray;

            String[] newCouponArray = new String[requestCouponOrder.length - 1];
            newCouponArray[0] = requestCouponOrder[0];
            newCouponArray[1] = requestCouponOrder[2];
            newCouponArray[2] = requestCouponOrder[3];
            requestCouponOrder = newCouponArray;

            isHasCloserOrder = false;
        }

        // circle
        final List<CbdCategory> rootDistrict;
        // The circle list comes either from the proxy's city or from CategoryManager's business
        // circle category, as the proxy says.
        if (proxy.isLoadCityCbd()) {
            rootDistrict = CategoryManager.getInstance().loadCbdCategory(proxy.getCity());
        } else {
            rootDistrict = CategoryManager.getInstance().getBusinessCircleCategory();
        }
        // The circle focus is [0, 0] when the screen is built, so the tab starts on the first root
        // entry, or on its first child when it has children.
        CbdCategory biz = rootDistrict.get(circleFocusedIndex[0]);
        if (biz.isHasChildren()) {
            biz = biz.getChildren().get(circleFocusedIndex[1]);
        }

        tabManager.setTabText(TAB_INDEX_BIZ, biz.getName());
        tabManager.setTabText(TAB_INDEX_CATEGORY, titleCategoryName);
        // show the text of first order type
        tabManager.setTabText(TAB_INDEX_ORDER, orderArray[0]);

        tabManager.setTabOnClickListener(TAB_INDEX_BIZ, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ArrayList<CommonPopMenuItem> categoryData = new ArrayList<CommonPopMenuItem>();
                for (int i = 0; i < rootDistrict.size(); i++) {
                    CbdCategory rootDistrictParent = rootDistrict.get(i);
                    CommonPopMenuItem cateParent = new CommonPopMenuItem(rootDistrictParent.getName(),
                            rootDistrictParent.getCode());
                    // A root with children gets itself as an extra first child, so child j of the
                    // data appears at menu position j + 1. A root without children gets itself as
                    // its only child.
                    if (rootDistrictParent.isHasChildren()) {
                        for (CbdCategory rootDistrictChild : rootDistrictParent.getChildren()) {
                            // Compared by identity with the first child, so the parent entry is
                            // added exactly once and always ahead of the children.
                            if (rootDistrictChild == rootDistrictParent.getChildren().get(0)) {
                                CommonPopMenuItem cateChild = new CommonPopMenuItem(rootDistrictParent.getName(),
                                        rootDistrictParent.getCode());
                                cateParent.add(cateChild);
                            }
                            CommonPopMenuItem cateChild = new CommonPopMenuItem(rootDistrictChild.getName(),
                                    rootDistrictChild.getCode());
                            cateParent.add(cateChild);
                        }
                    } else {
                        CommonPopMenuItem cateChild = new CommonPopMenuItem(rootDistrictParent.getName(),
                                rootDistrictParent.getCode());
                        cateParent.add(cateChild);
                    }
                    categoryData.add(cateParent);
                }

                ICategoryListItemSelectedHandler itemListener = new ICategoryListItemSelectedHandler() {

                    @Override
                    public void onItemSelected(CommonPopMenuItem item, int[] focusedIndex, int[] itemTop) {
                        boolean isCoupon = proxy.isCouponCategorySearch();
                        if (isCoupon) {
                            ClientLogger.logEvent("EVENT_POI_RESULT_COUPON_CBD", activity);
                        } else {
                            ClientLogger.logEvent("EVENT_POI_RESULT_POI_CBD", activity);
                        }
                        String businessArea = item.getName();
                        String requestCode = item.getCode();
                        if ("".equals(item)) {
                            CbdCategory category = rootDistrict.get(item.getInterestedIndex());
                            businessArea = category.getName();
                            requestCode = category.getCode();
                        }
                        // The title notification stores the name and hides the loading view. The
                        // search itself starts in switchBusinessCircle.
                        sendNotification("UPDATE_SEARCH_POI_RESULT_BY_BUSINESS_AREA", businessArea);
                        switchBusinessCircle(requestCode);
                        tabManager.setTabText(TAB_INDEX_BIZ, businessArea);
                        // The menu's own arrays replace the stored ones, so the next opening
                        // restores this focus and scroll.
                        circleFocusedIndex = focusedIndex;
                        circleItemTop = itemTop;
                    }

                };

                ViewUtil.constructCategoryListView(activity, "twoListview", categoryData, circleFocusedIndex,
                        circleItemTop, itemListener);
            }
        });

        tabManager.setTabOnClickListener(TAB_INDEX_CATEGORY, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPoiCategory();
            }
        });

        tabManager.setTabOnClickListener(TAB_INDEX_ORDER, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Order entries carry only names; the request code is taken later from the trimmed
                // code array at the same position.
                ArrayList<CommonPopMenuItem> orderData = new ArrayList<CommonPopMenuItem>();
                for (int i = 0; i < orderArray.length; i++) {
                    orderData.add(new CommonPopMenuItem(orderArray[i]));
                }

                ICategoryListItemSelectedHandler itemListener = new ICategoryListItemSelectedHandler() {

                    @Override
                    public void onItemSelected(CommonPopMenuItem item, int[] focusedIndex, int[] itemTop) {
                        boolean isCoupon = proxy.isCouponCategorySearch();
                        if (isCoupon) {
                            ClientLogger.logEvent("EVENT_20_SEARCH_COUPON_SORT", activity, "sort_method",
                                    item.getName());
                        } else {
                            ClientLogger.logEvent("EVENT_20_SEARCH_POI_SORT", activity, "sort_method", item.getName());
                        }
                        loadingView.setVisibility(View.VISIBLE);
                        // Remembers the order in effect before this pick so a refusal or error can
                        // restore it.
                        previousOrder = proxy.getSearchOrder(isCoupon);
                        tabManager.setTabText(TAB_INDEX_ORDER, item.getName());
                        orderFocusedIndex = focusedIndex;
                        orderItemTop = itemTop;
                        // Coupon picks map the menu position straight to a code. POI picks also
                        // update poiOrderIndex for the adapter.
                        if (isCoupon) {

                            switchSearchCondition(isCoupon, requestCouponOrder[focusedIndex[0]], "");
                        } else {
                            if (isHasCloserOrder) {
                                poiOrderIndex = focusedIndex[0];
                            } else {
                                // Without the closer entry, menu position 1 means list index 2 and
                                // position 2 means 3; position 0 stays 0.
                                poiOrderIndex = (focusedIndex[0] > 0 ? focusedIndex[0] + 1
                                        : focusedIndex[0]);
                            }
                            switchSearchCondition(isCoupon, requestPoiOrder[focusedIndex[0]], "");
                        }
                    }

                };

                ViewUtil.constructCategoryListView(activity, "oneListview", orderData, orderFocusedIndex,
                        orderItemTop, itemListener);
            }
        });
    }

    private void showPoiCategory() {
        // The cast requires CategoryManager to hand back an ArrayList.
        ArrayList<PoiCategory> poiData = (ArrayList<PoiCategory>) CategoryManager.getInstance().getPoiCategory();

        ArrayList<CommonPopMenuItem> categoryData = new ArrayList<CommonPopMenuItem>();
        for (int i = 0; i < poiData.size(); i++) {
            // Icons follow the row position, not the category. Rows past index 9 get 0.
            int iconId = 0;
            switch (i) {
                case 0:
                    iconId = R.drawable.cate_all;
                    break;
                case 1:
                    iconId = R.drawable.cate_all;
                    break;
                case 2:
                    iconId = R.drawable.cate_food;
                    break;
                case 3:
                    iconId = R.drawable.cate_entertainment;
                    break;
                case 4:
                    iconId = R.drawable.cate_shooping;
                    break;
                case 5:
                    iconId = R.drawable.cate_beauty;
                    break;
                case 6:
                    iconId = R.drawable.cate_service;
                    break;
                case 7:
                    iconId = R.drawable.cate_travel;
                    break;
                case 8:
                    iconId = R.drawable.cate_sport;
                    break;
                case 9:
                    iconId = R.drawable.cate_child;
                    break;
            }
            PoiCategory poiParent = poiData.get(i);
            // The current category is read on each pass, so the focus reflects what was selected
            // when the menu opens.
            PoiCategory poiCategory = CategoryManager.getInstance().getCurrentPoiCategory();
            CommonPopMenuItem cateParent = new CommonPopMenuItem(poiParent.getName(), poiParent.getCode(), iconId);
            if (poiParent.isHasChildren()) {
                for (PoiCategory poiChild : poiParent.getChildren()) {
                    CommonPopMenuItem cateChild = new CommonPopMenuItem(poiChild.getName(), poiChild.getCode());
                    cateParent.add(cateChild);

                    // A match on the parent's code focuses child 0, which is the first real child
                    // here. A match on a child uses the size after adding it: the third child
                    // gives size 3, so index 2. With no match the old focus is kept.
                    if (poiCategory != null) {
                        // a selected first level category focuses the first child entry
                        if (poiCategory.getCode().equals(poiParent.getCode())) {
                            categroyFocusedIndex[0] = i;
                            categroyFocusedIndex[1] = 0;
                        } else if (poiCategory.getCode().equals(poiChild.getCode())) {
                            categroyFocusedIndex[0] = i;
                            categroyFocusedIndex[1] = cateParent.getChildren().size() - 1;
                        }
                    }
                }
            }
            categoryData.add(cateParent);
        }

        ICategoryListItemSelectedHandler itemListener = new ICategoryListItemSelectedHandler() {

            @Override
            public void onItemSelected(CommonPopMenuItem item, int[] focusedIndex, int[] itemTop) {
                boolean isCoupon = proxy.isCouponCategorySearch();

                // Looks the code up under the focused root first, then anywhere. An unknown code
                // ends the pick with no change.
                PoiCategory selectedCategory = CategoryManager.getInstance().findPoiCategoryByCode(item.getCode(),
                        focusedIndex[0]);
                if (selectedCategory == null) {
                    selectedCategory = CategoryManager.getInstance().findPoiCategoryByCode(item.getCode());
                    if (selectedCategory == null) {
                        return;
                    }
                }
                ClientLogger.logEvent("EVENT_CATEGORY_SELECT", getActivity(), "poi_cat_id",
                        String.valueOf(selectedCategory));
                // Must run before switchPoiCategory, which reads the category code back from
                // CategoryManager.
                CategoryManager.getInstance().setCurrentPoiCategory(selectedCategory);
                String titleCategory = CategoryManager.getInstance().findParentPoiCategoryNameByMatchCode(
                        selectedCategory.getCode());
                if (titleCategory == null) {
                    titleCategory = selectedCategory.getName();
                }
                CategoryManager.getInstance().updatePoiCategoryInterestedIndex(selectedCategory);

                // The new title is stored through the notification before the search runs; the tab
                // text is updated afterwards.
                sendNotification("UPDATE_SEARCH_POI_RESULT_BY_CATEGROY", titleCategory);
                switchPoiCategory();

                tabManager.setTabText(TAB_INDEX_CATEGORY, titleCategory);
                categroyFocusedIndex = focusedIndex;
                categroyItemTop = itemTop;
                if (isCoupon) {
                    ClientLogger.logEvent("EVENT_POI_RESULT_COUPON_CATERGROY", activity, "coupon_name",
                            selectedCategory.getName());
                } else {
                    ClientLogger.logEvent("EVENT_POI_RESULT_POI_CATERGROY", activity, "poi_name",
                            selectedCategory.getName());
                }
            }
        };

        int[] shouldFocusedIndex = categroyFocusedIndex;
        int[] shouldScrollToItemTop = categroyItemTop;

        boolean clearSelectPoiFocus = false;
        // When the stored focus is on root 0, the menu is opened with substitute arrays {1, -1}
        // and {Integer.MAX_VALUE, 0} and the clear-focus flag set. The stored fields stay
        // untouched.
        if (shouldFocusedIndex.length >= 1 && shouldFocusedIndex[0] == 0) {
            shouldFocusedIndex = new int[] { 1, -1 };
            shouldScrollToItemTop = new int[] { Integer.MAX_VALUE, 0 };
            clearSelectPoiFocus = true;
        }

        // Builds the two-level category menu; the trailing true and the clear-focus flag are
        // passed through to ViewUtil.
        ViewUtil.constructCategoryListView(activity, "twoListview", categoryData, shouldFocusedIndex,
                shouldScrollToItemTop, itemListener, true, clearSelectPoiFocus);
    }

}
