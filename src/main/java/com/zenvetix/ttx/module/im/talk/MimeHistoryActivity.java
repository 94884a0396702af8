package com.zenvetix.ttx.module.im.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonIntentAction;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an attachment for a chat (action com.fenvovel.ttx.action.im.mimehistory) from the recently
 * browsed coupons; the tapped one goes back as a Coupon under result.im.mimehistory.data. Browsed
 * places are not offered: a Poi is not Parcelable, so it cannot go back that way.
 */
public class MimeHistoryActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_browse_coupon_list);
        ViewUtil.setScreenTitle(this, R.string.recent_browse_title_text);
        final List<CouponInstBean> coupons = new ArrayList<CouponInstBean>(
                RecentBrowseManager.getInstance().getCouponBrowsedList());
        List<String> titles = new ArrayList<String>();
        for (CouponInstBean coupon : coupons) {
            titles.add(coupon.getCouponJson().getTitle());
        }
        ListView list = (ListView) findViewById(R.id.list_coupon);
        list.setEmptyView(findViewById(R.id.no_result_textview));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(CommonIntentAction.RESULT_MIME_HISTORY_DATA,
                        new Coupon(coupons.get(position).getCouponJson()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
