/*
 * Parses a coupon-forward reply. A status string decides whether the forward succeeded, and an
 * optional scores array becomes a list of ScoreRecordBean; both are read from the same top-level
 * JSON object.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.ScoreRecordBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponForwardResponse
{
    boolean isForwardSuccess;
    /**
     * Created up front, so getScoreRecordList returns an empty list, never null, on a non-200
     * reply or when scores is absent.
     */
    List<ScoreRecordBean> scoreRecordList = new ArrayList<ScoreRecordBean>();

    public boolean isForwardSuccess()
    {
        return isForwardSuccess;
    }

    public List<ScoreRecordBean> getScoreRecordList()
    {
        return scoreRecordList;
    }

    public CouponForwardResponse(HttpResponse httpResponse)
    {
        if (httpResponse.getStatus() == 200)
        {
            Map mapper = JsonSerializer.getInstance().fromJsonString(httpResponse.getResponseString(), Map.class);
            String status = (String) mapper.get("status");
            // Only the exact string "1" counts as success; a missing status key gives null and so
            // false.
            isForwardSuccess = "1".equals(status);
            // A missing scores key leaves the list empty. Each element is cast to Map, so every
            // entry must be a JSON object.
            List list = (List) mapper.get("scores");
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    Map map = (Map) list.get(i);
                    ScoreRecordBean scoreRecordBean = JsonSerializer.getInstance().fromJsonMapper(
                            map, ScoreRecordBean.class);
                    scoreRecordList.add(scoreRecordBean);
                }
            }
        }
    }
}
