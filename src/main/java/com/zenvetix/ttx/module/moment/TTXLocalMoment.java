/*
 * Holds one moment kept on the device: its ids, creation time, content, image list, place, two
 * sync flags and whether its text shows expanded. It is a plain data holder whose setters store
 * values as given, with no checks.
 */
package com.zenvetix.ttx.module.moment;

import com.fenvovel.ttx.data.TTXTransferObject;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;

public class TTXLocalMoment extends TTXTransferObject {

    private long momentId;
    
    private long createTime;
    
    private TTXLocalMomentContent content;
    
    /**
     * The setter keeps the caller's list itself, so later changes made through either reference
     * are seen by both.
     */
    private ArrayList<TTXLocalMomentImage> imageList;
    
    private long feedId;
    
    private PoiBean poi;
    
    /**
     * This sync flag and the one below start as false and are only changed through their setters.
     */
    private boolean isSyncToSina;
    
    private boolean isSyncToTencent;
    
    /**
     * Display state stored with the data; false, the default, means the text starts collapsed.
     */
    private boolean isShowExpandedText;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public TTXLocalMomentContent getContent() {
        return content;
    }

    public void setContent(TTXLocalMomentContent content) {
        this.content = content;
    }
    
    public ArrayList<TTXLocalMomentImage> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<TTXLocalMomentImage> imageList) {
        this.imageList = imageList;
    }

    public PoiBean getPoi() {
        return poi;
    }

    public void setPoi(PoiBean poi) {
        this.poi = poi;
    }

    public boolean isSyncToSina() {
        return isSyncToSina;
    }

    public void setSyncToSina(boolean isSyncToSina) {
        this.isSyncToSina = isSyncToSina;
    }

    public boolean isSyncToTencent() {
        return isSyncToTencent;
    }

    public void setSyncToTencent(boolean isSyncToTencent) {
        this.isSyncToTencent = isSyncToTencent;
    }

    public long getMomentId() {
        return momentId;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public boolean isShowExpandedText() {
        return isShowExpandedText;
    }

    public void setShowExpandedText(boolean isShowExpandedText) {
        this.isShowExpandedText = isShowExpandedText;
    }
}
