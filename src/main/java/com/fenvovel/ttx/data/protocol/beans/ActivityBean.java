/*
 * Holds the text of one activity as a plain data object, filled through its setter and read
 * through its getter.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * The activity part of an activity page (see ActivityDetailBean).
 */
public class ActivityBean {
    /** activity text shown on the activity page */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
