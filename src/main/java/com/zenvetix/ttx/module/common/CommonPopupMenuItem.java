/*
 * Data for one entry of CommonPopupMenu: a title, an optional code and icon, child entries that
 * make it open a nested level, and flags for a back entry and for reordering.
 */
package com.zenvetix.ttx.module.common;

import java.util.Vector;

public class CommonPopupMenuItem {
	
    private String itemCode;
    private String itemTitle;
    
    private int itemIndex;
    /**
     * Read only for dynamic entries when the menu sorts them; larger values come first.
     */
    private int positionIndex;		
    /**
     * An icon id of 0 hides the row's icon in CommonPopupMenu.
     */
    private int iconResId = 0;
    private boolean hasChildItem = false;
    private boolean isBackItem = false;
    private boolean isAllItem = false;
    private boolean isDynamic = false;
    
    private Vector<CommonPopupMenuItem> children;

    public CommonPopupMenuItem(String itemTitle, int itemIndex) {
	this.itemTitle = itemTitle;
	this.itemIndex = itemIndex;
    }

    public String getItemTitle() {
	return this.itemTitle;
    }

    public int getItemIndex() {
	return this.itemIndex;
    }

    public boolean isHasChildItem() {
	return this.hasChildItem;
    }

    public String getItemCode() {
	return this.itemCode;
    }

    /**
     * The setters that return this can be chained after the constructor; setPositionIndex and
     * setDynamic return void and cannot.
     */
    public CommonPopupMenuItem setItemCode(String code) {
	this.itemCode = code;
	return this;
    }

    public Vector<CommonPopupMenuItem> getChildren() {
	return this.children;
    }

    /**
     * Null items are ignored; the first real child creates the vector and sets hasChildItem, which
     * CommonPopupMenu checks before opening the children.
     */
    public void addChildItem(CommonPopupMenuItem item) {
	if (item != null) {
	    if (children == null) {
		children = new Vector<CommonPopupMenuItem>();
	    }
	    this.hasChildItem = true;
	    children.add(item);
	}
    }

    public int getIconResId() {
	return this.iconResId;
    }

    public CommonPopupMenuItem setIconResId(int id) {
	this.iconResId = id;
	return this;
    }

    public boolean isBackItem() {
	return this.isBackItem;
    }

    public CommonPopupMenuItem setBackItem(boolean back) {
	this.isBackItem = back;
	return this;
    }
  
    public boolean isAllItem(){
    	return this.isAllItem;
    }
    
    public CommonPopupMenuItem setAllItem(boolean isAllItem){
    	this.isAllItem = isAllItem;
    	return this;
    }
    
    public int getPositionIndex(){
    	return this.positionIndex;
    }
    
    public void setPositionIndex(int positionIndex){
    	this.positionIndex = positionIndex;
    }
    
    public boolean isDynamic(){
    	return this.isDynamic;
    }
    
    public void setDynamic(boolean isDynamic){
    	this.isDynamic = isDynamic;
    }
    
}
