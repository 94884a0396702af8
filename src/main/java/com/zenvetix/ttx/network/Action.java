/*
 * Runs one HttpRequest to completion on the calling thread and hands the result to an
 * IActionListener. execute reads or writes the shared URL cache according to the request's cache
 * policy. generateRequest builds a GET or POST with location parameters added. The request is sent
 * with an Apache HttpClient, through the WAP proxy on a non-WiFi WAP connection, and a gzip body
 * is unpacked. A network exception falls back to cached bytes under the network-preferred policy;
 * otherwise the listener receives STATUS_UNKNOWN_ERROR.
 */
package com.zenvetix.ttx.network;

import android.location.Location;
import android.util.Log;

import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class Action {
	protected HttpRequest request;
	protected IActionListener listener;
	/**
	 * Applied to both the connect timeout and the socket read timeout, in milliseconds (20
	 * seconds).
	 */
	protected static final int DEFAULT_TIMEOUT = 20000;
	/**
	 * Size of the buffer used for each read of the response body.
	 */
	protected static final int MAX_READ_SIZE = 4096;

	Action(HttpRequest request, IActionListener listener) {
		this.request = request;
		this.listener = listener;
	}

	void execute() {
		HttpResponse response = new HttpResponse();
		// The key comes from getUrl() before generateRequest appends lat/lon, so responses fetched
		// from different positions share one cache entry.
		String cacheKey = request.getCacheKey();
		int cachePolicy = request.getCachePolicy();
		{
			byte[] cache;
			// Only the local-preferred policy reads the cache before the network; a hit reports
			// status 200 and never opens a connection.
			boolean useLocalCache = (cachePolicy == HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED);
            if (useLocalCache && (cache = UrlCacheManager.getInstance().get(cacheKey)) != null) {
	            response.setStatus(HttpResponse.STATUS_OK);
	            response.setResponse(cache);
	            listener.actionFinished(request, response);
	            return;
            }
		}
		HttpUriRequest httpRequest = generateRequest();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(),
				DEFAULT_TIMEOUT);
		// set proxy
		if (HandsetUtil.getInstance().isWapConnection()&& !HandsetUtil.getInstance().isWiFiConnected()) {
			String proxy = HandsetUtil.getInstance().getWapProxy();
			String[] proxyTuple = HandsetUtil.parseHostAndPort(proxy);
			// parseHostAndPort must yield exactly a host and a port; otherwise the request goes
			// out without a proxy and an error is logged.
			if (proxyTuple != null && proxyTuple.length == 2) {
				HttpHost proxyHost = new HttpHost(proxyTuple[0],
						Integer.parseInt(proxyTuple[1]));
				httpClient.getParams().setParameter("http.route.default-proxy",
						proxyHost);
				Log.d("TTX", "connecting using proxy"+proxy);
			} else {
				Log.e("TTX", "wap proxy setting is wrong.");
			}
		}

		InputStream is = null;
		try {
			org.apache.http.HttpResponse raw = httpClient.execute(httpRequest);
			int code = raw.getStatusLine().getStatusCode();
			response.setStatus(code);
			Log.d("TTX","server response code "+code + "[request-"+request.getClass().getName());
			if (code == HttpResponse.STATUS_INVALID_TOKEN){
				Log.d("TTX","token invalid");
			}
			// Codes other than 200, 405 and 406 fall through, so the listener gets that status
			// with no body.
			switch (code) {
			case HttpResponse.STATUS_OK:

				is = raw.getEntity().getContent();
				//support gzip.
				Header contentEncoding = raw.getFirstHeader("Content-Encoding");
				// The match ignores case and accepts any value containing "gzip", for example
				// "GZIP" or "x-gzip".
				if (contentEncoding != null && contentEncoding.getValue().toLowerCase().contains("gzip")) {
					is = new GZIPInputStream(is);
				}
				// read data
				byte[] data = new byte[MAX_READ_SIZE];
				int cnt = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads up to 4096 bytes at a time and stops when read returns -1 at end of
				// stream.
				while ((cnt = is.read(data)) > 0) {
					bos.write(data, 0, cnt);
				}
				byte[] result = bos.toByteArray();
				// Both caching policies store a successful body; CACHE_POLICY_NO_CACHE never
				// writes.
				switch (cachePolicy) {
				case HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED:
				case HttpRequest.CACHE_POLICY_NETWORK_RESPONSE_PREFERRED:
					UrlCacheManager.getInstance().put(cacheKey, result);
					break;
				}
				response.setResponse(result);
				break;
			case HttpResponse.STATUS_INVALID_TOKEN:
			case HttpResponse.STATUS_TOKEN_EXPIRE:
				TNMessageCenter.defaultMessageCenter().postNotification(
						"ttx.notification.badToken", null);
				// Returns without calling the listener; the finally block still closes the stream.
				return;
			}
		} catch (Exception e) {
			//request hit exception, try cache if necessary
			if (cachePolicy == HttpRequest.CACHE_POLICY_NETWORK_RESPONSE_PREFERRED){
				byte []cache = UrlCacheManager.getInstance().get(cacheKey);
				if (cache != null){
					response.setStatus(HttpResponse.STATUS_OK);
		            response.setResponse(cache);
		            listener.actionFinished(request, response);
		            return;
				}
			}
			response.setStatus(HttpResponse.STATUS_UNKNOWN_ERROR);
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		listener.actionFinished(request, response);
	}

	private HttpUriRequest generateRequest() {
		HttpUriRequest httpRequest = null;
		String url = request.getUrl();
		// Location is appended unless the URL already has both "lat=" and "lon=", e.g. "/x?a=1"
		// becomes "/x?a=1&lat=..&lon=..", and "/x" becomes "/x?lat=..&lon=..".
		if (!(url.contains("lat=") && url.contains("lon="))){
			Location location = TTXLocationManager.getInstance().getLastLocation();
			if (location != null) {
				if (url.contains("?")) {
					url += "&lat=" + location.getLatitude() + "&lon="
							+ location.getLongitude();
				} else {
					url += "?lat=" + location.getLatitude() + "&lon="
							+ location.getLongitude();
				}
			}
		}
		// Any request that is not an HttpGetRequest is cast to HttpPostRequest, whose postData
		// becomes the body.
		if (request instanceof HttpGetRequest) {
			httpRequest = new HttpGet(url);
			httpRequest.addHeader("Accept-Encoding", "gzip");
		} else {
			HttpPostRequest postRequest = (HttpPostRequest) request;
			HttpPost e = new HttpPost(url);
			e.addHeader("Content-Type", postRequest.getContentType());
			e.addHeader("Accept-Encoding", "gzip");
			HttpEntity entity = new ByteArrayEntity(postRequest.postData);
			e.setEntity(entity);
			httpRequest = e;
		}
		return httpRequest;
	}
}
