/*
 * Builds the POST body for spending coins on a reward. coinsRuleId and exchangeId are always sent
 * as plain numbers. Phone, address and email go through getEncodedParameter and are added only
 * when non-null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.AnonymousHttpPostRequest;

public class RewardApplyRequest extends AnonymousHttpPostRequest
{

    public RewardApplyRequest(long coinsRuleId,long exchangeId, String phone, String addr, String email) {
        super();
        StringBuffer data = new StringBuffer();

        data.append("coinsRuleId=").append(coinsRuleId);
        data.append("&exchangeId=").append(exchangeId);
        // With rule 3, exchange 7 and only a phone, the body is
        // "coinsRuleId=3&exchangeId=7&phone=..."; the addr argument is sent under the key address.
        if (phone != null) {
            data.append("&phone=").append(getEncodedParameter(phone));
        }
        if (addr != null) {
            data.append("&address=").append(getEncodedParameter(addr));
        }
        if (email != null) {
            data.append("&email=").append(getEncodedParameter(email));
        }

        postData = data.toString().getBytes();
    }

    @Override
    public String getSubUrl()
    {
        return "/bonus/useCoins";
    }

}
