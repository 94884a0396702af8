/*
 * Keeps the raw body of a 200 response as a string, returned by getUrl, with no JSON parsing;
 * other statuses give null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

public class ScoreIntroduceResponse
{

    private String url;

    public ScoreIntroduceResponse(HttpResponse response) {
        super();
        if (response.getStatus() == 200) {
            url = response.getResponseString();
        }
    }

    public String getUrl()
    {
        return url;
    }

}
