/*
 * Records one coin transaction: the rule it came from, the coin amount, the balance afterwards, a
 * shipping status text and when the record last changed.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.Date;

/**
 * One coin record, e.g. an award exchange.
 */
public class CoinRecordBean {
    private String ruleName;
    /** coins spent or gained by this record */
    private long coins;
    /** coin balance after this record */
    private long balance;
    /** OPEN, CONFIRMED, CANCELED or DELETED_BY_ADMIN */
    private String shippingStatus;
    /** sent as epoch milliseconds */
    private Date updateTime;

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    /**
     * Stored as sent; it is not recomputed from coins here.
     */
    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getShippingStatus() {
        return shippingStatus;
    }

    public void setShippingStatus(String shippingStatus) {
        this.shippingStatus = shippingStatus;
    }

    /**
     * Returns the stored Date object itself, which is mutable, so a caller that changes it changes
     * this record.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
