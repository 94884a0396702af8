/*
 * Holds one labelled whole-number value of a topic report.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * One value of a topic report.
 */
public class TopicReportDataBean {
    private String label;
    /**
     * An int, so a fractional value cannot be held here.
     */
    private int value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
