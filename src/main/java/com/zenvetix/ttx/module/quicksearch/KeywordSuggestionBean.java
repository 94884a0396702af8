/*
 * Holds one suggestion: the text shown to the user and the term used to search, as plain
 * unvalidated getters and setters.
 */
package com.zenvetix.ttx.module.quicksearch;

public class KeywordSuggestionBean {

	private String showTerm;

	private String searchTerm;

	public String getShowTerm() {
		return showTerm;
	}

	public void setShowTerm(String showTerm) {
		this.showTerm = showTerm;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

}
