/*
 * Reads the name field from the result object in jsonRespMapper, which BaseServerResponse fills.
 * Without a result key, getSinaNames returns the empty string.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;

import java.util.Map;

public class SinaBindResponse extends BaseServerResponse 
{
    private String sinaName = "";

    @SuppressWarnings("unchecked")
    public SinaBindResponse(HttpResponse resposne) 
    {
        super(resposne);
        
        if(jsonRespMapper.containsKey("result"))
        {
            // The result object is cast to a map of strings; if it has no name key, sinaName
            // becomes null instead of empty.
            Map<String,String> result = (Map<String, String>) jsonRespMapper.get("result");
            sinaName = result.get("name");
        }
    }

    public String getSinaNames() 
    {
        return sinaName;
    }

}
