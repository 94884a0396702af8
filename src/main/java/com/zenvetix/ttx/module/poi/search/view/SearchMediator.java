/*
 * Builds and drives the point-of-interest search screen. On SHOW_SEARCH_MAIN, initSearchView sets
 * the layout, wires the barcode, city-switch, keyword-box and voice buttons, and asks
 * SearchActivity to check the search city. It then calls initCategoryList, which builds a
 * two-level list of hot, coupon and regular categories. UPDATE_SEARCH_CITY_NAME only rewrites the
 * city label. Every search entry point first checks whether the city label still shows the
 * choose-city prompt. If it does, it opens city search instead and records in the static
 * searchType which kind of search was interrupted.
 */
package com.zenvetix.ttx.module.poi.search.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.CategoryListViewAdapter;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.CommonPopMenuItem;
import com.zenvetix.ttx.module.poi.search.SearchActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class SearchMediator extends CommonMediator {



    /**
     * Values stored in searchType to tell which search the user started before being sent to pick
     * a city; getSearchType exposes the current one.
     */
    public static String KEYWORD = "keyword";
    public static String CATEGROY = "categroy";
    /**
     * Static, so it is shared by every SearchMediator instance in the process; it starts as
     * KEYWORD and becomes null when the city-switch button is used.
     */
    private static String searchType = KEYWORD;

    /** constructor */
    public SearchMediator(CommonMvcActivity activity) {
	super(activity);
    }

    @Override
    public String[] listNotificationInterestsDelegate() {
	// The delegate below handles exactly these names; any other name falls through its if-chain
	// untouched.
	return new String[] { "SHOW_SEARCH_MAIN" , "UPDATE_SEARCH_CITY_NAME" };
    }

    public static String getSearchType() {
        return searchType;
    }

    @Override
    public void handleNotificationDelegate(INotification notification) {

	String notificationName = notification.getName();

	if ("SHOW_SEARCH_MAIN".equals(notificationName)) {

	    initSearchView(activity);

	} else if ("UPDATE_SEARCH_CITY_NAME".equals(notificationName)) {
	    TextView cityNameView;
	    // The body is expected to be the new city name as a String; any other type fails this cast
	    // with a ClassCastException.
	    String cityName = (String) notification.getBody();	
	    cityNameView = (TextView) activity.findViewById(R.id.cityName);
	    cityNameView.setText(cityName);
	} 

    }

    protected void initSearchView(final CommonMvcActivity activity) {

	// setContentView must run before every findViewById below, otherwise the lookups would not
	// find the views of the new layout and would return null.
	activity.setContentView(R.layout.poi_search);
	
	List<PoiCategory> categoryList = new ArrayList<PoiCategory>();
	List<PoiCategory> categorys = CategoryManager.getInstance()
	        .getPoiCategory();
	categoryList.addAll(categorys);
	categoryList.add(0,null);
	
	TextView searchBox = (TextView) activity.findViewById(R.id.search_box);
	searchBox.setText(R.string.poi_searchbox_hint);

	View buttonBarcode = activity.findViewById(R.id.button_barcode_layout);
	buttonBarcode.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {		
			ClientLogger.logEvent("EVENT_BARCODE_RECOGNIZE",activity,
			        "come_from", "coupon_qr_scan");
		ActivityFlowUtil.startScanBarcode(activity);
	    }
	});
	LinearLayout citySearchLayout=(LinearLayout)activity.findViewById(R.id.button_switch_city);
	citySearchLayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		    ActivityFlowUtil.startCitySearch(activity,
                    CommonActivityRequestCode.CITY_SEARCH_REQUEST);		    
		    // Clearing searchType marks that city search was opened from the switch button rather
		    // than by an interrupted keyword, voice or category search.
		    searchType = null;
			
		}
	});
	
	((SearchActivity)activity).startCheckSearchCityFlow();
	

	
	// search_box is the same view as searchBox above; tapping it starts a typed keyword search
	// once a city is chosen.
	View buttonEdit = activity.findViewById(R.id.search_box);
	buttonEdit.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	
	    	TextView cityName;	
			cityName = (TextView) activity.findViewById(R.id.cityName);
			String chooseCity = (String) activity.getText(R.string.choose_city);
			// if no city has been chosen yet, jump to city search screen.
			if (cityName.getText().equals(chooseCity)) {
			    ActivityFlowUtil.startCitySearch(activity,
	                    CommonActivityRequestCode.CITY_SEARCH_REQUEST);		    
			    // Records that a keyword search was interrupted by the city choice.
			    searchType = KEYWORD;
			}else{
				// The coupon flag is reset on this activity's own intent and the current category
				// is cleared, so a category or coupon choice left from an earlier list tap does
				// not carry over into the keyword search.
				activity.getIntent().putExtra(
		                "extra.poi.search.categroy.iscoupon",
		                false);
		    	CategoryManager.getInstance().setCurrentPoiCategory(null);
	            ActivityFlowUtil.startQuickSearch(activity, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD);
			}
	       
	    }
	});
	
	
	

	// Voice search repeats the keyword box's city check. It also logs an event and passes an extra
	// true argument to startQuickSearch, which is the only difference in the launch call.
	View buttonVoice = activity.findViewById(R.id.search_voice);
	buttonVoice.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
	    	TextView cityName;	
			cityName = (TextView) activity.findViewById(R.id.cityName);
			String chooseCity = (String) activity.getText(R.string.choose_city);
			// if no city has been chosen yet, jump to city search screen.
			if (cityName.getText().equals(chooseCity)) {
			    ActivityFlowUtil.startCitySearch(activity,
	                    CommonActivityRequestCode.CITY_SEARCH_REQUEST);
			    searchType = KEYWORD;
			}else{
				
				ClientLogger.logEvent("EVENT_POI_SEARCH_BY_VOICE", activity);
				
				activity.getIntent().putExtra(
		                "extra.poi.search.categroy.iscoupon",
		                false);
		    	CategoryManager.getInstance().setCurrentPoiCategory(null);
	            ActivityFlowUtil.startQuickSearch(activity, CommonActivityRequestCode.CAPTURE_SEARCH_POI_KEYWORD,true);
			}
		    
	    }
	});

	
	// The category list is built last, after every other view of the layout has been wired.
	initCategoryList();
    }

    /**
     * Builds the menu data in a fixed order that onItemSelected relies on: index 0 is the hot
     * group, index 1 the coupon group, and indices from 2 onward are the regular categories in
     * getPoiCategory order.
     */
    private void initCategoryList() {
    	ArrayList<CommonPopMenuItem> categoryData = new ArrayList<CommonPopMenuItem>();
	
	
		CommonPopMenuItem hot = new CommonPopMenuItem(activity.getResources()
	            .getString(R.string.hot_str), "hotCate", R.drawable.cate_all);
	
		categoryData.add(hot);
		List<PoiCategory> hotlist=CategoryManager.getInstance()
				.getHotCategory();
		int i;
	// Hot children keep the order of getHotCategory, so a child's position equals the index later
	// used with focusedIndex[1].
	for (i=0;i<hotlist.size();i++) {

    	CommonPopMenuItem cateChild = new CommonPopMenuItem(hotlist.get(i)
                .getName(), hotlist.get(i).getCode());
    	hot.add(cateChild);
    }
		
		
		
		CommonPopMenuItem coupon = new CommonPopMenuItem(activity.getResources()
		            .getString(R.string.coupon_str), "coupon",
		            R.drawable.cate_coupon);
		// This is the only group marked as coupon and the only one given a focused icon.
		coupon.setCoupon(true);
		coupon.setIconIdFocused(R.drawable.cate_coupon_focused);
		categoryData.add(coupon);
		
		List<PoiCategory> couponlist=CategoryManager.getInstance()
		        .getCouponCategory();
		// Coupon children keep the order of getCouponCategory, which onItemSelected indexes with
		// focusedIndex[1].
		for (i=0;i<couponlist.size();i++) {

	    	CommonPopMenuItem cateChild = new CommonPopMenuItem(couponlist.get(i)
	                .getName(), couponlist.get(i).getCode());
	    	coupon.add(cateChild);
	    }
		
		
		
    // The cast assumes getPoiCategory returns an ArrayList; any other List type would throw
    // ClassCastException here.
    ArrayList<PoiCategory> poiData = (ArrayList<PoiCategory>) CategoryManager
            .getInstance().getPoiCategory();

    for (i = 0; i < poiData.size(); i++) {
    	int iconId=0;
        // Icons are chosen by position, not by category code. The first eight categories get fixed
        // drawables, and a ninth or later one keeps iconId 0. For example, the category at index 3
        // gets cate_beauty whatever its name.
        switch(i)
        {
        case 0:
        	iconId=R.drawable.cate_food;
        	break;
        case 1:
        	iconId=R.drawable.cate_entertainment;
        	break;
        case 2:
        	iconId=R.drawable.cate_shooping;
        	break;
        case 3:
        	iconId=R.drawable.cate_beauty;
        	break;
        case 4:
        	iconId=R.drawable.cate_service;
        	break;
        case 5:
        	iconId=R.drawable.cate_travel;
        	break;
        case 6:
        	iconId=R.drawable.cate_sport;
        	break;
        case 7:
        	iconId=R.drawable.cate_child;
        	break;
        	default:
        		break;
        }
        PoiCategory poiParent = poiData.get(i);

       
        CommonPopMenuItem cateParent = new CommonPopMenuItem(poiParent.getName(),
                poiParent.getCode(),iconId);
        
        // Children are added only when the category reports having them; otherwise the parent is a
        // leaf item.
        if (poiParent.isHasChildren()) {
            for (PoiCategory poiChild : poiParent.getChildren()) {
            	CommonPopMenuItem cateChild = new CommonPopMenuItem(poiChild.getName(),
                        poiChild.getCode());
            	cateParent.add(cateChild);
            }
        }
        categoryData.add(cateParent);
    }

    // focusedIndex[0] is used as the group position and focusedIndex[1] as the child position
    // inside the hot or coupon group, matching the order built above.
    CategoryListViewAdapter.ICategoryListItemSelectedHandler itemListener = new CategoryListViewAdapter.ICategoryListItemSelectedHandler() {
      

	
		@Override
		public void onItemSelected(CommonPopMenuItem item,int[] focusedIndex,int[] itemTop) {
			TextView cityName;	
			cityName = (TextView) activity.findViewById(R.id.cityName);
			String chooseCity = (String) activity.getText(R.string.choose_city);
			// if no city has been chosen yet, jump to city search screen.
			if (cityName.getText().equals(chooseCity)) {
			    ActivityFlowUtil.startCitySearch(activity,
	                    CommonActivityRequestCode.CITY_SEARCH_REQUEST);
			    // Records that a category search was interrupted by the city choice.
			    searchType = CATEGROY;
			}else{
		      // Group 0 is hot: the child index selects from getHotCategory, so {0, 2} picks the
		      // third hot category, and the coupon flag is set false.
		      if (focusedIndex[0] == 0)
		      {
		    	  activity.getIntent().putExtra(
		                  "extra.poi.search.categroy.iscoupon",
		                  false);
		    	  
		    	  List<PoiCategory> hotCatergroylist=CategoryManager.getInstance()
                          .getHotCategory();
                  CategoryManager.getInstance().setCurrentPoiCategory(hotCatergroylist.get(focusedIndex[1]));		    	 
                  ClientLogger.logEvent("EVENT_20_SEARCH_HOT_CATEGORY",activity,
              		        "category_name", hotCatergroylist
                              .get(focusedIndex[1]).getName());
		    	  
		      }
		      else 
		    	  if (focusedIndex[0] == 1)
				      {
				    	  // Group 1 is coupon: the flag on this activity's intent is set true and
				    	  // the child comes from getCouponCategory by the same index.
				    	  activity.getIntent().putExtra(
				                  "extra.poi.search.categroy.iscoupon",
				                  true);
				    	  List<PoiCategory> couponCatergroylist=CategoryManager.getInstance()
                                  .getCouponCategory();
                          CategoryManager.getInstance().setCurrentPoiCategory(couponCatergroylist.get(focusedIndex[1]));				    			    	  
                          ClientLogger.logEvent("EVENT_SEARCH_COUPON",activity,
                  		        "category_name", couponCatergroylist.get(focusedIndex[1]).getName());
				      }
			      else
			      {
			    	  activity.getIntent().putExtra(
		                  "extra.poi.search.categroy.iscoupon",
		                  false);
			    	  // Regular groups look the category up by the selected item's code rather
			    	  // than by index, update its interest index, then make it current.
			    	  PoiCategory poiCate = CategoryManager.getInstance().findPoiCategoryByCode(item.getCode());
	                  CategoryManager.getInstance().updatePoiCategoryInterestedIndex(poiCate);
	                  CategoryManager.getInstance().setCurrentPoiCategory(poiCate);	   
	                  ClientLogger.logEvent("EVENT_OTHER_SEARCH_CATERGROY",activity,
	                  		        "category_name", poiCate.getName());
			    	  
			      }

		   
		        
		        // The group index is passed on, 0 for hot, 1 for coupon, 2 or more for a regular
		        // category, together with the current city code.
		        ActivityFlowUtil.startPoiResult(activity,
		                focusedIndex[0], CityManager.getInstance().getCityCode());	 
		        
			}
	
		}
	};
	
	// The list is built into the twoListview_search container with itemListener as its selection
	// callback; the two new int[2] arrays start as zeros.
	ViewUtil.constructCategoryListView(activity, "twoListview_search",categoryData,new int[2],new int[2],itemListener,false);
    }

}
