/*
 * Wraps a list of score records.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

public class ScoreResponseBean{
    /**
     * The field is public, so it can be set directly as well as through setScoreRecordList.
     */
    public List<ScoreRecordBean> scores;

    public void setScoreRecordList(List<ScoreRecordBean> scores) {
        this.scores = scores;
    }

    public List<ScoreRecordBean> getScoreRecordList() {
        return scores;
    }
}
