package com.zenvetix.ttx.module.login;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.CommonIntentAction;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.protocal.SinaBindRequest;
import com.zenvetix.ttx.network.protocal.SinaSignInRequest;
import com.zenvetix.ttx.network.protocal.SinaSignInResponse;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

/**
 * Sina Weibo sign-in (action sinaauth): login, or binding with extra.sina.isBinding.
 */
public class SinaAuthActivity extends ThirdPartyAuthActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.sina_login_screen;
    }

    @Override
    protected int getTitleId() {
        return R.string.sina_login_title;
    }

    @Override
    protected String getBindingExtra() {
        return CommonIntentAction.EXTRA_SINA_IS_BINDING;
    }

    @Override
    protected String getBindingDoneResult() {
        return CommonIntentAction.RESULT_SINA_BINDING_DONE;
    }

    @Override
    protected String getThirdPartyKey() {
        return UserInfoBean.THIRD_PARTY_SINA;
    }

    @Override
    protected HttpRequest createBindRequest(String token, String externalId, int tokenExpired) {
        return new SinaBindRequest(token, externalId, tokenExpired);
    }

    @Override
    protected HttpRequest createSignInRequest(String token, String externalId, int tokenExpired) {
        return new SinaSignInRequest(token, tokenExpired, externalId);
    }

    @Override
    protected AccountBean getSignInAccount(HttpResponse response) {
        return new SinaSignInResponse(response).getAccountBean();
    }
}
