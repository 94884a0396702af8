/*
 * Reads a Sina sign-in reply. When the base class reports success, the same jsonRespMapper is
 * mapped twice, once into an AccountBean and once into a UserInfoBean, and the user is then
 * attached to the account. Otherwise getAccountBean returns null.
 */
package com.zenvetix.ttx.network.protocal;

import com.zenvetix.ttx.network.HttpResponse;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

public class SinaSignInResponse extends BaseServerResponse {
    private AccountBean accountBean;

    public SinaSignInResponse(HttpResponse response) {
        super(response);

        if (isSucced()) {
            accountBean = JsonSerializer.getInstance().fromJsonMapper
                    (jsonRespMapper, AccountBean.class);
            UserInfoBean user = JsonSerializer.getInstance().fromJsonMapper
                    (jsonRespMapper, UserInfoBean.class);

            accountBean.setUserInfo(user);
        }
    }

    public AccountBean getAccountBean() {
        return accountBean;
    }
}
