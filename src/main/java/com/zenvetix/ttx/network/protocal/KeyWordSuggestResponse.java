/*
 * Turns an HTTP response into a list of keyword suggestions. Only a non-null response with status
 * 200 is parsed: its body is deserialized into the nested holder class and that holder's
 * keywordList is kept.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.module.quicksearch.KeywordSuggestionBean;
import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.List;

public class KeyWordSuggestResponse {
    private List<KeywordSuggestionBean> result;
    
    public KeyWordSuggestResponse(HttpResponse response) {
        // A null response or any other status leaves result null, so callers of getSuggestList
        // must handle null.
        if (response != null && response.getStatus() == 200) {
            KeyWordSuggestPoiResult keyWordSuggestPoiResult = JsonSerializer.getInstance()
                    .fromJsonString(response.getResponseString(), KeyWordSuggestPoiResult.class);
            result = keyWordSuggestPoiResult.getKeywordList();
        }

    }
    
    public List<KeywordSuggestionBean> getSuggestList() {
        return result;
    }
    
    /**
     * Shape the body is read into; its single list field receives the parsed suggestions.
     */
    static class KeyWordSuggestPoiResult{
        List<KeywordSuggestionBean> keywordList;

        public List<KeywordSuggestionBean> getKeywordList() {
            return keywordList;
        }

        public void setKeywordList(List<KeywordSuggestionBean> keywordList) {
            this.keywordList = keywordList;
        }
        
    }
}
