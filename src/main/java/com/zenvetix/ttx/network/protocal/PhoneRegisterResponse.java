/*
 * Reads a registration result. A 200 body is parsed twice: once as a HashMap to pull out userId as
 * a long, and once as an AccountBean that getRegisterResponse returns. On any other status userId
 * stays 0 and the bean stays null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class PhoneRegisterResponse {
    long userId;
    AccountBean accountBean;

    public PhoneRegisterResponse(HttpResponse response) {
        if (response.getStatus() == 200) {

            // The body must contain a userId key, because its Number value is unboxed with
            // longValue.
            Map userAccountId = (Map) JsonSerializer.getInstance()
                    .fromJsonString(response.getResponseString(), HashMap.class);
            // The serializer may produce an Integer or a Long here, which is then read as long.
            userId = ((Number) userAccountId.get("userId")).longValue();
            // The same response string is deserialized again, so both views come from one body.
            accountBean = JsonSerializer.getInstance().fromJsonString(
                    response.getResponseString(), AccountBean.class);
        }
    }

    public AccountBean getRegisterResponse() {
        return accountBean;
    }

    public long getUserId() {
        return userId;
    }
}
