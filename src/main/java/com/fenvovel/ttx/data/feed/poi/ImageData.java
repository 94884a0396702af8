/*
 * Coupon data for the "IMAGE" type. It adds a content string read from the "content" key, null
 * when absent.
 */
package com.fenvovel.ttx.data.feed.poi;

import java.util.Map;

public class ImageData extends Coupon.CommonCouponData {

	private String content;
    protected ImageData(Map jsonMapper)
    {
        super(jsonMapper);
        content=(String)jsonMapper.get("content");
    }
    
    public String getContent(){
    	return content;
    }

}
