/*
 * Shows every photo of a point of interest as a grid of square thumbnails sized for three per row.
 * It reads the feed list and count from the GalleryManager singleton and the POI from a JSON
 * intent extra, then flattens the feeds into one list of photo strings. A tap records the position
 * in GalleryManager and opens the full image gallery there. GalleryManager must already be filled
 * when this activity starts.
 */
package com.zenvetix.ttx.module.poi.gallery;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryManager;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;

public class GridImageActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_detail_image_grid);

		// The title uses the count held in GalleryManager, which may differ from the number of
		// grid cells built from photos below.
		int imageCount = GalleryManager.getInstance().getCount();
		String costPattern = getResources().getString(
				R.string.poi_detail_grid_title);
		ViewUtil.setScreenTitle(this, StringUtil.processPattern(costPattern,
				String.valueOf(imageCount)));

		final String poiJson = getIntent().getStringExtra(
				"extra.detail.poi.bean");
		final Poi poi = JsonSerializer.getInstance().fromJsonString(poiJson,
				Poi.class);
		// poi is dereferenced without a null check, so the intent must carry a parseable POI under
		// this key.
		checkRecordMenuEnable(poi.getPoiBean());
		
		Display display = getWindowManager().getDefaultDisplay();
		int margin = getResources().getDimensionPixelSize(
				R.dimen.poi_image_grid_margin);
		// Three cells span the screen width minus both side margins; e.g. 720 px wide with 10 px
		// margins gives (720 - 20) / 3 = 233 px per cell, rounded down by integer division.
		final int imageWidth = (display.getWidth() - margin * 2) / 3;
		final int padding = getResources().getDimensionPixelSize(
				R.dimen.poi_image_grid_padding);

		List<Feed> feedList = GalleryManager.getInstance().getFeedList();
		final List<String> photoList = new ArrayList<String>();
		int count = feedList.size();
		// A feed with a photos list adds all of them, otherwise its single photo if non-empty, and
		// a feed with neither adds nothing, so grid positions index photoList rather than
		// feedList.
		for (int i = 0; i < count; i++) {
			FeedBean feedBean = feedList.get(i).getFeedBean();
			if (feedBean.getPhotos() != null && feedBean.getPhotos().size() > 0) {
				for (String photo : feedBean.getPhotos()) {
					photoList.add(photo);
				}
			} else if (feedBean.getPhoto() != null
					&& feedBean.getPhoto().length() > 0) {
				photoList.add(feedBean.getPhoto());
			}
		}

		GridView gridview = (GridView) findViewById(R.id.image_grid_view);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ClientLogger.logEvent("EVENT_POI_IMAGE_LARGE",
						GridImageActivity.this, "poi_id",
						String.valueOf(poi.getPoiBean().getId()));
				// The position indexes photoList; it is stored in the shared manager and also
				// passed to the gallery launcher.
				GalleryManager.getInstance().setSelectedIndex(position);
				ActivityFlowUtil.startImageGallery(GridImageActivity.this, 0, photoList, position, true);
			}
		});
		gridview.setAdapter(new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				LazyLoadingImageView imageView;
				if (convertView == null) {
					imageView = new LazyLoadingImageView(GridImageActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							imageWidth, imageWidth));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setPadding(padding, padding, padding, padding);
				} else {
					imageView = (LazyLoadingImageView) convertView;
				}
				// Resetting to the placeholder first keeps a recycled cell from showing its
				// previous photo until the new one loads.
				imageView.setImageResource(R.drawable.loading_picture);
				imageView.setImage(LazyLoadingImageView.TYPE_POI_SMALL,
						photoList.get(position));
				imageView.register();
				return imageView;
			}

			public final int getCount() {
				return photoList.size();
			}

			// Ids and items are not used; clicks are resolved by position alone.
			public final long getItemId(int position) {
				return 0;
			}

			public final Object getItem(int position) {
				return null;
			}
		});
	}

}
