/*
 * Holds the user's coin and score balances as two independent long counters, each with a plain
 * getter and setter.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * The user's current coin and score balance.
 */
public class BonusBalanceBean {
    private long coins;
    private long score;

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }
}
