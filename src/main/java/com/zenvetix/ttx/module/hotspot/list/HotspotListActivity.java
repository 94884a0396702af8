/*
 * Shows a grid of hotspots for one city and opens a hotspot's detail on tap. The city code comes
 * from the "cityCode" extra, else the geo address city, else CityManager's city code; with none
 * the screen shows a toast and closes. HotspotManager loads the beans; on success the list and a
 * city-label flag go to HotspotListAdapter. On tap, the loaded cover image is copied and stored
 * under its URL before the detail starts. onDestroy clears the manager's shared state.
 */
package com.zenvetix.ttx.module.hotspot.list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.module.common.HotspotManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;

import java.util.List;

public class HotspotListActivity extends CommonActivity {

	HotspotListAdapter hotspotListAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before refreshHotspotGrid, which only looks elsewhere when this is null.
		cityCode = this.getIntent().getStringExtra("cityCode");
		this.setContentView(R.layout.hotspot_list);
		ViewUtil.setScreenTitle(this, R.string.hotspot_title);
		GridView gridView = (GridView) this.findViewById(R.id.hotspotGrid);
		hotspotListAdapter = new HotspotListAdapter(
				this);
		gridView.setAdapter(hotspotListAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The same manager list is handed to the adapter, so grid positions index it
				// directly.
				List<HotspotBean> hotspotBeans = HotspotManager.getInstance().getHotspotBeans();
				if(hotspotBeans!=null && position<hotspotBeans.size()){
					HotspotBean hotspotBean = hotspotBeans.get(position);
					//store picture
					Bitmap coverPhotoGot = null;
					String coverPhotoURL = hotspotBean==null?
							null:hotspotBean.getCoverPhoto();
					if(coverPhotoURL!=null && coverPhotoURL.trim().length()>0){
						LazyLoadingImageView imageView = 
							(LazyLoadingImageView)view.findViewById(R.id.hotspot_list_cover_photo);
						// Only a successfully loaded image is copied; otherwise store is called
						// with a null bitmap.
						if(imageView.isImageGot() && 
								imageView.isImageGotSuccess()){
							// The cache bitmap is copied before caching is turned off, since
							// turning it off discards the cache.
							imageView.setDrawingCacheEnabled(true);
							coverPhotoGot = Bitmap.createBitmap(imageView.getDrawingCache());
							imageView.setDrawingCacheEnabled(false);
						}
						LocalImageFileHelper.store(HotspotListActivity.this, 
								coverPhotoURL, coverPhotoGot);
					}
					ActivityFlowUtil.startHotspotDetail(HotspotListActivity.this, hotspotBean);
				}
			}
			
		});
		
		refreshHotspotGrid();
	}
	
	String cityCode = null;
	private void refreshHotspotGrid(){
		//get cityCode
		if(cityCode==null){
			CityInfo info = CityManager.getInstance().getGeoAddress();
			if(info!=null){
				cityCode = info.getCity();
			}
		}
		if(cityCode==null){
			cityCode = CityManager.getInstance().getCityCode();
		}
		
		if(cityCode==null){
			ViewUtil.showToastMessage(HotspotListActivity.this, R.string.no_gps_error);
			HotspotListActivity.this.finish();
			return;
		}
		HotspotManager.getInstance().loadHotspotBeans(this, cityCode,new HotspotManager.IHotspotCallback(){

			@Override
			public void success(int resultCount) {
				final List<HotspotBean> hotspotBeans = HotspotManager.getInstance().getHotspotBeans();
				if(hotspotBeans!=null && hotspotBeans.size() > 0){
					HotspotListActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							//reset gridview
							boolean isShowCityMask = false;
							// One hotspot whose city is null or differs from cityCode turns city
							// labels on for every item; e.g. two local hotspots and one from
							// another city give true.
							for(HotspotBean hotspotBean:hotspotBeans){
								if(hotspotBean.getCity()==null || (!hotspotBean.getCity().equals(cityCode))){
									isShowCityMask = true;
									break;
								}
							}
							hotspotListAdapter.setShowCityMask(isShowCityMask);
							hotspotListAdapter.setHotspotBeans(hotspotBeans);
							hotspotListAdapter.notifyDataSetChanged();
						}
					});
				}else{
					ViewUtil.showToastMessage(HotspotListActivity.this, R.string.no_hotspot_list);
				}
			}
			
			@Override
			public void fail() {
				ViewUtil.showNetworkErrorMessage(HotspotListActivity.this);
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager's hotspot list is shared, so it is cleared when this screen is destroyed.
		HotspotManager.getInstance().clear();
	}
}
