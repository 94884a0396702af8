/*
 * Runs the place-detail screen as a PureMVC mediator: it reacts to three notifications, reads the
 * place, coupons, comments, feeds and hotspots from a proxy taken from the facade, and fills the
 * matching views. SHOW_SEARCH_DETAIL sets the content view and caches the proxy, so it has to be
 * handled before the other two notifications, which both read that field. Rendering goes through
 * initDetailMain, which wires the bottom buttons and then fills the header and the info sections
 * in a fixed order. User actions are logged through ClientLogger and then either start an activity
 * flow or send a further command notification such as rating, map, phone call or favorite. The
 * like count is adjusted on the UI thread and capped at MAX_LIKE_COUNT.
 */
package com.zenvetix.ttx.module.poi.detail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.common.FavPoiManager;
import com.zenvetix.ttx.module.poi.detail.model.PoiDetailProxy;
import com.zenvetix.ttx.module.poi.gallery.model.GalleryManager;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.ui.ExpandableTextView;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.Feed;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.FeedBean;
import com.fenvovel.ttx.data.protocol.beans.HotspotBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * Every render step and click listener reads its data through the proxy field, and view lookups go
 * through the hosting activity.
 */
public class PoiDetailMediator extends CommonMediator{

	static final int BOTTOM_MENU_INDEX_SEARCH = 0;
	static final int BOTTOM_MENU_INDEX_RATE = 1;
	static final int BOTTOM_MENU_INDEX_SHARE = 2;
	static final int BOTTOM_MENU_INDEX_LIKE = 3;
	/**
	 * Upper bound for the like count after an update; a larger result is clamped to 99999999.
	 */
	static final int MAX_LIKE_COUNT = 99999999;

	static final int TAB_INDEX_INFO = 0;
	static final int TAB_INDEX_RECORD = 1;
	static final int TAB_INDEX_SURROUNDING = 2;
	static final int MAX_RATING_OPTIONS = 3;

    /**
     * How many of the newest comments are shown inline; the moment section only looks at comment
     * indexes 0 to 2.
     */
    public static final int MAX_COMMENT_FEED_SHOWN = 3;

	/**
	 * Assigned only when SHOW_SEARCH_DETAIL is handled; every later handler and listener reads
	 * through it without a null check.
	 */
	private PoiDetailProxy proxy;

