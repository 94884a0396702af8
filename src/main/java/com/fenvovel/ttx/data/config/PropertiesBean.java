/*
 * Holds a flat set of string configuration values as a mutable bean. Each private field is read
 * and written only through its own getter and setter pair. There is no validation, default or
 * derived value, so every field stays null until its setter is called.
 */
package com.fenvovel.ttx.data.config;

public class PropertiesBean {
	/**
	 * A plain string value, distinct from Object.hashCode. The class overrides neither equals nor
	 * hashCode.
	 */
	private String hashcode;
	private String train;
	private String feedUrl;
	private String bookingUrl;
	private String hotel;
	private String airline;
	private String couponUrl;
	private String navUrl;
	private String poiUrl;
	private String webviewScript;
	private String weixinAppkey;
	private String hotspotUrl;
	
	public String getPoiUrl() {
		return poiUrl;
	}
	public void setPoiUrl(String poiUrl) {
		this.poiUrl = poiUrl;
	}
	public String getFeedUrl() {
		return feedUrl;
	}
	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}
	
	public String getCouponUrl() {
		return couponUrl;
	}
	public void setCouponUrl(String couponUrl){
		this.couponUrl = couponUrl;
	}
	public String getHotspotUrl() {
		return hotspotUrl;
	}
	public void setHotspotUrl(String hotspotUrl) {
		this.hotspotUrl = hotspotUrl;
	}
	public String getBookingUrl() {
		return bookingUrl;
	}
	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}
	
	public String getNavUrl() {
		return navUrl;
	}
	public void setNavUrl(String navUrl) {
		this.navUrl = navUrl;
	}
	
	public String getTrain() {
		return train;
	}
	public void setTrain(String train) {
		this.train = train;
	}
	public String getHotel() {
		return hotel;
	}
	public void setHotel(String hotel) {
		this.hotel = hotel;
	}
	public String getAirline() {
		return airline;
	}
	public void setAirline(String airline) {
		this.airline = airline;
	}
	public String getHashcode() {
		return hashcode;
	}
	public void setHashcode(String hashcode) {
		this.hashcode = hashcode;
	}
	
	public String getWebviewScript() {
		return webviewScript;
	}
	public void setWebviewScript(String webviewScript) {
		this.webviewScript = webviewScript;
	}
	
	public String getWeixinAppkey() {
		return weixinAppkey;
	}
	public void setWeixinAppkey(String weixinAppkey) {
		this.weixinAppkey = weixinAppkey;
	}
	
}
