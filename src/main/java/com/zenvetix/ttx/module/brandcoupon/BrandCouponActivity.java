/*
 * Shows the child coupons of the coupon instance that CouponManager marks as current, as a list
 * under a screen title and an optional image header. When the cached instance is older than
 * TIMEOUT or has no child coupons, it fetches a fresh copy. Favourite flags from the favourite
 * store's copy are carried over to the fresh copy, the favourite store is pointed at the updated
 * instance, and the title, header and list are refreshed on the main thread. Pausing persists
 * CouponManager, and every finish() logs an analytics event tagged with the screen the user came
 * from.
 */
package com.zenvetix.ttx.module.brandcoupon;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.brandcoupon.view.BrandCouponAdapter;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.GetCouponRequest;
import com.zenvetix.ttx.network.protocal.GetCouponResponse;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.PreferenceUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.net.HttpURLConnection;
import java.util.List;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

public class BrandCouponActivity extends CommonActivity {
    private CouponInstBean couponInstBean;
    private ListView couponListView;
    private BrandCouponAdapter adapter;
    private boolean isShowImage;
    private View headerView;
    // three days
    final static long TIMEOUT=24*60*60*1000*3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_coupon);
        // Images are shown on Wi-Fi, or on any network when the user preference allows it; the
        // adapter reads this through isShowImage().
        isShowImage = HandsetUtil.getInstance().isWiFiConnected() || PreferenceUtil.isShowImageEnabled(this);
        couponInstBean = CouponManager.getInstance().getCurrentCouponInst();
        // Without a current instance there is nothing to show; finish() still runs log(), which
        // skips a null instance.
        if (couponInstBean == null) {
            finish();
            return;
        }

        PoiBean poiBean = couponInstBean.getPoiInfo();
        couponListView = (ListView) findViewById(R.id.coupon_list);

        // Runs before the adapter exists, so any header is added to a list that has no adapter
        // yet.
        updateInfo();
        
        adapter = new BrandCouponAdapter(this, couponInstBean);
        couponListView.setAdapter(adapter);

        if (poiBean != null) {
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks on the image header are ignored; the id for coupon rows is the child
                    // coupon id returned by the adapter's getItemId.
                    if (view == headerView) {
                        return;
                    }
                    ActivityFlowUtil.startImageCouponDetail(BrandCouponActivity.this, id);
                }
            });
            
            // Refresh when the stored copy is more than three days past its create time, or when
            // it has no child coupons to list.
            if(System.currentTimeMillis() - couponInstBean.getCreateTime() > TIMEOUT || couponInstBean.getCouponJson().getChildCoupon() == null) {
            	showLoading();
	            GetCouponRequest request = new GetCouponRequest(couponInstBean.getCouponJson().getId(), poiBean.getId());
	            request.setCachePolicy(0);
	            
	            NetworkTask.execute(request, new IActionListener() {
	
	                @Override
	                public void actionFinished(HttpRequest request, HttpResponse response) {
	                    // Only HTTP 200 replaces the data; any other status leaves the cached
	                    // coupon in place and just hides the loading indicator.
	                    switch (response.getStatus()) {
	                        case HttpURLConnection.HTTP_OK:
	                            GetCouponResponse getCouponResponse = new GetCouponResponse(response);
	                            CouponBean couponBrand = getCouponResponse.getCoupon().getCouponBean();
	                            CouponInstBean couponInstInFav = FavCouponManager.getInstance().getCouponInstById(
	                        		couponInstBean.getCouponJson().getId());
	                            // Copies isBrandFav from the favourite copy's children to the
	                            // fresh children with the same id, so starred sub-coupons stay
	                            // starred after the refresh.
	                            if (couponInstInFav != null) {
	                            	CouponBean childCouponInFav[] = couponInstInFav.getCouponJson().getChildCoupon();
	                            	for(CouponBean couponInFav : childCouponInFav != null ? childCouponInFav : new CouponBean[0]) {
	                            		CouponBean[] normalChildCoupons = couponBrand.getChildCoupon();
	                            		for (CouponBean coupon : normalChildCoupons) {
	                            			if (couponInFav.getId() == coupon.getId()) {
	                            				coupon.setBrandFav(couponInFav.isBrandFav());
	                            			}
	                            		}
	                            	}
	                            }
	
	                            // The adapter keeps this same instance and reads getCouponJson()
	                            // again on each rebuild, so replacing the json is enough for it to
	                            // see the new children.
	                            couponInstBean.setCouponJson(couponBrand);
	                            
	                            // When the favourite store holds a different object for this
	                            // coupon, it is swapped for the refreshed instance so both refer
	                            // to the same data.
	                            if (couponInstInFav != null && couponInstBean != couponInstInFav) {
		                            FavCouponManager.getInstance().replaceFavCouponInLocal(couponInstInFav, couponInstBean);
	                            }
	
	                            // View changes are posted through runOnUiThread so they run on the
	                            // main thread.
	                            runOnUiThread(new Runnable() {
	
	                                @Override
	                                public void run() {
	                                    // May add the header now that photos are known; the
	                                    // adapter's notifyDataSetChanged rebuilds and re-sorts its
	                                    // list before redrawing.
	                                    updateInfo();
	                                    adapter.notifyDataSetChanged();
	                                }
	                            });
	
	                            break;
	                    }
	
	                    // Reached for every status, so the loading indicator hidden by
	                    // showLoading() is always dismissed.
	                    dismissLoading();
	                }
	
	            });
            }
            // Opens the POI selector with COUPON_CAPTURE_POI_REQUEST as the request code.
            final View curActionView = findViewById(R.id.poi_list);
            curActionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityFlowUtil.startPoiSelector(BrandCouponActivity.this, true, CommonActivityRequestCode.COUPON_CAPTURE_POI_REQUEST);
                }
            });
        }
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    /**
     * Sets the title to the coupon highlight, or to the POI name when the highlight is null, and
     * builds the header image once from the first photo id. Nothing happens when the instance has
     * no POI.
     */
    private void updateInfo() {
        CouponBean couponBean = couponInstBean.getCouponJson();
        Coupon coupon = new Coupon(couponBean);
        Coupon.CommonCouponData couponData = coupon.getCouponData();
        
        PoiBean poi = couponInstBean.getPoiInfo();
        if (poi != null) {
            String title = couponData.getHighlight();
            if (title == null) {
                title = poi.getName();
            }
            ViewUtil.setScreenTitle(this, title);

            List<String> photoIds = couponData.getPhotoId();
            // The headerView null check adds the header at most once, even though updateInfo runs
            // again after each refresh.
            if (photoIds != null && photoIds.size() > 0 && headerView == null) {
                String photoId = photoIds.get(0);
                headerView = LayoutInflater.from(this).inflate(R.layout.brand_coupon_image, null);
                LazyLoadingImageView imageView = (LazyLoadingImageView) headerView.findViewById(R.id.brand_image);
                imageView.setImage(photoId);
                imageView.register();
                // ListView has long required headers to be added before an adapter is set, so an
                // existing adapter is detached and reattached around addHeaderView.
                if (adapter != null) {
                    couponListView.setAdapter(null);
                }
                couponListView.addHeaderView(headerView);
                if (adapter != null) {
                    couponListView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Persists CouponManager state, including any coupon json replaced by the refresh above.
        CouponManager.getInstance().store();
    }

    @Override
    protected PoiBean getCurrentPoi() {
        return getRecommandPoi();
    }

    /**
     * Returns null when no last location is known; otherwise CouponManager picks one of the
     * coupon's POIs for that latitude and longitude.
     */
    private PoiBean getRecommandPoi() {
        PoiBean curPoi = null;
        Location location = TTXLocationManager.getInstance().getLastLocation();
        if (location != null) {
            List<PoiBean> poiList = couponInstBean.getCouponJson().getPois();
            double nLatitude = location.getLatitude();
            double nLongitude = location.getLongitude();
            PoiBean recommendPoi = CouponManager.getPoiForCoupon(nLatitude, nLongitude, poiList);
            curPoi = recommendPoi;
        }
        return curPoi;
    }

    /**
     * Logs a coupon-detail event: the coupon id is taken from the json when present, otherwise
     * from the instance, and is logged only when positive.
     */
    private void log() {
        // track where the user came from for analytics
        try {
            CouponInstBean couponInstBean = this.couponInstBean;
            if (couponInstBean != null) {
                long couponId = couponInstBean.getCouponId();
                CouponBean couponBean = couponInstBean.getCouponJson();
                if (couponBean != null) {
                    couponId = couponBean.getId();
                }

                if (couponId > 0) {
                    String preActivity = getIntent().getStringExtra("extra.activity.previous");
                    String from = "OTHER";
                    // Constants are on the left of equals, so a missing extra (null) falls through
                    // to OTHER.
                    if (ActivityNames.SEARCH_POI_RESULT.equals(preActivity) || ActivityNames.QUICK_SEARCH.equals(preActivity)
                            || ActivityNames.BARCODE.equals(preActivity) || ActivityNames.SURROUNDING.equals(preActivity)
                            || ActivityNames.POI_SELECTOR.equals(preActivity)) {
                        from = "SEARCH";
                    } else if (ActivityNames.MY_COUPON.equals(preActivity)) {
                        from = "FAVORITE";
                    } else if (ActivityNames.MESSAGE.equals(preActivity)) {
                        from = "FEED";
                    }

                    ClientLogger.logTtxEvent("COUPON", "DETAIL", String.valueOf(couponId), from, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Runs on every finish, including the early one in onCreate when no coupon instance
        // exists.
        log();
        super.finish();
    }
}
