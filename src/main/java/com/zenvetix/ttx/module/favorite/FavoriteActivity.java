/*
 * Shows favorite POIs and favorite coupons as two ViewPager pages kept in step with a custom tab
 * host. The pages are ordered by TAB_INDEX_POI and TAB_INDEX_COUPON. Without a positive user id in
 * the intent the screen is "me": lists come from the FavPoiManager and FavCouponManager singletons
 * and are queried only when their cache is empty. For a friend both lists are always queried and
 * the results stored in favPois and favCoupons. Each callback hides its page's loading area, sets
 * a loading-finished flag and refreshes on the UI thread. Swiping a page or selecting a tab
 * refreshes the list shown, onResume refreshes both, and onPause calls FavPoiManager's
 * batchDislike.
 */
package com.zenvetix.ttx.module.favorite;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.favorite.view.FavCouponAdapter;
import com.zenvetix.ttx.module.favorite.view.FavPoiAdapter;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * If there is userId in intent, then show friend's fav poi/coupon.
 * Otherwise, it is "me".
 */
public class FavoriteActivity extends CommonActivity {
	public static final int TAB_INDEX_POI = 0;
	public static final int TAB_INDEX_COUPON = 1;
	
    ListView favPoiList;
    List<CouponInstBean> favCoupons;
    List<PoiBean> favPois;
    /**
     * 0 or less when the intent has no friend id; isMe is derived from it once in onCreate.
     */
    long userId;
    boolean isMe;
    View noFavPoi;
    ListView favCouponList;
    View noFavCoupon;
    
    /**
     * Page root views in add order, POI page from initFavPoi first and coupon page from
     * initFavCoupon second, so list indexes match TAB_INDEX_POI and TAB_INDEX_COUPON.
     */
    private List<View> listViews;
    private ViewPager viewPager;
    /**
     * Both flags start false and turn true once data has loaded or a non-empty cache was found;
     * until then no empty-result hint is shown for that page.
     */
    private boolean isFavCouponLoadingFinished;
    private boolean isFavPoiLoadingFinished;

    
    CustomizeTabHost24 customizeTabHost;
    
