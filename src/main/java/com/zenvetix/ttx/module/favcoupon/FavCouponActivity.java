/*
 * Shows a friend's liked coupons, fetched by the user id passed in the intent. The list's adapter
 * reads this activity's favCoupons back through getFavCoupons. The query callback stores that
 * result and then, on the UI thread, dismisses loading and calls update. update makes the adapter
 * re-filter and chooses between the list and the no-result view. onResume also calls update, and
 * every onPause calls FavCouponManager's batchDislike. Without a positive user id no query is
 * made, favCoupons stays null and the list stays empty.
 */
package com.zenvetix.ttx.module.favcoupon;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.favcoupon.view.FavCouponAdapter;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;

import java.util.List;

public class FavCouponActivity extends CommonActivity {

	ListView favCouponList;
	View noResultView;
	/**
	 * Null until a query succeeds with a non-null list; the adapter reads it through getFavCoupons
	 * on each refresh.
	 */
	List<CouponInstBean> favCoupons;
	
	@Override
	protected void onPause() {
		super.onPause();
		FavCouponManager.getInstance().batchDislike();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreate, so this first update sees favCoupons still null and only
		// changes visibility if no loading dialog is showing.
		update();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_coupon);
		ViewUtil.setScreenTitle(this, "");
		this.noResultView = findViewById(R.id.no_result_layout);
		this.favCouponList = (ListView)findViewById(R.id.list_fav_coupon);
		// Built while favCoupons is still null, so the adapter starts with an empty list.
		this.favCouponList.setAdapter(new FavCouponAdapter(this));
		this.favCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CouponInstBean couponBean = (CouponInstBean) parent.getItemAtPosition(position);
				ActivityFlowUtil.startCouponDetail(FavCouponActivity.this, couponBean);
			}
		});
		
		FavCouponManager.IFavCouponCallback callback = new FavCouponManager.IFavCouponCallback() {
			
			@Override
			public void success(List<CouponInstBean> couponList) {
				// A null result keeps the previous list, but the screen is still refreshed below.
				if(couponList != null) {
					favCoupons = couponList;
				}
				// Android allows view changes only on the UI thread, and the callback thread is
				// not known here, so the refresh is posted there.
				FavCouponActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissLoading();
						update();
					}
				});
			}
			
			@Override
			public void fail() {
				FavCouponActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissLoading();
						ViewUtil.showNetworkErrorMessage(FavCouponActivity.this);
					}});
			}
		};
		
		// A missing extra yields 0, which fails the check below and skips both the loading
		// indicator and the query.
		long userId = getIntent().getLongExtra("query_fav_coupon_by_userId", 0l);
		if(userId > 0) {
			showLoading();
			FavCouponManager.getInstance().queryFriendFavCoupons(userId, callback);
		} 
	}
	
    private void update() {
        if(this.favCouponList != null) {
            ListAdapter listAdapter = favCouponList.getAdapter();
            if(listAdapter instanceof BaseAdapter) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
            
            // Same as loadingDialog == null || !loadingDialog.isShowing(): while the inherited
            // loading dialog is up, an empty list does not switch to the no-result view.
            if((loadingDialog != null && !loadingDialog.isShowing()) || (loadingDialog == null)) {
                // Assumes the ListView always has an adapter, which onCreate sets before any call
                // can reach here.
                if (listAdapter.getCount() == 0) {
                    this.favCouponList.setVisibility(View.GONE); 
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    this.favCouponList.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }
            }

            this.favCouponList.invalidateViews();
        }
    }

    public List<CouponInstBean> getFavCoupons() {
        return favCoupons;
    }
}
