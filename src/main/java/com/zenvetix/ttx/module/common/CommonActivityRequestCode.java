package com.zenvetix.ttx.module.common;

/**
 * Unified definition of Activity request code
 */
public interface CommonActivityRequestCode {
    /**
     * start take picture.
     */
    public int IMAGE_CAPTURE = 100000;

    /**
     * start pick picture from phone image gallery.
     */
    public int PICK_PICTURE = 100001;

    /**
     * start capture picture crop activity.
     */
    public int CROP_PICTURE = 100002;

    /**
     * start capture poi selector activity.
     */
    public int POI_SELECTOR = 100003;

    /**
     * start capture barcode scanner.
     */
    public int CAPTURE_SEARCH_POI_KEYWORD = 100004;
    
    /**
     * start barcode scanner.
     */
    public int CAPTURE_SEARCH_FRIEND_KEYWORD = 100005;
    /**
     * start city searcher.
     */
    public int CITY_SEARCH_REQUEST = 100006;
    /**
     * start camera activity form coupon detail to do ocr.
     */
    public int COUPON_CAPTURE_POI_REQUEST = 100007;
    /**
     * flow node start record activity request.
     */
    public int POI_START_RECORD_REQUEST = 100008;
    /**
     * call helper for send location flow.
     */
    public int LOGIN_HELPER_REQUEST = 100009;
    /**
     * start register activity.
     */
    public int REQUEST_CODE_REGISTER= 100010;
    /**
     * start change user info activity.
     */
    public int REQUEST_CODE_CHANGE_NICK= 100011;
    /**
     * start login flow.
     */
    public int LOGIN_WAYS_REQUEST = 100012;
    /**
     * start bind phone activity.
     */
    public int REQUEST_BIND_PHONE = 100013;
    /**
     * enter scan barcode interface from MainActivity
     */
    public int REQUEST_SCAN_BARCODE = 100014;
    /**
     * start image filter activity.
     */
    public int IMAGE_FILTER = 100015;
    /**
     * start select poi activity report and delete.
     */
    public int REQUEST_CODE_SELECT_POI = 100016;
    
    /**
     * start preview image activity from friend map.
     */
    public int REQUEST_CODE_MOMENT_IMAGE_PREVIEW = 100017;
    
    /**
     * Request codes run consecutively from 100000, and the next free value is 100024. Each code
     * must stay unique among these constants so that onActivityResult can tell which activity
     * returned. Reusing a value would route one activity's result to another's handling. When
     * adding a code, take the next number and keep the list in order.
     */
    public int REQUEST_CODE_THIRD_PARTY_BIND = 100018;
    
    /**
     * start pick picture from phone image gallery for user custom background.
     */
    public int PICK_PICTURE_FOR_USER_CUSTOM_BACKGROUND = 100019;
    /**
     * start crop picture for user custom background.
     */
    public int CROP_PICTURE_FOR_USER_CUSTOM_BACKGROUND = 100020;
    
    /**
     * switch to moment detail page for delete the moment
     */
    public int REQUEST_CODE_MOMENT_DETAIL = 100021;
    
    /**
     * then start sms
     */
    public int REQUEST_CODE_SENDSMS = 100022;
    
    /**
     * Select friend request.
     */
    public int REQUEST_CODE_SELECT_FRIEND = 100023;
    
}
