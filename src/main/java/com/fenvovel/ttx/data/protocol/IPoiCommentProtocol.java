/*
 * Names the JSON keys of a poi comment, which links a poi, a feed and a user and carries content,
 * photo, rating, type and creation time; each key string is distinct.
 */
package com.fenvovel.ttx.data.protocol;

public interface IPoiCommentProtocol {
    public static final String ATTR_POICOMMENT_ID = "id";
    public static final String ATTR_POICOMMENT_POIID = "poiId";
    public static final String ATTR_POICOMMENT_FEEDID = "feedId";
    public static final String ATTR_POICOMMENT_USERID = "userId";
    public static final String ATTR_POICOMMENT_TYPE = "type";
    public static final String ATTR_POICOMMENT_CREATE_TIME = "createTime";
    public static final String ATTR_POICOMMENT_CONTENT = "content";
    public static final String ATTR_POICOMMENT_PHOTO = "photo";
    public static final String ATTR_POICOMMENT_RATING = "rating";
}