    @Override
	protected void onPause() {
		super.onPause();
		FavPoiManager.getInstance().batchDislike();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreate, so both lists are refreshed once right after setup, before
		// any query may have returned.
		updateFavPoi();
		updateFavCoupon(favCouponList, noFavCoupon);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
        ((TextView)findViewById(R.id.title_button)).setText(R.string.fav_btn_recent_browse);
        findViewById(R.id.title_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityFlowUtil.startRecentBrowse(FavoriteActivity.this);
            }
        });
        this.viewPager = (ViewPager) findViewById(R.id.favorite_viewpager);
        this.listViews = new ArrayList<View>();
        
        final int tabIndex = getTabInitIndex();
		customizeTabHost = CustomizeTabHost24.createTabHost(FavoriteActivity.this, 2, tabIndex);
		// userId and isMe must be set before initFavPoi and initFavCoupon below, which read them
		// to choose the data source and adapter mode.
		userId = getIntent().getLongExtra("query_fav_by_userId", 0L);
		isMe = (userId <= 0);
		if (!isMe)
		{
			findViewById(R.id.title_button).setVisibility(View.GONE);
		}
		
        LayoutInflater mInflater = getLayoutInflater();

        // Call order sets page order in listViews: POI at index 0, coupons at index 1.
        initFavPoi(mInflater);
        initFavCoupon(mInflater);
        viewPager.setAdapter(new ListViewPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {
				// Swiping moves the tab highlight; the tab listener below moves the pager, so the
				// two stay aligned whichever is used.
				customizeTabHost.setCurrentFocusIndex(position);
                customizeTabHost.showTab(position);
                switch(position) {
                	case TAB_INDEX_POI:
                		ClientLogger.logEvent("EVENT_POI_FAV_BTN", FavoriteActivity.this);
                		updateFavPoi();
                		break;
                	case TAB_INDEX_COUPON:
                		ClientLogger.logEvent("EVENT_COUPON_FAV_BTN", FavoriteActivity.this);
                		updateFavCoupon(favCouponList, noFavCoupon);
                		break;
                }
			}
		});
        // Moves to the start page without animation.
        viewPager.setCurrentItem(tabIndex, false);
        
        customizeTabHost.setTabText(TAB_INDEX_POI, R.string.fav_title_poi);
        customizeTabHost.setTabText(TAB_INDEX_COUPON, R.string.fav_title_coupon);
        customizeTabHost.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {
			
			@Override
			public void beforeChange(int curSelectIndex, int nextSelectIndex) {
				// Tabs other than the two known indexes fall through without moving the pager.
				switch(nextSelectIndex) {
					case TAB_INDEX_POI:
						viewPager.setCurrentItem(TAB_INDEX_POI, false);
						updateFavPoi();
						break;
					case TAB_INDEX_COUPON:
						viewPager.setCurrentItem(TAB_INDEX_COUPON, false);
						updateFavCoupon(favCouponList, noFavCoupon);
						break;
				}
			}
			
			@Override
			public void afterChange(int newSelectIndex) {
			}
		});
        customizeTabHost.showTab(tabIndex);
    }

	private int getTabInitIndex() {
		boolean isShowCoupon = getIntent().getBooleanExtra("showCouponTab", false);
		// Maps the showCouponTab extra to TAB_INDEX_COUPON when true and TAB_INDEX_POI otherwise.
		return isShowCoupon ? 1 : 0;
	}
	
    private void updateFavPoi() {
        if(this.favPoiList != null) {
            ListAdapter listAdapter = favPoiList.getAdapter();
            if(listAdapter instanceof BaseAdapter) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
            
            // An empty list is not shown as "no favorites" while the first load is still pending.
            if(isFavPoiLoadingFinished) {
                // Assumes the list has an adapter, which initFavPoi sets before any refresh.
                if (listAdapter.getCount() == 0) {
                    this.favPoiList.setVisibility(View.GONE); 
                    ViewUtil.showNoResultHint(noFavPoi, getString(R.string.no_fav_poi_hint), R.drawable.no_result_heart);
                } else {
                    this.favPoiList.setVisibility(View.VISIBLE);
                    ViewUtil.hideNoResultHint(noFavPoi);
                }
            }
    
            this.favPoiList.invalidateViews();
        }
    }
    
    private void initFavPoi(LayoutInflater mInflater) {
    	final View favPoiView = mInflater.inflate(R.layout.fav_poi_list, null);
        
        this.favPoiList = (ListView)favPoiView.findViewById(R.id.list_fav_poi);
        listViews.add(favPoiView);
        this.noFavPoi = favPoiView.findViewById(R.id.no_result_layout);
        this.favPoiList.setAdapter(new FavPoiAdapter(this, isMe));
        this.favPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiBean poiBean = (PoiBean) parent.getItemAtPosition(position);
                ActivityFlowUtil.startPoiDetail(FavoriteActivity.this, poiBean);
                
                ClientLogger.logEvent("EVENT_POI_FAV_ITEM", FavoriteActivity.this, "poi_id", String.valueOf(poiBean.getId()));
            }
        });
        
        FavPoiManager.IFavPoiCallback callback = new FavPoiManager.IFavPoiCallback() {
			
			@Override
			public void success(List<PoiBean> poiList) {
				// A null result keeps any earlier list; the page is still marked loaded and
				// refreshed.
				if(poiList != null) {
					favPois = poiList;
				}
				FavoriteActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                    	// Set before updateFavPoi so that an empty result now shows the no-result
                    	// hint.
                    	isFavPoiLoadingFinished = true;
                    	hideLoadingViewOnUiThread(favPoiView);
        				updateFavPoi();
                    }
                });
			}
			
			@Override
			public void fail() {
				FavoriteActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoadingViewOnUiThread(favPoiView);
						// The loaded flag stays false after a failure, so the empty-result hint is
						// not shown for this page.
						ViewUtil.showNetworkErrorMessage(FavoriteActivity.this);
					}
				});
			}
		};
        
        if(isMe) {
        	// A non-empty cached list is shown at once with no query; this call expects getPoiList
        	// never to return null.
        	if (FavPoiManager.getInstance().getPoiList().size() == 0) {
        		showLoadingViewOnUiThread(favPoiView);
        		FavPoiManager.getInstance().queryAllFavPois(callback);
			} else {
				// Cached data counts as loaded, so an empty adapter would show the hint straight
				// away.
				this.isFavPoiLoadingFinished = true;
			}
        	
        } else {
        	showLoadingViewOnUiThread(favPoiView);
        	FavPoiManager.getInstance().queryFriendFavPois(userId, callback);
        }
    }
    
    private void initFavCoupon(LayoutInflater mInflater) {
    	final View favCouponView = mInflater.inflate(R.layout.my_coupon_unused_coupon_list, null);

		this.favCouponList = (ListView) favCouponView.findViewById(R.id.list_unused_coupon);
		this.noFavCoupon = favCouponView.findViewById(R.id.no_result_layout);
		this.listViews.add(favCouponView);

		// Initialize coupon list
		final FavCouponAdapter myCouponAdapter = new FavCouponAdapter(this, isMe ? FavCouponManager.getInstance().getCouponList() : new ArrayList<CouponInstBean>(), true, isMe);
		// For "me" the adapter starts with the manager's cached coupons, for a friend with an
		// empty list that updateFavCoupon replaces once data arrives.
		this.favCouponList.setAdapter(myCouponAdapter);
		this.favCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CouponInstBean couponInstBean = (CouponInstBean) parent.getItemAtPosition(position);
                ActivityFlowUtil.startCouponDetail(FavoriteActivity.this, couponInstBean);
                
                ClientLogger.logEvent("EVENT_COUPON_FAV_ITEM", FavoriteActivity.this, 
                        "coupon_id", String.valueOf(couponInstBean.getCouponJson().getId()));
			}
		});
		
		FavCouponManager.IFavCouponCallback callback = new FavCouponManager.IFavCouponCallback() {
			@Override
			public void success(List<CouponInstBean> couponList) {
				if(couponList != null) {
				    // prepareNearbyPoiForCoupon runs on the fetched list before it is stored,
				    // matching the cached path below.
				    CouponManager.prepareNearbyPoiForCoupon(couponList);
					favCoupons = couponList;
				}
				FavoriteActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                    	isFavCouponLoadingFinished = true;
                        hideLoadingViewOnUiThread(favCouponView);
                        updateFavCoupon(favCouponList, noFavCoupon);
                    }
                });
			}
			
			@Override
			public void fail() {
				FavoriteActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        hideLoadingViewOnUiThread(favCouponView);
                        ViewUtil.showNetworkErrorMessage(FavoriteActivity.this);
                    }});
			}
		};
        
		if(isMe) {
			// This local shadows the favCoupons field, so the field stays null for "me";
			// updateFavCoupon reads the manager's list for "me" instead.
			List<CouponInstBean> favCoupons = FavCouponManager.getInstance().getCouponList();
			
			// A null or empty cache is treated as not loaded and triggers a full query.
			if(favCoupons!= null && favCoupons.size() > 0) {
				this.isFavCouponLoadingFinished = true;
				CouponManager.prepareNearbyPoiForCoupon(favCoupons);
			} else {
	            showLoadingViewOnUiThread(favCouponView);
				FavCouponManager.getInstance().queryAllFavCoupons(callback);
			}
			
        } else {
            showLoadingViewOnUiThread(favCouponView);
        	FavCouponManager.getInstance().queryFriendFavCoupons(userId, callback);
        }
    }


    public List<PoiBean> getFavPois() {
        return favPois;
    }

    /**
     * Serves the two page roots from listViews; each page object is its own View, so
     * isViewFromObject compares by identity.
     */
    private class ListViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		/**
		 * Adds the stored page root at index 0 of the pager and returns that same view as the page
		 * key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
    }
    
    /**
     * The work is posted through runOnUiThread, which runs it at once when already on the UI
     * thread. The coupon source is the manager's list for "me" and favCoupons for a friend, and a
     * null source leaves the adapter unchanged.
     */
    private void updateFavCoupon(final ListView listView, final View noResultView) {
        // update the adapter
        if(listView != null) {
        	runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				ListAdapter listAdapter = listView.getAdapter();
    	            // Only a favorite FavCouponAdapter is refreshed here; any other adapter type
    	            // skips straight to the visibility check.
    	            if(listAdapter instanceof FavCouponAdapter) {
    	            	FavCouponAdapter baseAdapter = (FavCouponAdapter) listAdapter;
    	            	List<CouponInstBean> coupons = null;
    	            	if(isMe) {
    	            		coupons = FavCouponManager.getInstance().getCouponList();
    	            	} else {
    	            		coupons = favCoupons;
    	            	}
    	            	if(coupons != null) {
    	            		baseAdapter.notifyDataChanged(coupons);
    	            	}
    	            }
    	            
    	            if(isFavCouponLoadingFinished) {
    	                // A missing adapter or zero rows both count as empty and show the star
    	                // hint.
    	                if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
    	                    listView.setVisibility(View.VISIBLE);
    	                    listView.invalidateViews();
    	                    ViewUtil.hideNoResultHint(noResultView);
    	                } else {
    	                    ViewUtil.showNoResultHint(noResultView, getResources().getString(R.string.mycoupon_unused_no_result), R.drawable.no_result_star);
    	                    listView.setVisibility(View.GONE);
    	                }
    	            }
    			}
    		});
        }
    }
    
    /**
     * Shows the refresh_info_area inside the given page root; it can be called from any thread
     * because the change is posted to the UI thread.
     */
    private void showLoadingViewOnUiThread(final View loadingViewParent) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingViewParent.findViewById(R.id.refresh_info_area).setVisibility(View.VISIBLE);
			}
		});
    }
    
    private void hideLoadingViewOnUiThread(final View loadingViewParent) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingViewParent.findViewById(R.id.refresh_info_area).setVisibility(View.GONE);
			}
		});
    }
}
