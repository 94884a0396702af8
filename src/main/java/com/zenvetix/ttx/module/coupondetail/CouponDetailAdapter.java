/*
 * Pages through a list of coupon ids in a ViewPager, building one detail cell per page and caching
 * it by position. It also listens for page changes, preparing the selected cell's bottom menu and
 * showing or hiding the previous and next arrows to match the position. The page count is fixed by
 * the id array given to the constructor.
 */
package com.zenvetix.ttx.module.coupondetail;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

public class CouponDetailAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

	private CommonActivity activity;

	/**
	 * Cells are kept after their view is removed, so going back to a page reuses the same cell
	 * instead of rebuilding it.
	 */
	private SparseArray<TTXCouponDetailCell> viewMap = new SparseArray<TTXCouponDetailCell>();

	private PoiBean poiBean;

	private boolean isFromBarcode = false;
	
	private String[] couponIdsArray = null;
	private int count = 0;

	public CouponDetailAdapter(CommonActivity activity, String[] ids, PoiBean poiBean, boolean isFromBarcode) {
		super();
		this.activity = activity;
		this.couponIdsArray = ids;
		this.count = ids.length;
		this.poiBean = poiBean;
		this.isFromBarcode = isFromBarcode;
	}

	/**
	 * Does nothing when there is at most one page, leaving the arrows as the layout set them. With
	 * 3 pages, position 0 shows only next, position 2 shows only prev and position 1 shows both.
	 */
	public void updateNextPrevArrow(int position) {
		if (count > 1) {
			View prevView = activity.findViewById(R.id.coupon_prev_arrow);
			View nextView = activity.findViewById(R.id.coupon_next_arrow);
			if (position == 0) {
				prevView.setVisibility(View.GONE);
				nextView.setVisibility(View.VISIBLE);
			} else if (position == count - 1) {
				prevView.setVisibility(View.VISIBLE);
				nextView.setVisibility(View.GONE);
			} else if (position > 0 && position < count - 1) {
				prevView.setVisibility(View.VISIBLE);
				nextView.setVisibility(View.VISIBLE);
			} else {
				prevView.setVisibility(View.GONE);
				nextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(viewMap.get(position).getCellViewContainer());
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Builds a cell only when none is cached for this position; the POI id becomes 0 when no
		// POI bean has been set.
		View cellViewcontainer = viewMap.get(position) == null ? null :viewMap.get(position).getCellViewContainer();
		if (cellViewcontainer == null) {
			long poiId = poiBean == null ? 0L : poiBean.getId();
			TTXCouponDetailCell cell = new TTXCouponDetailCell(activity, couponIdsArray[position], poiId, isFromBarcode);
			cell.prepareDetailCell();
			cell.setupCouponCount(count, position);
			cellViewcontainer = cell.getCellViewContainer();
			viewMap.put(position, cell);
		}
		((ViewPager) container).addView(cellViewcontainer);
		
		// The returned object is the page view itself, which is why isViewFromObject can compare
		// by identity.
		return cellViewcontainer;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Affects only cells built after this call; cached cells keep the POI id they were created
	 * with.
	 */
	public void setPoiBean(PoiBean poiBean) {
		this.poiBean = poiBean;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Assumes the cell for the selected position is already in the cache.
		viewMap.get(position).setupBottomMenu();
		updateNextPrevArrow(position);
	}
	
}
