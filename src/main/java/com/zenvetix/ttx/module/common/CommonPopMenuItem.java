/*
 * Plain data holder for one pop-up menu entry: display name, code string, normal and focused icon
 * ids, an index, a coupon flag, and an optional list of child entries of the same type.
 */
package com.zenvetix.ttx.module.common;

import java.util.ArrayList;

public class CommonPopMenuItem {
	private String name;
	
	private String code;
	
	private int iconId;
	
	private int iconIdFocused;
	
	private int interestedIndex = 0;
    		
    private boolean isCoupon = false;
    
    /**
     * Code defaults to the empty string, and both icon ids stay 0.
     */
    public CommonPopMenuItem(String textName){
    	this.name = textName;
    	this.code = "";
    }
    
    public CommonPopMenuItem(String textName,String code){
    	this.name = textName;
    	this.code = code;
    }
    
    /**
     * The focused icon starts equal to the normal icon; call setIconIdFocused afterwards to give
     * it a different one.
     */
    public CommonPopMenuItem(String textName,String code,int iconId){
    	this.name = textName;
    	this.code = code;
    	this.iconId = iconId;
    	this.iconIdFocused = iconId;
    }
    
	public boolean isCoupon() {
		return isCoupon;
	}

	public void setCoupon(boolean isCoupon) {
		this.isCoupon = isCoupon;
	}

	public int getIconIdFocused() {
		return iconIdFocused;
	}

	public void setIconIdFocused(int iconIdFocused) {
		this.iconIdFocused = iconIdFocused;
	}

	public String getName() {
		return name;
	}
	public void setName(String textName) {
		this.name = textName;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public int getInterestedIndex() {
		return interestedIndex;
	}

	public void setInterestedIndex(int interestedIndex) {
		this.interestedIndex = interestedIndex;
	}

	public int getIconId() {
		return iconId;
	}
	
	/**
	 * Also resets the focused icon to the same id, so set the focused icon after this call, not
	 * before.
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	    this.iconIdFocused = iconId;
	}

	private ArrayList<CommonPopMenuItem> children;
	
	private boolean isHasChildren = false;
	
    public ArrayList<CommonPopMenuItem> getChildren() {
		return children;
	}

	/**
	 * Replaces the list without touching isHasChildren, unlike add.
	 */
	public void setChildren(ArrayList<CommonPopMenuItem> children) {
		this.children = children;
	}
	
	public boolean isHasChildren() {
		return isHasChildren;
	}

	public void setHasChildren(boolean isHasChildren) {
		this.isHasChildren = isHasChildren;
	}

	/**
	 * The first add creates the list and sets isHasChildren; later calls only append. A null item
	 * is appended as is.
	 */
	public void add(CommonPopMenuItem menuItem){
    	if(null == children){
    		children = new ArrayList<CommonPopMenuItem>();
    		isHasChildren = true;
    	}
    	
    	children.add(menuItem);
    	
    }
}
