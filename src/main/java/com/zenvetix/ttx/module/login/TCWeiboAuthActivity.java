package com.zenvetix.ttx.module.login;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.CommonIntentAction;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.protocal.TencentBindRequest;
import com.zenvetix.ttx.network.protocal.TencentSignInRequest;
import com.zenvetix.ttx.network.protocal.TencentSignInResponse;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

/**
 * Tencent Weibo sign-in (action tcweiboauth): login, or binding with extra.tcweibo.isBinding.
 */
public class TCWeiboAuthActivity extends ThirdPartyAuthActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.oauthv2;
    }

    @Override
    protected int getTitleId() {
        return R.string.tencent_login_title;
    }

    @Override
    protected String getBindingExtra() {
        return "extra.tcweibo.isBinding";
    }

    @Override
    protected String getBindingDoneResult() {
        return CommonIntentAction.RESULT_TCWEIBO_BINDING_DONE;
    }

    @Override
    protected String getThirdPartyKey() {
        return UserInfoBean.THIRD_PARTY_TENCENT;
    }

    @Override
    protected HttpRequest createBindRequest(String token, String externalId, int tokenExpired) {
        return new TencentBindRequest(token, externalId, String.valueOf(tokenExpired));
    }

    @Override
    protected HttpRequest createSignInRequest(String token, String externalId, int tokenExpired) {
        return new TencentSignInRequest(token, String.valueOf(tokenExpired), externalId);
    }

    @Override
    protected AccountBean getSignInAccount(HttpResponse response) {
        return new TencentSignInResponse(response).getAccountBean();
    }
}
