/*
 * Builds a POST body that looks users up by exact nickname. A criteria map holds the encoded name
 * in a one-element value list, exactMatch set to true and type 0. The map is serialized to JSON
 * and sent as crieriaJson, together with idx 0 and cnt 1.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpPostRequest;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchUserRequest extends HttpPostRequest
{

    /**
     * Type 0 is the value sent in the criteria for a name search.
     */
    private final int SEARCH_BY_NAME = 0;

    private int startIndex = 0;

    private int count = 1;

    public SearchUserRequest(String firstNickName) {
        StringBuffer data = new StringBuffer();

        Map<String, Object> crieriaJsonMapper = new HashMap<String, Object>();
        ArrayList<String> value = new ArrayList<String>();
        // The name is encoded before it goes into the JSON; the JSON string itself is appended to
        // the body without getEncodedParameter.
        value.add(getEncodedParameter(firstNickName));

        crieriaJsonMapper.put("value", value);
        crieriaJsonMapper.put("exactMatch", true);
        crieriaJsonMapper.put("type", SEARCH_BY_NAME);

        String crieriaJson = JsonSerializer.getInstance().toJson(crieriaJsonMapper);

        data.append("crieriaJson=").append(crieriaJson);
        // startIndex and count are never changed after initialization, so every request asks for
        // one result starting at index 0.
        data.append("&idx=").append(startIndex);
        data.append("&cnt=").append(count);
        postData = data.toString().getBytes();
    }

    @Override
    public String getSubUrl()
    {
        return "/identity/searchUser";
    }

}
