package com.zenvetix.ttx.module.poi.selector;

import android.location.Location;

import com.zenvetix.ttx.util.PinyinUtil;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Singleton cache. lists keeps raw results per keyword, with the "" key as the base list.
 * tempHints memoizes filtered results per keyword.
 */
public class PoiSelectorCache {

	private static PoiSelectorCache instance = new PoiSelectorCache();

	/** poi lists by keyword */
	private Hashtable<String, List<PoiBean>> lists = new Hashtable<String, List<PoiBean>>();

	/** filtered poi lists by keyword */
	private Hashtable<String, List<PoiBean>> tempHints = new Hashtable<String, List<PoiBean>>();

	/** the cache location */
	private Location location;

	/** constructor */
	private PoiSelectorCache() {

	}

	/** singleton factory */
	public static PoiSelectorCache getInstance() {
		return instance;
	}

	/** whether a POI list exists for the keyword */
	public synchronized boolean isPoiListExist(String keyword) {
		return lists.containsKey(keyword);
	}

	/** save POI list */
	public synchronized void savePoiListAndLocation(List<PoiBean> list,
			Location location, String keyword) {

		List<PoiBean> poiList = getPoiList(keyword);
		poiList.clear();
		// Saving any list drops every filtered result, since those may have been built from the
		// old data.
		tempHints.clear();
		if (list != null) {
			poiList.addAll(list);
		}
		this.location = location;
	}

	/** get POI list */
	private synchronized List<PoiBean> getPoiList() {
		return getPoiList("");
	}

	/**
	 * Returns the POI list stored under the keyword, creating and storing an
	 * empty one if none exists.
	 */
	private synchronized List<PoiBean> getPoiList(String keyword) {
		List<PoiBean> list = lists.get(keyword);
		if (list == null) {
			list = new ArrayList<PoiBean>();
			lists.put(keyword, list);
		}
		return list;
	}

	/** get cache location */
	public Location getLastLocation() {
		return location;
	}

	/** get POI list of the keyword */
	public synchronized List<PoiBean> getPoiFilterList(String keyword) {
		// if filtered indicies have existed, return it directly.
		if (tempHints.containsKey(keyword)) {
			// An exact keyword hit is memoized unfiltered.
			return tempHints.get(keyword);
		} else if (lists.containsKey(keyword)) {
			final List<PoiBean> exactMatchResult = lists.get(keyword);
			tempHints.put(keyword, exactMatchResult);
			return exactMatchResult;
		}

		// first, look for base result
		// if there isn't the base result, using the last one.
		List<PoiBean> filter = null;
		// The longest memoized prefix is tried first: for "abcd" it checks "abc", then "ab", then
		// "a". The empty prefix is never checked; the base list is used instead.
		for (int i = keyword.length() - 1; i > 0; i--) {
			String tempKey = keyword.substring(0, i);
			filter = tempHints.get(tempKey);
			if (filter != null) {
				break;
			}
		}

		if (filter == null) {
			filter = getPoiList();
		}

		List<PoiBean> filterList = new ArrayList<PoiBean>();
		add(filter, filterList, keyword);

		// Also merges stored lists whose keyword pinyin-matches. The "" key is skipped because the
		// base list was already used as the fallback.
		Enumeration<String> keys = lists.keys();
		String keyTemp;
		while (keys.hasMoreElements()) {
			keyTemp = keys.nextElement();

			if (keyTemp.length() > 0
					&& PinyinUtil.isPinYinMatch(keyword, keyTemp)) {
				add(lists.get(keyTemp), filterList, keyword);
			}
		}

		tempHints.put(keyword, filterList);
		return filterList;
	}

	private void add(List<PoiBean> src, List<PoiBean> deist,
			String keyWord) {

		if (src != null) {
			PoiBean poiBean;
			String name;
			String address;
			for (int i = 0; i < src.size(); i++) {

				poiBean = src.get(i);
				name = poiBean.getName();
				address = poiBean.getAddress();
				if ((PinyinUtil.isPinYinMatch(keyWord, name) || PinyinUtil
						.isPinYinMatch(keyWord, address))
						&& !contains(deist, poiBean)) {
					deist.add(poiBean);
				}
			}
		}
	}

	private boolean contains(List<PoiBean> src, PoiBean desc) {
		for (PoiBean poi : src) {
			if (poi.getId() == desc.getId()
					&& poi.getTnPoiId() == desc.getTnPoiId()) {
				return true;
			}
		}

		return false;
	}


	/** clear */
	public synchronized void clear() {
		tempHints.clear();

		Enumeration<String> keys = lists.keys();
		String keyTemp;
		while (keys.hasMoreElements()) {
			keyTemp = keys.nextElement();
			// Only the "" base list survives a clear.
			if (keyTemp.length() > 0) {
				lists.remove(keyTemp);
			}
		}
	}
}
