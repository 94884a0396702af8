/*
 * Serializable description of one server call. It carries the cache policy Action honours, the URL
 * built from the static base URL plus getSubUrl, the URL-encoded SSO token, and an optional
 * prerequisite request that NetworkTask runs first.
 */
package com.zenvetix.ttx.network;

import com.zenvetix.ttx.module.CommonProxy;
import com.zenvetix.ttx.util.ContextManager;

import java.io.Serializable;
import java.net.URLEncoder;

public abstract class HttpRequest implements Serializable  {
	/**
	 * Transient, so it is not written when the request is serialized.
	 */
	transient protected CommonProxy proxy;
	public static final int CACHE_POLICY_NO_CACHE = 0;
	public static final int CACHE_POLICY_LOCAL_CACHE_PREFERRED = 1;
	public static final int CACHE_POLICY_NETWORK_RESPONSE_PREFERRED = 2;

	/**
	 * Defaults to no caching; Action compares it against the three constants below.
	 */
	protected int cachePolicy = CACHE_POLICY_NO_CACHE;

	/**
	 * Must be assigned before getBaseUrl is called, since it is read at each call.
	 */
	public static String APP_BASE_URL;
	public static String APP_CLOUD_URL;

	@Deprecated
	public CommonProxy getProxy() {
		return proxy;
	}

	@Deprecated
	public void setProxy(CommonProxy proxy) {
		this.proxy = proxy;
	}

	public int getCachePolicy() {
		return cachePolicy;
	}

	public void setCachePolicy(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	/**
	 * Any exception while encoding is printed and null is returned instead.
	 */
	protected String getEncodedParameter(String parameter) {
		String ret = null;		
		try {
			ret = URLEncoder.encode(parameter,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Defines the cache key for this request.
	 */
	public String getCacheKey() {
		// Computed on each call, so it reflects the token stored at the time Action runs.
		return getUrl();
	}

	private static final long serialVersionUID = 8422829855110430530L;

	protected abstract String getUrl();
	public abstract String getSubUrl();

	public String getBaseUrl() {
		return APP_BASE_URL + getSubUrl();
	}

	/**
	 * Null means no prerequisite; subclasses return a request that must succeed first.
	 */
	protected HttpRequest getDependentRequest() {
		return null;
	}
	
	protected  String getSsoToken(){
		return getEncodedParameter(ContextManager.getInstance().getSsoToken());
	}

}
