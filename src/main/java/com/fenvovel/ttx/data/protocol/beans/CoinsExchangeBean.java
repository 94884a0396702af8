/*
 * Describes one coin-exchange option: its id, coin cost, shipping type and description. Three
 * flags tell which of phone, address and name the exchange asks the user for.
 */
package com.fenvovel.ttx.data.protocol.beans;

public class CoinsExchangeBean {
    /** exchange id */
    private long exchangeId;

    /** consume coins count */
    private long coins;

    /** shipping type defined in shipping interface */
    private int shippingType;

    /** description that shows how to exchange and other useful information */
    private String description;

    /**
     * Each flag defaults to false, so a bean with none set asks for no phone, address or name.
     */
    private boolean needPhone;
    private boolean needAddress;
    private boolean needName;

    public long getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(long exchangeId) {
        this.exchangeId = exchangeId;
    }

    public long getCoins() {
        return coins;
    }

    /**
     * Any long, zero or negative included, is stored without a check.
     */
    public void setCoins(long coins) {
        this.coins = coins;
    }

    /**
     * Any int is stored, and nothing here checks it against the shipping constants.
     */
    public int getShippingType() {
        return shippingType;
    }

    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getNeedPhone() {
        return needPhone;
    }

    public void setNeedPhone(boolean needPhone) {
        this.needPhone = needPhone;
    }

    public boolean getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean getNeedName() {
        return needName;
    }

    public void setNeedName(boolean needName) {
        this.needName = needName;
    }

}
