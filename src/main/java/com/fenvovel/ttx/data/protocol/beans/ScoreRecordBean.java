/*
 * Holds one score change: the rule that caused it, the signed amount and when it happened, each
 * with a getter and setter.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.Date;

/**
 * One score record, as listed in "scores" of many replies.
 */
public class ScoreRecordBean {
    private String ruleName;
    /** score gained, negative when spent */
    private int score;
    /** sent as epoch milliseconds */
    private Date updateTime;

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns the stored Date itself, so changing the returned object changes this record.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
