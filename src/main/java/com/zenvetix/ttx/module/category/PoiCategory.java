/*
 * A node in a point-of-interest category tree: code, name, lazily created children, an interest
 * count, a flag that allows counting, and a flag set from the avgconsume attribute.
 */
package com.zenvetix.ttx.module.category;

import java.util.ArrayList;
import java.util.List;

public class PoiCategory {

	private String name;

	private String code;

	/**
	 * Set by loadPoiCategoryIndex from stored counts and raised by one per
	 * updatePoiCategoryInterestedIndex call.
	 */
	private int interestedIndex = 0;

	private List<PoiCategory> children;

	private boolean isHasChildren = false;

	/**
	 * Defaults to true; counting is skipped when it is false.
	 */
	private boolean isDynamic = true;

	private boolean isHaveAvgConsume = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * The list is created on the first add, so a leaf keeps a null child list and isHasChildren
	 * false.
	 */
	public void add(PoiCategory poiCate) {
		if (children == null) {
			children = new ArrayList<PoiCategory>();
			isHasChildren = true;
		}
		children.add(poiCate);
	}

	public List<PoiCategory> getChildren() {
		return children;
	}

	public boolean isHasChildren() {
		return isHasChildren;
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	@Override
	public String toString() {
		return "Poi [name=" + name + "] [code=" + code + "]  [isHasChildren="
				+ isHasChildren + "]";
	}

	/**
	 * Only the exact string "1" sets the flag; null, "0" or " 1" all clear it.
	 */
	public void setAvgConsume(String avgconsume) {
		if (HAVE_AVG_CONSUME.equals(avgconsume)) {
			isHaveAvgConsume = true;
		}else{
			isHaveAvgConsume = false;
		}
	}

	private static final String HAVE_AVG_CONSUME = "1";

	public boolean isHaveAvgConsume() {
		return isHaveAvgConsume;
	}

}
