/*
 * Holds the reply of the version check: an upgrade status, the newest version, where to download
 * it and its notes, all as strings.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * Reply of the version check.
 */
public class VersionResponseBean {
    /** "0" no upgrade, "1" optional, "2" forced */
    private String status;
    private String latestVersion;
    private String downloadUrl;
    /** release notes */
    private String notes;

    /**
     * Compared as text, so "1" and " 1" are different values here, and an unset bean returns null
     * rather than "0".
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