	public PoiDetailMediator(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public String[] listNotificationInterestsDelegate() {
		// Only these three names are dispatched in handleNotificationDelegate below.
		return new String[] { 
				"SHOW_SEARCH_DETAIL_MAIN", 
				"SHOW_SEARCH_DETAIL",
				"UPDATE_DETAIL_LIKE_COUNT"
				};
	}
	
	@Override
	public void handleNotificationDelegate(final INotification notification) {

		// Logs the push-click event when the screen was started with this intent action; the check
		// runs before the dispatch by notification name.
		String action = activity.getIntent().getAction();
		if("com.fenvovel.ttx.action.view.poidetail".equals(action))
		{
			//拉取推送的统计
			ClientLogger.logEvent("EVENT_COUPON_USED_PUSH_CLICK", activity);
		}
		
		String notificationName = notification.getName();
		if ("SHOW_SEARCH_DETAIL".equals(notificationName)) 
		{
			// The proxy is looked up only here; later notifications reuse this cached reference.
			proxy = (PoiDetailProxy) getFacade().retrieveProxy("PoiDetailProxy");

			activity.checkProfileNickname();
			
			// The layout is set before any findViewById below and before initDetailMain, which
			// looks up views in this layout.
			activity.setContentView(R.layout.poi_detail);
			findViewById(R.id.common_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			// With the place already loaded the page renders at once; otherwise the loading
			// indicator stays until SHOW_SEARCH_DETAIL_MAIN dismisses it.
			if( proxy.getPoi() != null)
			{
				initDetailMain();
			}
			else
			{
				activity.showLoading();
			}
			
		} 
		else if ("SHOW_SEARCH_DETAIL_MAIN".equals(notificationName)) 
		{
			// View changes are posted to the UI thread, because Android allows them only there.
			postOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					// Re-renders the page, hides the loading indicator and adds the place to the
					// recent-browse list; getPoi() is dereferenced here, so the place must be
					// loaded by now.
					refreshPoiDetail(activity);
					activity.dismissLoading();
					checkRecordFlow();
					RecentBrowseManager.getInstance().addPoi(proxy.getPoi().getPoiBean());
				}
			});
		}
		else if ("UPDATE_DETAIL_LIKE_COUNT".equals(notificationName)) {
			
			postOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					// The body is a Boolean: true means the place was just liked, false means
					// unliked; a null body would fail on unboxing.
					boolean isLiked = (Boolean) notification.getBody();
					PoiBean poi = proxy.getPoi().getPoiBean();
					// Example: a count of 5 with a like becomes 6 and the toast shows 6 in its
					// pattern; a count of 99999999 with a like stays 99999999 after the clamp.
					long count = poi.getLikeCount();
					if(isLiked)
					{
						count ++;
					}
					else
					{
						count --;
					}
					
					if(count > MAX_LIKE_COUNT)
					{
						count = MAX_LIKE_COUNT;
					}
					// Writes the new count back to the bean so later renders read it.
					poi.setLikeCount( count );
					
					if(isLiked)
					{
						((ImageView)activity.findViewById(R.id.fav_image)).setImageResource(R.drawable.bottom_menu_icon_fav_on);
						// The count is filled into the pattern resource through
						// StringUtil.processPattern before the image toast is shown.
						String favPattern = activity.getString(R.string.poi_detail_add_like_count);
						String favText = StringUtil.processPattern(favPattern, String.valueOf(count));
						ViewUtil.showToastMsgWithImageText(activity, R.string.poi_detail_add_like_success, R.drawable.toast_star, favText );
					}
					else
					{
						((ImageView)activity.findViewById(R.id.fav_image)).setImageResource(R.drawable.bottom_menu_icon_fav);
					}
					
				}
			});
		}
	}

	/**
	 * Rebuilds the page by running initDetailMain; the activity argument is not used.
	 */
	private void refreshPoiDetail(final CommonMvcActivity activity) {
		initDetailMain();
	}

	private void checkRecordFlow() {
		if(proxy.isRecordFlow())
		{
		}
	}

	/**
	 * Chooses the filled or empty favorite icon; a null bean gives the empty icon, otherwise
	 * FavPoiManager's liked state decides.
	 */
	private void setupLiked(PoiBean poi) {
		boolean isLiked = false;
		if(poi != null)
		{
			isLiked = FavPoiManager.getInstance().isLike(poi);
			if(poi.getLikeCount() > MAX_LIKE_COUNT)
			{
			}
		}
		
		ImageView likeIcon = ((ImageView)findViewById(R.id.fav_image));
		if(isLiked )
		{
			likeIcon.setImageResource(R.drawable.bottom_menu_icon_fav_on);
		}
		else
		{
			likeIcon.setImageResource(R.drawable.bottom_menu_icon_fav);
		}
	}

	@SuppressWarnings("deprecation")
	private void initDetailMain() {

		// A missing place passes null, which shows the empty favorite icon.
		if(proxy.getPoi() != null)
		{
			setupLiked(proxy.getPoi().getPoiBean());
		}
		else
		{
			setupLiked(null);
		}

		//prepare click listeners
		findViewById(R.id.moment_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the moment editor only when both the place and its bean exist; otherwise
				// the tap does nothing.
				if ( proxy.getPoi() != null && proxy.getPoi().getPoiBean()!=null) 
				{
					ClientLogger.logEvent("EVENT_POI_DETAIL_SAY_SAY", activity, "poi_id", String.valueOf(proxy.getPoi().getPoiBean().getId()));
					ActivityFlowUtil.startMomentEdit(activity, proxy.getPoi());
				}
			}
		});

		View shareView = findViewById(R.id.share_button);
		shareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (proxy.getPoi() != null) 
				{
					ClientLogger.logEvent("EVENT_POI_DETAIL_OPERATE", activity
							, "poi_detail_operate", "share_button_click"
							, "poi_id", String.valueOf(proxy.getPoi().getPoiBean().getId()));
					
					// Saves the header photo under its photo id before the share flow starts; a
					// null or blank id skips the save.
					String imageId = proxy.getPoi().getPoiBean().getPhoto();
					if(imageId != null && imageId.trim().length() > 0)
					{
						LazyLoadingImageView imageView = (LazyLoadingImageView)activity.findViewById(R.id.poi_photo);
						Bitmap bitmap = null;
						// A bitmap is taken only when the lazy image has finished loading
						// successfully; otherwise null is passed to the store call.
						if(imageView.isImageGot() && imageView.isImageGotSuccess())
						{
							// The drawing cache is enabled only long enough to build a bitmap from
							// it, then disabled again.
							imageView.setDrawingCacheEnabled(true);
							bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
							imageView.setDrawingCacheEnabled(false);
						}
						
						LocalImageFileHelper.store(activity, imageId, bitmap);
					}
					TTXShareFlowUtil.startSharePoiFlow(activity, proxy.getPoi());
				}
			}
		});

		findViewById(R.id.rating_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (proxy.getPoi() != null) 
				{
					ClientLogger.logEvent("EVENT_POI_DETAIL_OPERATE", activity
							, "poi_detail_operate", "rating_btn_click"
							, "poi_id", String.valueOf(proxy.getPoiId()));
					// Rating is reached through a command notification rather than a direct
					// activity launch.
					sendNotification("CMD_DETAIL_GOTO_POI_RATING");
				}
			}
		});

		findViewById(R.id.fav_button).setOnClickListener(new OnClickListener() {
			// Timestamp of the last accepted tap for this listener; it starts at 0, so the first
			// tap always passes.
			long lastClickTime;
			@Override
			public void onClick(View v) {
				if (proxy.getPoi() != null) 
				{
					long now = System.currentTimeMillis() ;
					// Taps within 2000 ms of the last accepted one are ignored: with taps at
					// 10000, 11500 and 12100 ms, the second is dropped and the third is accepted,
					// because only accepted taps move lastClickTime.
					if(now - lastClickTime < 2000L)
					{
						return ;
					}
					lastClickTime = now;
					
					// The proxy flag blocks a second favorite request: it is cleared before
					// CMD_DETAIL_ADD_FAVORITE is sent, and while it stays false a tap only shows
					// the sending toast.
					if(proxy.isLikeActionFinish() )
					{
						proxy.setLikeActionFinish(false);
						sendNotification("CMD_DETAIL_ADD_FAVORITE" );
					}
					else
					{
						sendNotification("SHOW_COMMON_TOAST_MESSAGE" , R.string.like_sending_msg);
					}
				}
			}
		});

		
		
		// The header and the info sections read proxy.getPoi() without a null check, so both
		// assume a loaded place.
		setupHeader();
		setupInfoLayout();

		activity.findViewById(R.id.poi_report_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the name, rating bar, average cost, score, photo with its image count, the special
	 * tags and the report click.
	 */
	private void setupHeader() {

		activity.findViewById(R.id.poi_header).setVisibility(View.VISIBLE);
		
		// Captured as final so the photo click listener can log this bean's id.
		final PoiBean poi = proxy.getPoi().getPoiBean();

		//name
		TextView name = (TextView)findViewById(R.id.poi_name);
		name.setText(poi.getName());

		//rating
		double rating = poi.getRating();
		ViewUtil.showSmallRatingbar(activity, rating);

		//avg
		TextView avg = (TextView)findViewById(R.id.poi_avg);
		String avgkey = activity.getString(R.string.poi_rating_average_cost);
		// The extra map is keyed by the text of a string resource, so the lookup matches whatever
		// that resource resolves to for the current locale.
		if(poi.getExtra().containsKey(avgkey))
		{
			avg.setVisibility(View.VISIBLE);
			avg.setText(activity.getString(R.string.poi_detail_info_cost)+ poi.getExtra().get(avgkey));
		}
		else
		{
			avg.setVisibility(View.GONE);
		}

		//rating
		TextView ratingScore = (TextView)findViewById(R.id.poi_rating_score);
		// A rating of 0 or below hides the numeric score, while the rating bar above is still
		// drawn.
		if(rating > 0.0)
		{
			ratingScore.setVisibility(View.VISIBLE);
			ratingScore.setText(TextUtil.decimalFormat(rating));
		}
		else
		{
			ratingScore.setVisibility(View.GONE);
		}

		//photo
		final View imageLayout = findViewById(R.id.poi_photo_layout);
		LazyLoadingImageView poiPhoto = (LazyLoadingImageView) imageLayout.findViewById(R.id.poi_photo);
		poiPhoto.setImage(LazyLoadingImageView.TYPE_POI_SMALL, poi.getPhoto());
		poiPhoto.register();

		// Both a null result and an empty list leave the photo disabled and hide the count badge.
		List<Feed> feedlist = filterImageFeed();
		final List<Feed> feedList = feedlist;
		boolean imageEnable = false;
		if(feedlist != null)
		{
			final int imageCount = feedlist.size();
			imageEnable = imageCount > 0;
			if(imageEnable)
			{
				ImageView imageBg = (ImageView) findViewById(R.id.poi_photo_bg);
				imageBg.setImageResource(R.drawable.poi_image_bg);
				
				TextView imageCountView = (TextView) findViewById(R.id.poi_image_count);
				imageCountView.setText(String.valueOf(imageCount));

				// Tapping the photo fills GalleryManager with the image-bearing feeds, their count
				// and start index 0, and then opens the image grid.
				imageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						ClientLogger.logEvent("EVENT_POI_IMAGE_LIST", activity, "poi_id", String.valueOf(poi.getId()));
						PoiBean bean = proxy.getPoi().getPoiBean();
						GalleryManager.getInstance().setPoiId(bean.getId());
						GalleryManager.getInstance().setFeedList(feedList);
						GalleryManager.getInstance().setUserList(null);
						GalleryManager.getInstance().setCount(imageCount);
						GalleryManager.getInstance().setSelectedIndex(0);
						ActivityFlowUtil.startImageGrid(activity, bean);
					}
				});
			}
		}
		imageLayout.setEnabled(imageEnable);
		findViewById(R.id.poi_image_count_layout).setVisibility(imageEnable? View.VISIBLE: View.GONE);
				

		//special tags
		View layout = activity.findViewById(R.id.poi_tag_layout);
		if(poi.getExtra().containsKey("special_label"))
		{
			String label = (String)poi.getExtra().get("special_label");
			// Labels are split on single spaces.
			String[] labelArray = label == null ? null : label.split(" ");
			if(labelArray != null && labelArray.length > 0)
			{
				ViewGroup poiTagLayout = (ViewGroup)layout.findViewById(R.id.poi_tag);
				poiTagLayout.removeAllViews();
				layout.setVisibility(View.VISIBLE);
					
				// Four labels per row, with the row count rounded up: 6 labels give rest 2 and 2
				// rows; row 0 takes labels 0 to 3, row 1 takes 4 and 5, and the break after index
				// reaches 6 ends the loop.
				int rest = labelArray.length % 4 ;
				int row = labelArray.length / 4 + (rest==0 ? 0 : 1);

				int index = 0;
				for(int i = 0; i < row; i ++)
				{
					View tagLayout = activity.getLayoutInflater().inflate(R.layout.poi_detail_header_tag, null);
					poiTagLayout.addView(tagLayout);
					// The argument index++ passes the old value, so each tag's colour comes from
					// its own position in labelArray.
					setupTagView(tagLayout.findViewById(R.id.label_1), labelArray[index], index++ );
					if(index >= labelArray.length) break;
					setupTagView(tagLayout.findViewById(R.id.label_2), labelArray[index], index++ );
					if(index >= labelArray.length) break;
					setupTagView(tagLayout.findViewById(R.id.label_3), labelArray[index], index++ );
					if(index >= labelArray.length) break;
					setupTagView(tagLayout.findViewById(R.id.label_4), labelArray[index], index++ );
				}
			}
		}
		else
		{
			layout.setVisibility(View.GONE);
		}
		
		//Report layout
		setupInfoReportLayout();
	}

	/**
	 * Shows one label, with text colour and background chosen by its position.
	 */
	private void setupTagView(View view, String tagStr, int index) {
		TextView tagView = (TextView) view;
		tagView.setText(tagStr);
		tagView.setTextColor(findTagFontColor(index));
		tagView.setBackgroundResource(findTagBackground(index));
		tagView.setVisibility(View.VISIBLE);
	}

	private int findTagBackground(int index) {
		// Backgrounds repeat every three labels: positions 0 and 3 are blue, 1 and 4 green, 2 and
		// 5 red.
		return index % 3 == 0 ? R.drawable.poi_tag_blue : index % 3 == 1 ? R.drawable.poi_tag_green : R.drawable.poi_tag_red;
	}
	
	private int findTagFontColor(int index) {
		// ARGB text colours that follow the same three-way cycle as findTagBackground.
		return index % 3 == 0 ? 0xFF226677 : index % 3 == 1 ? 0xFF446622: 0xFF773333;
	}

	/**
	 * Sections are filled in this order: coupons, moments, phone and time info, topic, hotspots.
	 */
	private void setupInfoLayout() {
		
		//coupon
		setupCouponLayout();

		//moment
		setupMomentLayout();
		
		//info
		setupInfoPhoneTimeLayout();
		
		//topic
		setupTopicLayout();
		
		//hotspot
		setupHotspotLayout();
	}

	/**
	 * Shows the total feed count and up to MAX_COMMENT_FEED_SHOWN recent comments; the section is
	 * hidden when the total is 0 or no place is loaded.
	 */
	private void setupMomentLayout() {
		
		//拍过的、最近历史
		View poiMomentLayout = findViewById(R.id.poi_moment_layout);
		View poiFeedLoad = poiMomentLayout.findViewById(R.id.poi_feed_load_all_layout);
		
		TextView feedCount = (TextView)poiMomentLayout.findViewById(R.id.moment_count);
		long total = proxy.getPoi() == null ? 0 : proxy.getPoi().getPoiBean().getFeedCount();
		feedCount.setText( total > 0L ? String.valueOf(total) : "");
		poiMomentLayout.setVisibility( total > 0L ? View.VISIBLE : View.GONE) ;
		
		// One listener serves all rows: the row's comment index is stored as a String tag and
		// parsed back to fetch that comment from the proxy.
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {	
				
				if(v.getTag() != null )
				{
					int index = Integer.parseInt((String)v.getTag());
					Feed feed = proxy.getPoiComment(index);
					ActivityFlowUtil.startProfileMomentTextDetail(activity, 0, feed.getFeedBean().getId());
				}
			}
		};
		
		ViewGroup poiMomentItemLayout = (ViewGroup) findViewById(R.id.poi_moment_item_layout);
		poiMomentItemLayout.removeAllViews();

		int count = proxy.getPoiCommentCount();
		// Counts down and inserts each row at position 0, so the final order is ascending: with 2
		// comments, i=2 is skipped, i=1 is added, then i=0 goes above it.
		for(int i = MAX_COMMENT_FEED_SHOWN - 1; i >= 0; i--)
		{
		    if(i >= count)
            {
                continue;
            }

		    Feed feed = proxy.getPoiComment(i);
		    // A missing feed or feed bean skips only that row.
		    if(feed == null || feed.getFeedBean() == null)
            {
                continue;
            }

			View momentItem = activity.getLayoutInflater().inflate(R.layout.poi_detail_moment_item, null);

			//user photo
            if(feed.getUserInfo() != null) {
                LazyLoadingImageView userPhoto = (LazyLoadingImageView) momentItem.findViewById(R.id.user_photo);
                userPhoto.setImage(LazyLoadingImageView.TYPE_USER_ICON, feed.getUserInfo().getUserInfoBean().getPhoto());
                userPhoto.register();
            }

			TextView nickname = (TextView) momentItem.findViewById(R.id.user_nickname);
			if(feed.getUserInfo() != null)
			{
				nickname.setText(feed.getUserInfo().getUserInfoBean().getAliasPreferred());
			}
			else
			{
				nickname.setText("");
			}

			TextView datetime = (TextView) momentItem.findViewById(R.id.datetime);
			datetime.setText(TextUtil.timeTillNow(feed.getFeedBean().getCreateTime(), activity));

			TextView content = (TextView) momentItem.findViewById(R.id.moment_content);
			content.setText(feed.getFeedBean().getContent());

			//prepare for click
			View momentView = momentItem.findViewById(R.id.moment_layout);
			// The index is stored as a String because the listener parses it with
			// Integer.parseInt.
			momentView.setTag(String.valueOf(i));
			momentView.setOnClickListener(listener);
			
			poiMomentItemLayout.addView(momentItem, 0);
		}

		// The load-all row opens the full feed list for this place.
		poiFeedLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ActivityFlowUtil.startPoiFeed(activity, proxy.getPoi().getPoiBean());
			}
		});
	}

	/**
	 * When hasMoreCoupon() is true every coupon is listed behind an expand toggle; else when
	 * hasCoupon() is true only the first coupon is shown; otherwise the whole coupon section is
	 * hidden.
	 */
	private void setupCouponLayout() {
		View couponView = findViewById(R.id.poi_detail_coupon_layout);
		couponView.setVisibility(View.VISIBLE);

		ViewGroup couponLayout = (ViewGroup) findViewById(R.id.coupon_list_layout);
		ViewGroup couponSection = (ViewGroup) findViewById(R.id.poi_detail_coupon_section);
		ViewGroup moreCouponLayout = (ViewGroup) couponSection.findViewById(R.id.more_coupon_layout);
		TextView couponCount = (TextView) couponSection.findViewById(R.id.coupon_count);

		if(proxy.hasMoreCoupon())
		{
			couponLayout.removeAllViews();
			moreCouponLayout.setVisibility(View.VISIBLE);
			
			List<Coupon> poiCouponList = proxy.getCouponList();
			final int couponSize = poiCouponList.size();

			couponCount.setText(String.valueOf(couponSize));
			final List<View> couponList = new ArrayList<View>();
			
			for (int i = 0; i < couponSize; i++) {
				Coupon coupon = poiCouponList.get(i);
				final CouponBean couponBean = coupon.getCouponBean();
				View layout = activity.getLayoutInflater().inflate(R.layout.poi_detail_coupon_item, null);
				setupCouponItem(couponBean, layout);
				
				layout.findViewById(R.id.coupon_item_layout).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg) {
						
						ClientLogger.logEvent("EVENT_POI_IN_COUPON_DETAIL", getActivity(), "poi_id", String.valueOf(proxy.getPoiId()));
						ActivityFlowUtil.startCouponDetail(getActivity(), couponBean, proxy.getPoi().getPoiBean(), true);
					}
				});
				
				// Each item is inserted at position 0, so the view order is reversed: the last
				// coupon in the list ends up on top and is also the last entry of couponList.
				couponLayout.addView(layout, 0);
				couponList.add(layout);
			}
			
			// Starts collapsed; the toggle view's tag holds the expanded state as a Boolean.
			hideMoreCoupon(moreCouponLayout, couponList);
			moreCouponLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A null tag collapses like an expanded state; only an explicit false expands.
					Boolean isExpand = (Boolean)v.getTag();
					
					if(isExpand != null && !isExpand)
						showMoreCoupon(v, couponList);
					else
						hideMoreCoupon(v, couponList);
				}
			});

		}
		else if(proxy.hasCoupon())
		{
			// Single-coupon case: no toggle, blank count text, and only index 0 of the coupon list
			// is shown.
			moreCouponLayout.setVisibility(View.GONE);
			couponLayout.removeAllViews();
			couponCount.setText("");
			
			Coupon coupon = proxy.getCouponList().get(0);
			final CouponBean couponBean = coupon.getCouponBean();
			View layout = activity.getLayoutInflater().inflate(R.layout.poi_detail_coupon_item, null);
			setupCouponItem(couponBean, layout);
			couponLayout.addView(layout, 0);

			layout.findViewById(R.id.coupon_item_layout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					ClientLogger.logEvent("EVENT_POI_IN_COUPON_DETAIL", getActivity(), "poi_id", String.valueOf(proxy.getPoiId()));
					ActivityFlowUtil.startCouponDetail(getActivity(), couponBean, proxy.getPoi().getPoiBean(), true);
				}
			});

		}
		else
		{
			couponView.setVisibility(View.GONE);
		}
	}

	private void setupCouponItem(final CouponBean couponBean, View view) {
		TextView couponTitle = (TextView)view.findViewById(R.id.coupon_title);
		couponTitle.setText(couponBean.getTitle());
		
		TextView couponTime = (TextView)view.findViewById(R.id.coupon_time);
		long beginTime = couponBean.getBeginTime();
		long endTime = couponBean.getEndTime();
		// Validity is shown as begin and end in the short time format, joined by " - ".
		couponTime.setText(TextUtil.getShortTimeDesc(beginTime) + " - " + TextUtil.getShortTimeDesc(endTime));
	}

	/**
	 * Logs a need-coupon event, posts a LACK_COUPON feedback request whose JSON carries the poiId
	 * and tnPoiId keys, and shows a toast only when the response reports success.
	 */
	private void sendCouponFeedback() {
		// report that this POI lacks coupons
		final PoiBean poi = proxy.getPoi().getPoiBean();
		ClientLogger.logEvent("EVENT_23_POI_NEED_COUPON", activity, "poi_id", String.valueOf(poi.getId()));
		
		Map<String, Object> jsonMapper = new HashMap<String, Object>();
		jsonMapper.put("poiId", poi.getId());
		jsonMapper.put("tnPoiId", poi.getTnPoiId());
		String json = JsonSerializer.getInstance().toJson(jsonMapper);

		FeedbackRequest request = new FeedbackRequest(json, "LACK_COUPON", "");
		NetworkTask.execute(request, new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				
				FeedbackResponse feedbackResponse = new FeedbackResponse(response);
				if(feedbackResponse.isSuccess())
				{
					ViewUtil.showToastMessage(activity, R.string.send_lack_coupon);
				}
			}
		});
		

	}

	/**
	 * Every entry except the last is toggled; the last one is the topmost view, so it stays
	 * visible in both states. Example: with 3 coupons, entries 0 and 1 toggle and entry 2 always
	 * shows.
	 */
	private void showMoreCoupon(View view, List<View> couponList) {
		
		for (int i = 0; i< couponList.size() - 1; i++) {
			couponList.get(i).setVisibility(View.VISIBLE);
		}
		view.setTag(Boolean.TRUE);
		((TextView) view.findViewById(R.id.more_coupon_text)).setText(R.string.poi_detail_hide_more_coupon);
		((ImageView) view.findViewById(R.id.more_coupon_icon)).setImageResource(R.drawable.arrow_up);
	}

	private void hideMoreCoupon(View view, List<View> couponList) {
		for (int i = 0; i < couponList.size() - 1; i++) {
			couponList.get(i).setVisibility(View.GONE);
		}
		// FALSE marks the collapsed state for the toggle listener, which expands on its next tap.
		view.setTag(Boolean.FALSE);
		
		((TextView) view.findViewById(R.id.more_coupon_text)).setText(R.string.poi_detail_show_more_coupon);
		((ImageView) view.findViewById(R.id.more_coupon_icon)).setImageResource(R.drawable.arrow_down);
	}


	/**
	 * Fills the introduction tags and text, address, phones and business hours; each block hides
	 * itself when its data is missing or blank.
	 */
	private void setupInfoPhoneTimeLayout() {
		final ViewGroup layout = (ViewGroup) findViewById(R.id.poi_detail_info_phone_time_layout);
		layout.setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Poi poi = proxy.getPoi();
		
		//introduce section
		final View introduceLayout = activity.findViewById(R.id.introduce_layout);
		final String [] phoneList;
		// The introduction block is considered when either the detail_label or the introduce extra
		// key exists.
		if(poi.getPoiBean().getExtra().containsKey("detail_label") || poi.getPoiBean().getExtra().containsKey("introduce"))
		{
			introduceLayout.setVisibility(View.VISIBLE);
			
			//introduce tag
			String detailLabel = (String) poi.getPoiBean().getExtra().get("detail_label");
			
			//introduce text
			String introduce = (String)poi.getPoiBean().getExtra().get("introduce");
			
			final ViewGroup introduceTag = (ViewGroup) introduceLayout.findViewById(R.id.introduce_tag);
			if(detailLabel != null)
			{
				detailLabel = detailLabel.trim();
				final String splitter = " ";
				
				introduceTag.removeAllViews();
				introduceTag.setVisibility(View.VISIBLE);
				
				// Row width in characters grows with screen width: 12 up to 320dp, plus 2 for
				// every 40dp above it, so 360dp gives 12 + 80/40 = 14 and 400dp gives 16.
				int screenWidthInDp = ViewUtil.getScreenWidthInDp(activity);
				int maxStrLength = 12;
				// allow longer rows on screens wider than 320dp
				if(screenWidthInDp > 320)	
				{
					maxStrLength += (screenWidthInDp - 320) * 2 / 40 ;
				}
				
				List<String > labelList = new ArrayList<String>();
				
				// Word-wraps the label string into rows of at most maxStrLength characters where a
				// space allows it. With a max of 12, "alpha beta gamma" is cut at the last space
				// in "alpha beta g", which adds "alpha beta" and leaves "gamma"; that fits and
				// becomes the last row.
				while(detailLabel.length() > maxStrLength)
				{
					String rowStr = detailLabel.substring(0, maxStrLength);
					
					int index = rowStr.lastIndexOf(splitter);
					if(index >= 0)
					{
						labelList.add(rowStr.substring(0, index));
						detailLabel = detailLabel.substring(index, detailLabel.length()).trim();
						
					}
					else
					{
						// With no space in the first maxStrLength characters, the row takes the
						// first whole word even if it is longer; with no space left at all the
						// loop stops and the rest becomes the last row.
						index = detailLabel.indexOf(splitter);
						if(index < 0)
						{
							break;
						}
						labelList.add(detailLabel.substring(0, index));
						detailLabel = detailLabel.substring(index, detailLabel.length()).trim();
					}
				}
				labelList.add( detailLabel.substring(0, detailLabel.length()) );
				
				for(int i = 0; i < labelList.size(); i ++)
				{
					ViewGroup tagView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.poi_detail_introduce_tag, null);
					// Each row inflates a template with a fixed number of TextView children; words
					// beyond that count are dropped, and empty words from repeated spaces are
					// skipped without using a slot.
					String[] labelArray = labelList.get(i).split(splitter);
					
					int index = 0;
					for(int n = 0; n < labelArray.length; n++)
					{
						if(index >= tagView.getChildCount())
						{
							break;
						}
						
						if(labelArray[n].length() <= 0)	
						{
							continue;
						}
						
						setupIntroduceTagView((TextView)tagView.getChildAt(index++), labelArray[n] );
					}
					
					introduceTag.addView(tagView);
					// A 10 by 10 pixel spacer goes between rows but not after the last one.
					if (i != labelList.size() - 1) {
						View gap = new View(activity);
						gap.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
						introduceTag.addView(gap);
					}
				}
			}
			else
			{
				introduceTag.setVisibility(View.GONE);
			}
			
			//intro text
			ExpandableTextView introduceText = (ExpandableTextView) introduceLayout.findViewById(R.id.introduce_text);
			if(introduce != null)
			{
				introduceText.setVisibility(View.VISIBLE);
				
				introduceText.setTextFull((TextView) introduceText.findViewById(R.id.text_full));
				introduceText.setTextEnclosed((TextView) introduceText.findViewById(R.id.text_enclosed));
				introduceText.setTextExpandButton((TextView)introduceText.findViewById(R.id.text_expand_button));
				
				introduceText.setText(introduce);
			}
			else
			{
				introduceText.setVisibility(View.GONE);
			}
			
			// The whole introduction block is hidden when neither the tags nor the text ended up
			// visible.
			if(introduceTag.getVisibility() != View.VISIBLE 
					&& introduceText.getVisibility() != View.VISIBLE)
			{
				introduceLayout.setVisibility(View.GONE);
			}
			else
			{
				introduceLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			introduceLayout.setVisibility(View.GONE);	
		}
		

		//address
        String address = poi.getAddress();
        if(address != null && address.trim().length() > 0)
        {
			ViewGroup addressLayout = (ViewGroup) layout.findViewById(R.id.address_layout);
			addressLayout.setVisibility(View.VISIBLE);
			((TextView) addressLayout.findViewById(R.id.textview)).setText(address);
			addressLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ClientLogger.logEvent("EVENT_POI_DETAIL_OPERATE", activity
							, "poi_id", String.valueOf(proxy.getPoiId())
							, "poi_detail_operate", "poi_detail_address");
					
					sendNotification("CMD_DETAIL_GOTO_MAP" );
				}
			});
        }
        else
        {
			layout.findViewById(R.id.address_layout).setVisibility(View.GONE);	        	
        }

		//phones
        String phone = TextUtil.replaceAll(poi.getPhone(), "\n", ";");
        
        if(phone != null && phone.trim().length() > 0)
        {
			// split drops trailing empty strings, so a value of ";" gives an empty array and the
			// phone row is hidden below.
			phoneList = phone.split(";");
			// The popup lists each number with its index as the id; choosing one sends the call
			// command with the item title, which is the number text.
			CommonPopupMenu.ICommonPopupMenuHandler popupMenuHandler = new CommonPopupMenu.ICommonPopupMenuHandler() {
				
				@Override
				public Vector<CommonPopupMenuItem> getMenuData(int id) {
					Vector<CommonPopupMenuItem> menuData = new Vector<CommonPopupMenuItem>();
					for(int i=0; i < phoneList.length; i++)
					{
						menuData.add( new CommonPopupMenuItem( phoneList[i], i).setIconResId(R.drawable.phone_icon));
					}
					return menuData;
				}
				
				@Override
				public void onMenuItemSelected(CommonPopupMenuItem item) {
					sendNotification("CMD_DETAIL_GOTO_PHONE_CALL", item.getItemTitle());
				}
			};
			
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewUtil.startPopupMenu(getActivity(), v, popupMenuHandler);
				}
			};

			final ViewGroup phoneLayout = (ViewGroup) layout.findViewById(R.id.phone_layout);
			if(phoneList.length > 0)
			{
				layout.findViewById(R.id.seperater_2).setVisibility(View.VISIBLE);
				phoneLayout.setVisibility(View.VISIBLE);
				phoneLayout.setOnClickListener(listener);
			}
			else
			{
				layout.findViewById(R.id.seperater_2).setVisibility(View.GONE);
				phoneLayout.setVisibility(View.GONE);
			}
			
			// The shown text joins the numbers with four spaces and trims the trailing ones.
			StringBuffer phoneStr = new StringBuffer();
			for(int i = 0; i < phoneList.length; i ++)
			{
				phoneStr.append(phoneList[i]).append("    ");
			}
			((TextView) phoneLayout.findViewById(R.id.textview)).setText(phoneStr.toString().trim());
        }
        else
        {
			layout.findViewById(R.id.seperater_2).setVisibility(View.GONE);
			layout.findViewById(R.id.phone_layout).setVisibility(View.GONE);
        }

		//time
        String businessTime = poi.getPoiBean().getBusinessHour24();
		if( businessTime != null && businessTime.trim().length() > 0)
		{
			// One row per semicolon-separated entry; the layout is cleared first so a re-render
			// does not add duplicate rows.
			String[] timeList = businessTime.split(";");
			final ViewGroup timeLayout = (ViewGroup) layout.findViewById(R.id.time_layout);
			timeLayout.removeAllViews();
			
			if(timeList.length > 0)
			{
				timeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				timeLayout.setVisibility(View.GONE);
			}
	
			for (int i = 0; i < timeList.length; i++) {
				View itemView = inflater.inflate(R.layout.poi_detail_phone_time_item, null);
				itemView.findViewById(R.id.arrow_right).setVisibility(View.GONE);
				
				((TextView) itemView.findViewById(R.id.name)).setText(R.string.poi_business_hours);
				// The label shows only on the first row; INVISIBLE keeps its space so the later
				// times line up under the first.
				if(i == 0)
				{
					itemView.findViewById(R.id.name).setVisibility(View.VISIBLE);
				}
				else
				{
					itemView.findViewById(R.id.name).setVisibility(View.INVISIBLE);
				}
					
				((TextView) itemView.findViewById(R.id.textview)).setText(timeList[i]);
				timeLayout.addView(itemView);
			}
		}
		else
		{
			layout.findViewById(R.id.time_layout).setVisibility(View.GONE);
		}
	}

	private void setupIntroduceTagView(TextView tagView, String text) {
		if(text == null)
		{
			tagView.setVisibility(View.GONE);
		}
		else
		{
			tagView.setVisibility(View.VISIBLE);
			tagView.setText(text);
		}
	}

	/**
	 * The report row opens the report flow for the loaded place.
	 */
	private void setupInfoReportLayout() {
		findViewById(R.id.poi_report).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFlowUtil.startPoiReport(activity, proxy.getPoi());
			}
		});
	}

    private void setupTopicLayout() {
	}
	
	/**
	 * Builds one row per hotspot when the proxy has detail data with a non-empty hotspot list.
	 */
	private void setupHotspotLayout() {
		
		//hotspot
		if (proxy.getPoiDetail() != null) {

			final List<HotspotBean> hotspotList = proxy.getPoiDetail().getHotspotList();
			if (hotspotList != null && hotspotList.size() > 0) {
				
				activity.findViewById(R.id.poi_hotspot_layout).setVisibility(View.VISIBLE);
				ViewGroup hotspotLayout = (ViewGroup)activity.findViewById(R.id.poi_hotspot_button_layout);
				
				// One listener for all rows: the row's list index is stored as an Integer tag and
				// used to fetch the bean from the proxy again on click.
				final View.OnClickListener listener = new View.OnClickListener() 
				{
					@Override
					public void onClick(View hotspotItem) 
					{
						ClientLogger.logEvent("EVENT_POI_DETAIL_OPERATE", activity
								, "poi_id", String.valueOf(proxy.getPoiId())
								, "poi_detail_operate", "hotspot_detail_click");
						
						int index = (Integer)hotspotItem.getTag();
						HotspotBean hotspotBean = proxy.getPoiDetail().getHotspotBean(index);
						ActivityFlowUtil.startHotspotDetail(activity, hotspotBean.getId(), hotspotBean.getTitle());
					}
				};
				
				int count = hotspotList.size();
				for(int i = 0; i < count; i ++)
				{
					//hotspot item
					View hotspotItem = activity.getLayoutInflater().inflate(R.layout.poi_detail_hotspot_item, null);
					TextView hotspotName = (TextView) hotspotItem.findViewById(R.id.hotspot_name);
					hotspotName.setText(hotspotList.get(i).getTitle());
					
					View hotspotButton = hotspotItem.findViewById(R.id.poi_hotspot_button);
					hotspotButton.setTag(Integer.valueOf(i));
					hotspotButton.setOnClickListener(listener);
					
					// The divider is hidden under the last row only.
					if(i == count - 1)
					{
						hotspotItem.findViewById(R.id.divider).setVisibility(View.GONE);
					}
					hotspotLayout.addView(hotspotItem);
				}
			}
		}
	}

	/**
	 * Returns null when the proxy has no feed list; otherwise a new list, in the original order,
	 * with only the feeds whose bean has a non-blank photo.
	 */
	private List<Feed> filterImageFeed() {
		List<Feed> feedListWithImage = new ArrayList<Feed>();
		List<Feed> feedList = proxy.getFeedList();
		if(feedList == null)
		{
			feedListWithImage = null;
		}
		else
		{
			for(int i = 0 ; i < feedList.size(); i ++)
			{
				FeedBean bean = feedList.get(i).getFeedBean();
				if(bean != null)
				{
					String photo = bean.getPhoto();
					if(photo != null && photo.trim().length() != 0)
					{
						feedListWithImage.add(feedList.get(i));
					}
				}
			}	
		}
		return feedListWithImage;
	}
}
