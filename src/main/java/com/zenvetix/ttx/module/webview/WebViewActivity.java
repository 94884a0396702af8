/*
 * Shows a web page in a WebView set up from the launching intent's extras (url, javascript, title,
 * isTravel, use_back_button) and turns some of the page's navigation into app actions. Each page
 * load passes through the WebViewClient. Custom and phone-style schemes become intents or screen
 * changes, other links reload in the same view, and a loading overlay shows at every page start.
 * The fields webUrl, webUrlForLog and javascript are shared by onCreate, these callbacks and
 * close(). The close button and Back both end in close(), which logs an event for recognised page
 * prefixes and then finishes.
 */
package com.zenvetix.ttx.module.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.TTXUriHelper;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

public class WebViewActivity extends CommonActivity {

	/**
	 * Last URL whose load finished; close() matches it against known prefixes to pick the event it
	 * logs.
	 */
	private String webUrlForLog = "" ;
	
	/**
	 * URL of the page that last started loading, updated in onPageStarted, so the refresh button
	 * reloads the current page rather than the one first opened.
	 */
	private String webUrl = "" ;
	
	/**
	 * Script from the intent, run after every finished page; while set, onPageFinished leaves the
	 * loading overlay up.
	 */
	private String javascript = null ;
	
	private WebView webview = null ;
	
	private boolean isTravel = false ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		isTravel = getIntent().getBooleanExtra("isTravel", false);
		String title = getIntent().getStringExtra("title");
		if(title == null){
			title = "";
		}
		
		ViewUtil.setScreenTitle(this, title);
		
		webview = (WebView) findViewById(R.id.webview);
		webview.setInitialScale(100);
		
		// Screens wider than 480 pixels get the FAR default zoom; narrower ones keep the setting's
		// default.
		if(getResources().getDisplayMetrics().widthPixels > 480){
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		// Below Jelly Bean MR1 a page's script could reach any Java class through the bridge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new JSInvokeClass(), "AndroidWebView");
		}

		
		final View screenLoading = findViewById(R.id.common_screen_loading);
		
		screenLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// swallow clicks so the loading overlay blocks the page underneath
			}
		});
		
		// Every branch below returns true, so the WebView never handles a URL on its own. Even
		// ordinary links are reloaded here with loadUrl.
		WebViewClient webviewClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("ttx:")){
					Uri data = Uri.parse(url);
					String lastPathSegment = data.getLastPathSegment();
					if("closeWebView".equalsIgnoreCase(lastPathSegment)){
						finish();
					}else if("showWebpage".equalsIgnoreCase(lastPathSegment) || "setTitle".equalsIgnoreCase(lastPathSegment)){
						String title = data.getQueryParameter("title");
						if(title != null){
							ViewUtil.setScreenTitle(WebViewActivity.this, title);
						}
						screenLoading.setVisibility(View.GONE);
					}else{
						// Any other ttx: URI goes out as an intent that carries only the data URI,
						// for whatever activity claims it.
						Intent intent = new Intent();
						intent.setData(data);
						startActivity(intent);
					}
					return true ;
				}else if(isMatchStartWitch(url, "tel:")){
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true ;
				}else if(isMatchStartWitch(url, "sms:") || isMatchStartWitch(url, "mailto:")){
					Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true ;
				}else if(isMatchStartWitch(url, "wtai")){
					try {
						String[] datas = url.split(";");
						if(datas.length ==2){
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + datas[1])) ;
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true ;
				}else{
					view.loadUrl(url);
				}
				return true ;
			}
			
			@Override
			public void onReceivedError(WebView webview, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(webview, errorCode, description, failingUrl);
				ViewUtil.showNetworkErrorMessage(WebViewActivity.this);
			}
			
			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				// Stored before the overlay shows, so a refresh during loading restarts this same
				// URL.
				webUrl = url ;
				super.onPageStarted(webview, url, favicon);
				screenLoading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView webview, String url) {
				webUrlForLog = url ;
				if(isTravel && ! url.startsWith("ttx://")){
					ClientLogger.logEvent("EVENT_TRAVEL_CLICK_URL",WebViewActivity.this,"url", url);
				}
				
				super.onPageFinished(webview, url);
				// With a script set, the overlay is not hidden here. In this class it then clears
				// only when the page loads a ttx: showWebpage or setTitle link.
				if(javascript != null){
					webview.loadUrl("javascript:" + javascript);
				}else{
					screenLoading.setVisibility(View.GONE);
				}
			}
		};
		
		webview.setWebViewClient(webviewClient);
		
		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		};
		
		webview.setWebChromeClient(chromeClient);
		// Downloads are not saved by the WebView; the URL is handed to whichever app takes an
		// ACTION_VIEW intent for it.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
			}
		});
		
		webUrl = getIntent().getStringExtra("url");
		javascript = getIntent().getStringExtra("javascript");
		// Nothing is loaded when the intent has no url extra. Otherwise the URL is passed through
		// TTXUriHelper.checkAddSSOToken and loaded on the main thread after a 150 ms delay.
		if(webUrl != null){
			webUrl = TTXUriHelper.checkAddSSOToken(webUrl);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl(webUrl);
				}
			}, 150);
		}

		ImageView exitImageButton = (ImageView) findViewById(R.id.close);
		
		boolean useBackButton = getIntent().getBooleanExtra("use_back_button", false);
		// Only the icon changes; the button still calls close() either way.
		if(useBackButton){
			exitImageButton.setImageResource(R.drawable.back_arrow_white);
		}
		
		exitImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.loadUrl(webUrl);
			}
		});
	}
	
	/**
	 * The prefixes are tested in order and only the first match logs, so a more general prefix
	 * placed earlier takes every URL that also starts with a later one. An unmatched URL logs
	 * nothing, and the screen finishes in every case.
	 */
	private void close(){
		
		if(webUrlForLog != null ){
			if(webUrlForLog.startsWith("http://m.tieyou.com/")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_home");
			}else if(webUrlForLog.startsWith("http://m.tieyou.com/daigou")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_daigou");
			}else if(webUrlForLog.startsWith("http://m.tieyou.com/jump/home.html")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_jump_home");
			}else if(webUrlForLog.startsWith("http://m.tieyou.com/buy/home.html")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_buy_home");
			}else if(webUrlForLog.startsWith("http://www.tieyou.com/pay.php")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_pay");
			}else if(webUrlForLog.startsWith("https://secure.ctrip.com/Payment/zh-CN/Common/CreditCardPay.aspx")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_CreditCardPay");
			}else if(webUrlForLog.startsWith("http://m.tieyou.com/userOrder")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "train_userOrder");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Flight/FlightSearch.html")){
				ClientLogger.logEvent("EVENT_CLOSE_PLANE_TICKET",this,"url", "flight_search");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Flight/FlightList.html")){
				ClientLogger.logEvent("EVENT_CLOSE_PLANE_TICKET",this,"url", "flight_list");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Account/Login.html")){
				ClientLogger.logEvent("EVENT_CLOSE_TRAIN_TICKET",this,"url", "flight_login");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Flight/OrderInfo.html")){
				ClientLogger.logEvent("EVENT_CLOSE_PLANE_TICKET",this,"url", "flight_OrderInfo");
			}else if(webUrlForLog.startsWith("https://secure.ctrip.com/wapSecurity/NewCard.aspx")){
				ClientLogger.logEvent("EVENT_CLOSE_PLANE_TICKET",this,"url", "filght_NewCard");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Hotel/HotelSearch.html")){
				ClientLogger.logEvent("EVENT_CLOSE_HOTEL_TICKET",this,"url", "hotel_search");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Hotel/HotelList.html")){
				ClientLogger.logEvent("EVENT_CLOSE_HOTEL_TICKET",this,"url", "hotel_list");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Hotel/HotelDetail")){
				ClientLogger.logEvent("EVENT_CLOSE_HOTEL_TICKET",this,"url", "hotel_detail");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Hotel/OrderInfo.html")){
				ClientLogger.logEvent("EVENT_CLOSE_HOTEL_TICKET",this,"url", "hotel_OrderInfo");
			}else if(webUrlForLog.startsWith("http://m.ctrip.com/html5/Custom/OrderResult.html")){
				ClientLogger.logEvent("EVENT_CLOSE_HOTEL_TICKET",this,"url", "hotel_OrderResult");
			}
		}
		finish();
	}
	
	/**
	 * Case-insensitive prefix test. For example, "TEL:555" against "tel:" compares "TEL:" and
	 * matches, while "te" is shorter than "tel:" and returns false rather than throwing from
	 * substring.
	 */
	private boolean isMatchStartWitch(String originalStr,String sub){
		boolean isMatch = false ;
		if(originalStr.length() >= sub.length() ){
			String start = originalStr.substring(0,sub.length());
			if(start.equalsIgnoreCase(sub)){
				isMatch = true ;
			}
		}
		return isMatch;
	}
	
	/**
	 * Back closes the screen instead of stepping back in the page's history. A page can step back
	 * through the bridge's back() instead.
	 */
	@Override
	public void onBackPressed() {
		close();
	}
	
	/**
	 * Exposed to page script as "AndroidWebView", and only on API 17 and later.
	 */
	class JSInvokeClass {
		
		@JavascriptInterface
		public void back(){
			// The page calls this on the bridge's thread; the web view is driven from the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(webview != null ){
						webview.goBack();
					}
				}
			});
		}
	}
	
}
