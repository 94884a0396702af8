/*
 * Caches server-side configuration in shared preferences and serves it back with compiled-in
 * defaults: web page URLs, link targets, a webview script, an app key and an invite message.
 * initServerConfig fetches a fresh SystemConfigBean only when the stored timestamp is more than a
 * day old, and writes every value plus the new timestamp in one commit. The getters read the same
 * keys through SharePreferenceUtil from the application context and substitute the matching
 * default when a key is absent. getStringValue returns the raw stored value without any default.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.SystemConfigRequest;
import com.zenvetix.ttx.network.protocal.SystemConfigResponse;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.fenvovel.ttx.data.config.SystemConfigBean;

public class TTXServerConfigManager {
	/**
	 * Fallbacks returned by the URL getters when preferences hold nothing under the matching key.
	 */
	public static final String TTXServerConfigDefaultPoiURL = "http://www.travel-app.example/poi.html";
	public static final String TTXServerConfigDefaultFeedURL = "http://www.travel-app.example/feed.html";
	public static final String TTXServerConfigDefaultCouponURL = "http://www.travel-app.example/coupon.html";
	public static final String TTXServerConfigDefaultHotspotURL = "http://www.travel-app.example/hotspot.html";
	public static final String TTXServerConfigDefaultNavURL = "http://www.travel-app.example/nav.html";
	public static final String TTXServerConfigDefaultBookingURL = "http://www.travel-app.example/?page_id=843";
	public static final String TTXServerConfigDefaultWebscript = "(function(){var node = document.createElement('script');node.setAttribute('src','http://www.travel-app.example/wp-content/plugins/download-monitor/download.php?id=26');document.documentElement.appendChild(node);})();";
	public static final String TTXServerConfigDefaultWeixinAppkey = "YOUR_WEIXIN_APP_ID";

	public static final String TTXServerConfigDefaultAirlineURL = "http://m.ctrip.com/html5/Flight/FlightSearch.html?sid=YOUR_CTRIP_SID";
	public static final String TTXServerConfigDefaultHotelURL = "http://m.ctrip.com/html5/Hotel/HotelSearch.html?sid=YOUR_CTRIP_SID";
	public static final String TTXServerConfigDefaultTrainURL = "http://tj.tieyou.com/gw.php?c=YOUR_CHANNEL&s=YOUR_SITE_ID&p=YOUR_PAGE_ID&r=http://m.tieyou.com/";

	/**
	 * Preference keys; initServerConfig writes each one, and the getters or getStringValue read it
	 * back.
	 */
	public static final String TTXServerConfigTrainKey = "train";
	public static final String TTXServerConfigHotelKey = "hotel";
	public static final String TTXServerConfigAirlineKey = "airline";
	public static final String TTXServerConfigWeixinAppKey = "weixinAppkey";
	public static final String TTXServerConfigWebviewScriptKey = "webviewScript";

	public static final String TTXServerConfigPoiURLKey = "poiUrl";
	public static final String TTXServerConfigFeedURLKey = "feedUrl";
	public static final String TTXServerConfigCouponURLKey = "couponUrl";
	public static final String TTXServerConfigHotspotURLKey = "hotspotUrl";
	public static final String TTXServerConfigBookingURLKey = "bookingUrl";
	public static final String TTXServerConfigNavURLKey = "navUrl";
	/**
	 * Holds System.currentTimeMillis() from the last stored response, which initServerConfig
	 * compares against.
	 */
	public static final String TTXServerConfigTimestampKey = "serverconfig_timestamp";
	
	/**
	 * Stores the invite message text from the config response; it is read back only through
	 * getStringValue.
	 */
	public static final String KEY_INVITE_MESSAGE = "key_invite_message";

	public static void initServerConfig(final Context context){
		long timestamp = SharePreferenceUtil.getLong(context, TTXServerConfigTimestampKey);
		// refresh the server config at most once a day
		if(System.currentTimeMillis() - timestamp > 24*60*60*1000){
			final SystemConfigRequest request = new SystemConfigRequest();
			NetworkTask.execute(request, new IActionListener(){
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					SystemConfigResponse systemConfigResponse = new SystemConfigResponse(response);
					SystemConfigBean bean = systemConfigResponse.getSystemConfigBean();
					if(bean != null){
						// The preference file is named after the class of the passed context, and
						// all keys go through one editor so the timestamp never advances without
						// the values.
						SharedPreferences preference = context.getSharedPreferences(context.getClass().getName(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preference.edit();
						editor.putLong(TTXServerConfigTimestampKey, System.currentTimeMillis());
						editor.putString(TTXServerConfigAirlineKey, bean.getProperties().getAirline());
						editor.putString(TTXServerConfigBookingURLKey, bean.getProperties().getBookingUrl());
						editor.putString(TTXServerConfigCouponURLKey, bean.getProperties().getCouponUrl());
						editor.putString(TTXServerConfigFeedURLKey, bean.getProperties().getFeedUrl());
						editor.putString(TTXServerConfigHotelKey, bean.getProperties().getHotel());
						editor.putString(TTXServerConfigHotspotURLKey, bean.getProperties().getHotspotUrl());
						editor.putString(TTXServerConfigNavURLKey, bean.getProperties().getNavUrl());
						editor.putString(TTXServerConfigPoiURLKey, bean.getProperties().getPoiUrl());
						editor.putString(TTXServerConfigTrainKey, bean.getProperties().getTrain());
						editor.putString(TTXServerConfigWebviewScriptKey, bean.getProperties().getWebviewScript());
						editor.putString(TTXServerConfigWeixinAppKey, bean.getProperties().getWeixinAppkey());
						editor.putString(KEY_INVITE_MESSAGE, bean.getInviteMessage());
						// commit writes to storage synchronously, unlike apply.
						editor.commit();
					}
				}

			});
		}
	}

	/**
	 * Returns the stored URL, or the default when the key was never written; any non-null stored
	 * value, even an empty one, is returned as is. The feed, coupon and hotspot getters below
	 * follow the same lookup-then-default pattern.
	 */
	public static String getPoiUrl(){
		String url = SharePreferenceUtil.getString(MainApplication.getInstance().getApplicationContext(), TTXServerConfigPoiURLKey);
		if(url == null){
			url = TTXServerConfigDefaultPoiURL;
		}
		return url;
	}

	public static String getFeedUrl(){
		String url = SharePreferenceUtil.getString(MainApplication.getInstance().getApplicationContext(), TTXServerConfigFeedURLKey);
		if(url == null){
			url = TTXServerConfigDefaultFeedURL;
		}
		return url;
	}

	public static String getCouponUrl(){
		String url = SharePreferenceUtil.getString(MainApplication.getInstance().getApplicationContext(), TTXServerConfigCouponURLKey);
		if(url == null){
			url = TTXServerConfigDefaultCouponURL;
		}
		return url;
	}

	public static String getHotspotUrl(){
		String url = SharePreferenceUtil.getString(MainApplication.getInstance().getApplicationContext(), TTXServerConfigHotspotURLKey);
		if(url == null){
			url = TTXServerConfigDefaultHotspotURL;
		}
		return url;
	}

	/**
	 * No default is applied, so callers must handle a missing key themselves, e.g. for train,
	 * hotel, airline, nav, booking, script, app key and invite message, which have no dedicated
	 * getter.
	 */
	public static String getStringValue(String key) {
		return SharePreferenceUtil.getString(MainApplication.getInstance().getApplicationContext(), key);
	}

}
