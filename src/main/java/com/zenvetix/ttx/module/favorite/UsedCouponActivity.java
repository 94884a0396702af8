/*
 * Lists the coupons CouponManager reports as used. It reuses the favorite FavCouponAdapter with
 * the flags false and true and makes no network query. The list is prepared with
 * prepareNearbyPoiForCoupon before being handed to the adapter. The choice between the list and
 * the no-result hint is made once, from onCreate.
 */
package com.zenvetix.ttx.module.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.favorite.view.FavCouponAdapter;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;

public class UsedCouponActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.used_coupon);
        ViewUtil.setScreenTitle(this,R.string.coupon_used);
        //init view
        ListView usedCouponList = (ListView) findViewById(R.id.list_used_coupon);
        View noUsedCoupon = findViewById(R.id.no_result_layout);
        // Runs on the used-coupon list before the adapter below is built from it.
        CouponManager.prepareNearbyPoiForCoupon(CouponManager.getInstance()
                .getUsedCouponList());
        // The adapter gets the list as CouponManager returns it at this moment.
        usedCouponList.setAdapter(new FavCouponAdapter(this,
                CouponManager.getInstance().getUsedCouponList(), false, true));
        usedCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouponInstBean couponInstBean = (CouponInstBean) parent.getItemAtPosition(position);
                ActivityFlowUtil.startCouponDetail(UsedCouponActivity.this, couponInstBean);
            }
        });

        updateView(usedCouponList,noUsedCoupon);
    }

    /**
     * In this class only onCreate calls this, so coming back to the screen does not revisit the
     * list-or-hint choice.
     */
    private void updateView(final ListView listView, final View noResultView) {
        // update the adapter
        if(listView != null) {
            // Posted through runOnUiThread; when called from onCreate on the UI thread it runs at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing adapter or an empty one shows the sad-face hint and hides the
                    // list.
                    if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        listView.invalidateViews();
                        ViewUtil.hideNoResultHint(noResultView);
                    } else {
                        ViewUtil.showNoResultHint(noResultView, getResources().getString(R.string.mycoupon_used_no_result), R.drawable.no_result_sad);
                        listView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
