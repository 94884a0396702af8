/*
 * Holds the receipt for a used coupon instance: receipt and instance ids, a message, a show-number
 * flag, the time of use and a result code. All of these are plain unchecked properties.
 */
package com.fenvovel.ttx.data.protocol.beans;

public class CouponReceiptBean {
	private long receiptId;
	/**
	 * Nothing links couponId and instId. Each is set and read on its own, and either one defaults
	 * to 0.
	 */
	private long couponId;// deprecated instid
	private long instId;

	private String message;
	private boolean showNo;
	private long usedTime;
	private String resCode;
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(long receiptId) {
		this.receiptId = receiptId;
	}

	public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	public long getInstId() {
		return instId;
	}

	public void setInstId(long instId) {
		this.instId = instId;
	}

	public boolean isShowNo() {
		return showNo;
	}

	public void setShowNo(boolean showNo) {
		this.showNo = showNo;
	}

	public long getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(long usedTime) {
		this.usedTime = usedTime;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

}
