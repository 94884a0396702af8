/*
 * Shows the points of one hotspot as swipeable pages. The hotspot is either loaded by the "id"
 * extra through HotspotManager or, when "needRequest" is false, taken from the manager's current
 * bean. Once hotspotBean is set, reloadData updates the title and the slide indicator and tells
 * the pager adapter to rebuild; the adapter fills each page from hotspotBean's poi list.
 * onClickItem bumps a point's hit count, opens its detail and keeps its bean and fav-count view,
 * so that onResume can redraw that count when the user returns. While the user scrolls, pages
 * shrink and fade toward END_SCALE and END_ALPHA.
 */
package com.zenvetix.ttx.module.hotspot.detail;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.HotspotManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotPoiBean;
import com.fenvovel.ttx.log.ClientLogger;

public class HotspotDetailActivity extends CommonActivity {

	/**
	 * Scale a page reaches when fully scrolled away: (1 - offset) * (1 - 0.82) + 0.82 gives 1.0 at
	 * offset 0, 0.82 at offset 1 and 0.91 at offset 0.5.
	 */
	private static final float END_SCALE = 0.82f;
	/**
	 * With 0 the alpha formula reduces to 1 - offset, so a half-scrolled left page is drawn at 0.5
	 * opacity.
	 */
	private static final float END_ALPHA = 0.0f;
	String hotspotTitle;
	long hotspotId;
	HotspotPagerAdapter pagerAdapter;
	/**
	 * Set together with currentPoiBean by onClickItem and cleared in onResume, so each click
	 * causes at most one redraw.
	 */
	TextView currentFavCountView;
	HotspotPoiBean currentPoiBean;
	HotspotBean hotspotBean;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both are set only after onClickItem ran, so a plain resume does nothing; the text takes
		// the bean's fav count as it is when the user comes back.
		if(currentFavCountView!=null && currentPoiBean!=null){
			currentFavCountView.setText(this.getString(R.string.hotspot_detail_fav)+currentPoiBean.getFavCount());
			currentFavCountView = null;
			currentPoiBean = null;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkProfileNickname();
		
		setContentView(R.layout.hotspot_detail);

		pagerAdapter = new HotspotPagerAdapter();
		final ViewPager viewPager = (ViewPager) this
				.findViewById(R.id.hotspot_pager);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// setScaleX, setScaleY and setAlpha exist only from API 11, so older devices
				// scroll without the effect.
				if (Build.VERSION.SDK_INT >= 11) {
					float scaleFactor = positionOffset;
					int leftPos = position;
					int rightPos = position + 1;

					// Finds pages by child index equal to page position; the adapter adds each
					// page view to the pager once, on its first instantiation. Child 0 of the page
					// is the part that is scaled.
					RelativeLayout leftView = (RelativeLayout) ((RelativeLayout) viewPager
							.getChildAt(leftPos)).getChildAt(0);
					leftView.setScaleX((1.f - scaleFactor)
							* (1 - END_SCALE) + END_SCALE);
					leftView.setScaleY((1.f - scaleFactor)
							* (1 - END_SCALE) + END_SCALE);
					leftView.setAlpha((1.f - scaleFactor)
							* (1 - END_ALPHA) + END_ALPHA);

					// An offset of 0 pixels means no right page is entering; the count check keeps
					// rightPos from passing the last page.
					if (positionOffsetPixels > 0) {
						if (rightPos < pagerAdapter.getCount()) {
							RelativeLayout rightView = (RelativeLayout) ((RelativeLayout) viewPager
									.getChildAt(rightPos)).getChildAt(0);
							rightView.setScaleX(scaleFactor * (1 - END_SCALE)
									+ END_SCALE);
							rightView.setScaleY(scaleFactor * (1 - END_SCALE)
									+ END_SCALE);
							rightView.setAlpha(scaleFactor * (1 - END_ALPHA)
									+ END_ALPHA);
						}
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				ViewUtil.showSlideIndicator(HotspotDetailActivity.this, position,
						R.drawable.introduce_unfocused_bg, R.drawable.introduce_focused_bg);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Defaults to true, so callers that pass no flag get the network load.
		boolean needRequest = this.getIntent().getBooleanExtra("needRequest", true);
		if(needRequest){
			hotspotTitle = getIntent().getStringExtra("title");
			hotspotId = getIntent().getLongExtra("id", 0L);
			// 0 is the default for a missing "id"; the activity closes before the share button is
			// wired.
			if(hotspotId==0L){
				this.finish();
				return;
			}
			// This title only shows while loading; reloadData replaces it with the bean's own
			// title.
			if(hotspotTitle!=null){
				ViewUtil.setScreenTitle(this, hotspotTitle);
			}else{
				ViewUtil.setScreenTitle(this, R.string.hotspot_detail_title);
			}
			this.showLoading();
			HotspotManager.getInstance().loadHotspotBean(hotspotId, new HotspotManager.IHotspotCallback() {
	
				@Override
				public void success(int resultCount) {
					HotspotDetailActivity.this.dismissLoading();
					// A success with no results is shown the same way as a failure.
					if(resultCount<1){
						ViewUtil.showNetworkErrorMessage(HotspotDetailActivity.this);
					}else{
						// hotspotBean and the views are touched on the UI thread, since the
						// callback's thread is not fixed here.
						HotspotDetailActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								hotspotBean = HotspotManager.getInstance().getCurrentHotspotBean();
								
								reloadData();
							}
						});
					}
				}
	
				@Override
				public void fail() {
					HotspotDetailActivity.this.dismissLoading();
					ViewUtil.showNetworkErrorMessage(HotspotDetailActivity.this);
				}
				
			});
		}else{
			hotspotBean = HotspotManager.getInstance().getCurrentHotspotBean();
			reloadData();
		}
		
