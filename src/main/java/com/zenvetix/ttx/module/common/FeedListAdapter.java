/*
 * Backs a list view of feed items read from a FeedListCache, optionally followed by one trailing
 * "load more" row. The constructor and each notifyDataSetChanged call re-read the cache's record
 * list and its has-more flag, so the count and rows follow the cache only after a notify. getView
 * uses one item layout for both kinds of row: the trailing row hides every content section and
 * shows the more view, while a feed row is filled by FeedViewRecordUiHelper. The feed id text on
 * each row records which feed a recycled view last showed.
 */
package com.zenvetix.ttx.module.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FeedViewRecordUiHelper;

import java.util.List;

public class FeedListAdapter extends BaseAdapter{
	CommonActivity activity;
	FeedListCache feedListCache;
	List<FeedViewRecord> feedViewRecordList;
	boolean hasMore;
	boolean hasMoreEnabled;
	boolean userIconClickable = true;
	
	public FeedListAdapter(CommonActivity activity, FeedListCache feedListCache, boolean hasMoreEnabled){
		this.activity = activity;
		this.feedListCache = feedListCache;
		this.hasMoreEnabled = hasMoreEnabled;
		update();
	}
	
	public void setUserIconClickable(boolean userIconClickable){
		this.userIconClickable = userIconClickable;
	}
	
	/**
	 * Snapshots the cache; the more row is shown only when the cache reports more feeds and the
	 * constructor enabled it.
	 */
	private void update(){
		feedViewRecordList = feedListCache.getFeedViewRecordList();
		hasMore = feedListCache.hasMoreFeeds() && hasMoreEnabled;
	}
	
	@Override
	public void notifyDataSetChanged(){
		update();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount(){
		// With 10 records and hasMore true this returns 11, and index 10 becomes the more row.
		int count = feedViewRecordList.size();
		if(hasMore){
			count ++;
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		// The trailing more row has no record, so its position yields null.
		if(position < feedViewRecordList.size()){
			return feedViewRecordList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){
			view = LayoutInflater.from(activity).inflate(R.layout.feed_list_item, null);
		}

		// This index exists only when hasMore added the extra row to the count.
		if(position == feedViewRecordList.size()){
			//extra load more button
			View infoViewUserProfile = view.findViewById(R.id.info_view_user_profile);
			infoViewUserProfile.setVisibility(View.GONE);
			View infoViewComment = view.findViewById(R.id.info_view_comment);
			infoViewComment.setVisibility(View.GONE);
			View infoViewPoi = view.findViewById(R.id.info_view_poi);
			infoViewPoi.setVisibility(View.GONE);
			View infoViewPoiPhoto = view.findViewById(R.id.coupon_photo_large_container);
			infoViewPoiPhoto.setVisibility(View.GONE);
			// Common coupon item
			View commonCouponItem =  view.findViewById(R.id.common_coupon_item);
			commonCouponItem.setVisibility(View.GONE);
			// feed item photo
			infoViewPoiPhoto = view.findViewById(R.id.info_view_content_container);
			infoViewPoiPhoto.setVisibility(View.GONE);
			View infoViewRecommend = view.findViewById(R.id.info_view_recommend);
			infoViewRecommend.setVisibility(View.GONE);
			View extraContainer = view.findViewById(R.id.info_view_extra);
			extraContainer.setVisibility(View.GONE);
			// like template
			View likePoiContainer = view.findViewById(R.id.like_poi_container);
			likePoiContainer.setVisibility(View.GONE);
			// simple html template
			View simpleHtmlContainer = view.findViewById(R.id.simple_html_message_container);
			simpleHtmlContainer.setVisibility(View.GONE);
			// more view
			View moreView = view.findViewById(R.id.info_view_more);
			moreView.setVisibility(View.VISIBLE);
			View moreProgressView = moreView.findViewById(R.id.more_progress);
			moreProgressView.setVisibility(View.GONE);
			// feed id
			TextView feedIdView = (TextView) view.findViewById(R.id.feed_id);
			// Clearing the id means a recycled view later bound to a feed never matches, so the
			// comparison below forces a full rebind.
			feedIdView.setText(null);
			// the last shadow
			View bottomShawdow = view.findViewById(R.id.info_view_bottom_shadow);
			bottomShawdow.setVisibility(View.VISIBLE);
		}else{
			final FeedViewRecord feedViewRecord = feedViewRecordList.get(position);
			boolean updatePhotoOnly = false;
			final TextView feedIdView = (TextView) view.findViewById(R.id.feed_id);
			final long feedId = feedViewRecord.getFeedRecord().getFeedRecordBean().getFeedId();
			final String newFeedId = String.valueOf(feedId);
			// If a recycled view already shows this feed, for example text "42" when binding feed
			// 42, the helper is told to refresh photos only and the click listener is left as it
			// was.
			updatePhotoOnly = feedIdView.getText().equals(newFeedId);
			if(!updatePhotoOnly){
				feedIdView.setText(newFeedId);
				// avatar icon onclick callback
				if(userIconClickable && ContextManager.getInstance().getSsoToken() != null){
					view.findViewById(R.id.info_view_user_profile_icon_container).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							if(ContextManager.getInstance().getSsoToken() != null){//login
								ActivityFlowUtil.startProfileFeed(activity, feedViewRecord.getFeed().getUserInfo().getUserInfoBean());
								return;
							}
							// not login
						}
					});
				}
			}
			// set feed detail
			try{
				// Any error while filling the row is printed and swallowed, so the view is still
				// returned to the list.
				FeedViewRecordUiHelper.constructFeedViewDetail(view, feedViewRecord, activity, updatePhotoOnly, this);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}

		return view;
	}
	
	public int getFeedViewRecordListCount(){
		// Unlike getCount, this tolerates a null list and excludes the more row.
		return feedViewRecordList==null ? 0 : feedViewRecordList.size();
	}

}
