/*
 * Key names for a version-check response and a three-step status scale: 0 supported, 1 partial, 2
 * not supported.
 */
package com.fenvovel.ttx.data.protocol;

public interface IVersionProtocol {
    /**
     * The values rise as support falls, from 0 to 2.
     */
    public interface VersionStatus {
        public final static int SUPPORT = 0;
        public final static int PARTIAL = 1;
        public final static int NOT_SUPORT = 2;
    }

    public final static String ATTR_NOTES = "notes";
    public final static String ATTR_LATEST_VERSION = "latestVersion";
    public final static String ATTR_DOWNLOAD_URL = "downloadUrl";
    public final static String ATTR_STATUS = "status";
}