		View shareBtn = this.findViewById(R.id.common_share);
		shareBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicks before the hotspot has loaded do nothing.
				if(hotspotBean!=null){
					ClientLogger.logEvent("EVENT_HOTSPOT_DETAIL_OPERATE",
							HotspotDetailActivity.this, "hotspot_detail_operate", 
							"share_button_click", 
							"hotspot_id", String.valueOf(hotspotBean.getId()));
					
					TTXShareFlowUtil.startShareHotspotFlow(HotspotDetailActivity.this, hotspotBean);
				}
			}
			
		});
	}

	/**
	 * With a null bean nothing changes. Example: 3 points show 3 indicator dots with the first
	 * focused; 0 or 1 point hides the indicator.
	 */
	private void reloadData() {
		if(hotspotBean!=null){
			//reset hotspot title
			ViewUtil.setScreenTitle(this, hotspotBean.getTitle());
			int slide_count = 0;
			if(hotspotBean.getPois()!=null){
				slide_count = hotspotBean.getPois().size();
			}
			//show slideIndicator
			if(slide_count>1){
				this.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
				ViewUtil.initSlideIndicator(this, slide_count);
				ViewUtil.showSlideIndicator(this, 0, R.drawable.introduce_unfocused_bg, R.drawable.introduce_focused_bg);
			}else{
				this.findViewById(R.id.indicator).setVisibility(View.GONE);
			}
			// getCount reads hotspotBean directly, so this call is what makes the pager see the
			// new page count.
			this.pagerAdapter.notifyDataSetChanged();
		}
	}

	public void onClickItem(View view) {
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.hotspot_pager);
		int position = viewPager.getCurrentItem();
		// Guards against a pager position past the point list.
		if (hotspotBean!=null && hotspotBean.getPois()!=null && 
				position < hotspotBean.getPois().size()) {
			currentPoiBean=hotspotBean.getPois().get(position);
			//改变访问数
			currentPoiBean.setHitCount(currentPoiBean.getHitCount()+1);
			// With a null view only the bean's count changes and no fav view is kept, so onResume
			// skips the redraw.
			if(view!=null){
				TextView viewCountView = (TextView)view.findViewById(R.id.hotspot_detail_view_count);
				viewCountView.setText(this.getString(R.string.hotspot_detail_view)+currentPoiBean.getHitCount());
				currentFavCountView = (TextView)view.findViewById(R.id.hotspot_detail_fav_count);
			}
			
			ClientLogger.logEvent("EVENT_HOTSPOT_DETAIL_OPERATE",
					HotspotDetailActivity.this, "hotspot_detail_operate", 
					"poi_click");
			ActivityFlowUtil.startPoiDetail(this, 0L, currentPoiBean.getId());
		}
	}

	private class HotspotPagerAdapter extends PagerAdapter {

		/**
		 * One view per position, kept for the adapter's lifetime; destroyItem never removes
		 * entries, so a page view is inflated and added to the pager only once.
		 */
		private SparseArray<View> viewMap = new SparseArray<View>();

		public HotspotPagerAdapter() {
		}

		public int getCount() {
			return hotspotBean!=null && hotspotBean.getPois()!=null?hotspotBean
					.getPois().size():0;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Cached views are returned without being added again, but are refilled each time.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewMap.get(position);
			if (view == null) {
				view = LayoutInflater.from(HotspotDetailActivity.this)
						.inflate(R.layout.hotspot_detail_item, null);
				viewMap.put(position, view);
				ViewPager pager = (ViewPager) container;
				pager.addView(view);
			}

			reloadItemView(view, position);

			return view;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			recycleItemView((View) object);
		}

		void reloadItemView(View view, int position) {
			//INIT DATA
			//background
			LazyLoadingImageView coverPhotoGot = (LazyLoadingImageView)view.findViewById(R.id.hotspot_detail_cover_photo);
			// Every field is blanked first so that a position outside the point list leaves an
			// empty page.
			coverPhotoGot.setImageDrawable(null);
			TextView poiTitle = (TextView)view.findViewById(R.id.hotspot_detail_title);
			poiTitle.setText("");
			TextView poiDes = (TextView)view.findViewById(R.id.hotspot_detail_content);
			poiDes.setText("");
			TextView favCount = (TextView)view.findViewById(R.id.hotspot_detail_fav_count);
			favCount.setText("");
			TextView viewCount = (TextView)view.findViewById(R.id.hotspot_detail_view_count);
			viewCount.setText("");
			//setting DATA
			if(hotspotBean==null || hotspotBean.getPois()==null ||
					position>=hotspotBean.getPois().size()){
				return;
			}

			HotspotPoiBean poiBean = hotspotBean.getPois().get(position);
			coverPhotoGot.setImage(poiBean.getPhoto());
			coverPhotoGot.register();
			poiTitle.setText(poiBean.getName());
			poiDes.setText(poiBean.getDescription());
			favCount.setText(HotspotDetailActivity.this.getString(R.string.hotspot_detail_fav)+poiBean.getFavCount());
			viewCount.setText(HotspotDetailActivity.this.getString(R.string.hotspot_detail_view)+poiBean.getHitCount());
		}

		/**
		 * Only the cover drawable is dropped; the view stays cached and attached for reuse.
		 */
		void recycleItemView(View view) {
			LazyLoadingImageView coverPhotoGot = (LazyLoadingImageView) view.findViewById(R.id.hotspot_detail_cover_photo);
			coverPhotoGot.setImageDrawable(null);
		}
	}
}
