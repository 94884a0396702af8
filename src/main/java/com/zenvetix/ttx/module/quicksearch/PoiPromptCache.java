/*
 * A process-wide singleton that caches keyword suggestion lists and answers typed-keyword lookups
 * from them. Lists are stored per keyword, and the empty-string key holds the default list.
 * Results computed per typed keyword are memoized in tempHints, which each save and clear() empty.
 * Lookup tries the memo first, then an exact stored keyword. Failing both, it builds a list from
 * the longest memoized prefix or the default list, plus every stored keyword that pinyin-matches.
 */
package com.zenvetix.ttx.module.quicksearch;

import android.location.Location;

import com.zenvetix.ttx.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class PoiPromptCache {

	private static PoiPromptCache instance = new PoiPromptCache();

	/**
	 * Keyword to suggestions. The "" entry is the default list, which clear() keeps.
	 */
	private Hashtable<String, List<KeywordSuggestionBean>> lists = new Hashtable<String, List<KeywordSuggestionBean>>();
	private Hashtable<String, List<KeywordSuggestionBean>> tempHints = new Hashtable<String, List<KeywordSuggestionBean>>();
	private Location location;

	private PoiPromptCache() {
	}

	public static PoiPromptCache getInstance() {
		return instance;
	}

	public synchronized boolean isPoiListExist(String keyWord) {
		return lists.containsKey(keyWord);
	}

	/**
	 * Refills the keyword's existing list object in place; a null list leaves it empty. It also
	 * records the location that getLastLocation returns.
	 */
	public synchronized void savePoiListAndLocation(List<KeywordSuggestionBean> list, Location location, String keyword) {
		List<KeywordSuggestionBean> keywordList = getPoiList(keyword);
		keywordList.clear();
		tempHints.clear();
		if (list != null)
			keywordList.addAll(list);
		this.location = location;
	}

	public synchronized void savePoi(String keyword, List<KeywordSuggestionBean> list) {
		List<KeywordSuggestionBean> poiList = getPoiList(keyword);
		poiList.clear();
		tempHints.clear();
		if (list != null)
			poiList.addAll(list);
	}

	private synchronized List<KeywordSuggestionBean> getPoiList() {
		return getPoiList("");
	}

	private synchronized List<KeywordSuggestionBean> getPoiList(String keyword) {
		List<KeywordSuggestionBean> list = lists.get(keyword);
		if (list == null) {
			list = new ArrayList<KeywordSuggestionBean>();
			lists.put(keyword, list);
		}
		return list;
	}

	/**
	 * Not synchronized, unlike the other accessors.
	 */
	public Location getLastLocation() {
		return location;
	}

	public synchronized List<KeywordSuggestionBean> getPoiFilterList(String keyWord, List<String> filter) {
		List<KeywordSuggestionBean> list = null;
		if (tempHints.containsKey(keyWord)) {
			List<KeywordSuggestionBean> exactMatchResult = tempHints.get(keyWord);
			list = filterSuggestionList(exactMatchResult, filter);
		} else if (lists.containsKey(keyWord)) {
			List<KeywordSuggestionBean> exactMatchResult = lists.get(keyWord);
			// Memoizes the stored list object itself, so the next lookup for this keyword takes
			// the first branch.
			tempHints.put(keyWord, exactMatchResult);
			list = filterSuggestionList(exactMatchResult, filter);
		} else {

			// start from the hints of the longest cached prefix, else from the default list
			List<KeywordSuggestionBean> perfectMatchResult = null;
			// For "abc" this tries "ab" then "a". The empty key is never tried, and a
			// one-character keyword skips the loop and falls back to the default list.
			for (int i = keyWord.length() - 1; i > 0; i--) {
				String tempKey = keyWord.substring(0, i);
				perfectMatchResult = tempHints.get(tempKey);
				if (perfectMatchResult != null) {
					break;
				}
			}
			if (perfectMatchResult == null)
				perfectMatchResult = getPoiList();
			List<KeywordSuggestionBean> resultList = new ArrayList<KeywordSuggestionBean>();
			if (perfectMatchResult != null)
				add(perfectMatchResult, resultList, keyWord);
			// Adds entries from every non-default stored keyword that pinyin-matches the typed
			// one. Each entry is still checked against the typed keyword and deduplicated by show
			// term.
			Enumeration<String> keys = lists.keys();
			while (keys.hasMoreElements()) {
				String keyTemp = keys.nextElement();
				if (keyTemp.length() <= 0)
					continue;
				if (PinyinUtil.isPinYinMatch(keyWord, keyTemp))
					add(lists.get(keyTemp), resultList, keyWord);
			}
			// The memo holds the result before filtering, so calls with different filters reuse
			// it.
			tempHints.put(keyWord, resultList);
			list = filterSuggestionList(resultList, filter);
		}

		return list;
	}

	/**
	 * Appends entries whose show term pinyin-matches keyWord and is not already in filterList. The
	 * duplicate check scans filterList for each entry.
	 */
	private void add(List<KeywordSuggestionBean> list, List<KeywordSuggestionBean> filterList, String keyWord) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				KeywordSuggestionBean keywordSuggestionBean = list.get(i);
				String name = keywordSuggestionBean.getShowTerm();
				if (PinyinUtil.isPinYinMatch(keyWord, name) && !contains(filterList, keywordSuggestionBean))
					filterList.add(keywordSuggestionBean);
			}
		}
	}

	private boolean contains(List<KeywordSuggestionBean> list, KeywordSuggestionBean keywordSuggestionBean) {
		for (KeywordSuggestionBean keyword : list) {
			if (keyword.getShowTerm().equals(keywordSuggestionBean.getShowTerm())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the input list itself when the list or the filter is null or empty. Otherwise it
	 * builds a new list without the filtered show terms; for example, [A,B,C] with filter [B]
	 * gives [A,C].
	 */
	private List<KeywordSuggestionBean> filterSuggestionList(List<KeywordSuggestionBean> list, List<String> filter) {
		if (list != null && list.size() != 0 && filter != null && filter.size() != 0) {
			List<KeywordSuggestionBean> resultList = new ArrayList<KeywordSuggestionBean>();
			for (KeywordSuggestionBean keywordSuggestionBean : list) {
				if (!filter.contains(keywordSuggestionBean.getShowTerm())) {
					resultList.add(keywordSuggestionBean);
				}
			}
			return resultList;
		} else {
			return list;
		}
	}

	/**
	 * Drops the memo and every keyword list except the default "" list.
	 */
	public synchronized void clear() {
		tempHints.clear();
		Enumeration<String> keys = lists.keys();
		while (keys.hasMoreElements()) {
			String keyTemp = keys.nextElement();
			if (keyTemp.length() <= 0)
				continue;
			lists.remove(keyTemp);
		}
	}
}
