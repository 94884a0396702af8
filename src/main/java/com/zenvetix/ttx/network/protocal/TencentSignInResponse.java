/*
 * On success, turns a sign-in reply into an AccountBean with its user info attached. Both beans
 * are mapped from the same top-level JSON map held by the base response.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class TencentSignInResponse extends BaseServerResponse {

    private AccountBean accountBean;

    public TencentSignInResponse(final HttpResponse response) {
        super(response);
        // On failure accountBean stays null, so callers must check success or null before use.
        if (isSucced()) {
            accountBean = JsonSerializer.getInstance().fromJsonMapper(jsonRespMapper, AccountBean.class);
            final UserInfoBean user = JsonSerializer.getInstance().fromJsonMapper(jsonRespMapper,
                    UserInfoBean.class);
            // The user fields sit beside the account fields at the top level, so the second
            // mapping reads the same map rather than a nested object.
            accountBean.setUserInfo(user);

        }

    }

    public AccountBean getAccountBean() {
        return accountBean;
    }
}
