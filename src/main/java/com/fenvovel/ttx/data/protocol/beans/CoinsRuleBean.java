/*
 * Describes one award offered for coins: its name, photo, cost, validity window, description,
 * price text and a list of CoinsExchangeBean exchange options. The fields are plain data set and
 * read through accessors. Nothing here checks that the window is ordered, that the cost is
 * positive or that the exchange list is present.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * An award that can be exchanged for coins.
 */
public class CoinsRuleBean {
    private long id;
    private String name;
    private String photo;
    /** coins needed */
    private long coins;
    /** epoch milliseconds */
    private long beginTime;
    /** epoch milliseconds */
    private long endTime;
    private String description;
    /** price text as shown */
    private String marketPrice;
    /** the ways the award can be exchanged */
    private List<CoinsExchangeBean> coinsExchange;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Both bounds are epoch milliseconds, so they compare directly with
     * System.currentTimeMillis().
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    /**
     * Kept as text rather than a number, so it cannot take part in arithmetic with coins without
     * parsing.
     */
    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    /**
     * Returns the list itself, null until set, so callers must check before iterating.
     */
    public List<CoinsExchangeBean> getCoinsExchange() {
        return coinsExchange;
    }

    public void setCoinsExchange(List<CoinsExchangeBean> coinsExchange) {
        this.coinsExchange = coinsExchange;
    }
}
