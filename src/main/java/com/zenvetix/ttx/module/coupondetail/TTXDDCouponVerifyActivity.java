/*
 * Shows a verification screen with the POI name, the coupon title and an image loaded by name from
 * local storage, all taken from intent extras.
 */
package com.zenvetix.ttx.module.coupondetail;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.ViewUtil;

public class TTXDDCouponVerifyActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_dd_verify_layout);
		ViewUtil.setScreenTitle(this, R.string.coupon_dd_verify_title);
		// Each extra is shown as received, and a missing extra arrives as null.
		String poiName = getIntent().getStringExtra("extra.common.poiname");
		String couponTitle = getIntent().getStringExtra("extra.common.coupon.title");
		String imgName = getIntent().getStringExtra("extra.common.image.name");
		TextView poiNameView = (TextView) findViewById(R.id.poi_name);
		poiNameView.setText(poiName);
		TextView couponView = (TextView) findViewById(R.id.coupon_title);
		couponView.setText(couponTitle);
		ImageView image = (ImageView) findViewById(R.id.barcode_image);
		// The image is read through LocalImageFileHelper using the image name passed in the
		// intent.
		image.setImageBitmap(LocalImageFileHelper.loadBitmap(this, imgName));
	}

}
