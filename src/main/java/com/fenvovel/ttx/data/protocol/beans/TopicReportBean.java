/*
 * Holds one topic report as a list of label and value pairs, which stays null until set.
 */
package com.fenvovel.ttx.data.protocol.beans;

import java.util.List;

/**
 * One report of a topic.
 */
public class TopicReportBean {
    private List<TopicReportDataBean> data;

    public List<TopicReportDataBean> getData() {
        return data;
    }

    public void setData(List<TopicReportDataBean> data) {
        this.data = data;
    }
}
