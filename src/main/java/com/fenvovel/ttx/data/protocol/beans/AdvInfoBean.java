/*
 * Carries one advertisement from the ad list as a plain data object: its images, target link or
 * activity, display places, time window, display length and audience flags. Every field is set and
 * read through a matching accessor pair with no checks. Any range or consistency between fields,
 * such as begin before end or which image goes with which place, is left to the code that reads
 * the bean.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * One ad of the /activity/ads list.
 */
public class AdvInfoBean {
    private long id;
    /** activity the ad links to, 0 when none */
    private long activityId;
    private String bannerImgUrl;
    private String fullScreenImgUrl;
    private String linkUrl;
    /** places where the ad may be shown */
    private String[] position;
    /** epoch milliseconds */
    private long beginTime;
    /** epoch milliseconds */
    private long endTime;
    /** how long a full-screen ad stays up, in seconds */
    private long showTime;
    /** shown only to signed-in users */
    private boolean signInOnly;
    /** shown only to anonymous users */
    private boolean anonymousOnly;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public String getFullScreenImgUrl() {
        return fullScreenImgUrl;
    }

    public void setFullScreenImgUrl(String fullScreenImgUrl) {
        this.fullScreenImgUrl = fullScreenImgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this bean's places too.
     */
    public String[] getPosition() {
        return position;
    }

    public void setPosition(String[] position) {
        this.position = position;
    }

    /**
     * beginTime and endTime are set independently; nothing here keeps begin before end.
     */
    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Seconds, unlike the millisecond begin and end times, so multiply by 1000 before comparing,
     * e.g. 5 becomes 5000.
     */
    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public boolean isSignInOnly() {
        return signInOnly;
    }

    /**
     * signInOnly and anonymousOnly are independent booleans; the bean does not stop both being
     * true or both false.
     */
    public void setSignInOnly(boolean signInOnly) {
        this.signInOnly = signInOnly;
    }

    public boolean isAnonymousOnly() {
        return anonymousOnly;
    }

    public void setAnonymousOnly(boolean anonymousOnly) {
        this.anonymousOnly = anonymousOnly;
    }
}
