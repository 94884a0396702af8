package com.zenvetix.ttx.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.weibo.net.Weibo;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonIntentAction;
import com.zenvetix.ttx.module.common.CommonSelfProfileCmd;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.BaseServerResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;

import java.util.HashMap;

/**
 * Signs in with a microblog account (the actions sinaauth and tcweiboauth). On this screen the user
 * names the microblog account and authorizes it; the microblog's SDK (com.weibo.net.Weibo) signs
 * that account in unless it holds a token already. With the binding extra the
 * account is bound to the signed-in user and the caller gets RESULT_OK with the binding-done key;
 * otherwise the user logs in with it (CommonSelfProfileCmd ends the screen with RESULT_OK). An
 * "rd" extra is a page that the web view opens afterwards.
 */
public abstract class ThirdPartyAuthActivity extends CommonActivity {

    /** Seconds the token is sent as valid for; the SDK stand-in keeps no expiry. */
    private static final int TOKEN_EXPIRED = 86400;

    private EditText accountName;

    /** The layout: a title, an EditText "name" for the account and a "login_button". */
    protected abstract int getLayoutId();

    protected abstract int getTitleId();

    /** The boolean extra that asks for binding instead of login. */
    protected abstract String getBindingExtra();

    /** The result key that tells the caller the binding is done. */
    protected abstract String getBindingDoneResult();

    /** The key of the account in UserInfoBean's third-party maps. */
    protected abstract String getThirdPartyKey();

    protected abstract HttpRequest createBindRequest(String token, String externalId, int tokenExpired);

    protected abstract HttpRequest createSignInRequest(String token, String externalId, int tokenExpired);

    /** The account of a sign-in response, or null when it failed. */
    protected abstract AccountBean getSignInAccount(HttpResponse response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ViewUtil.setScreenTitle(this, getTitleId());
        accountName = (EditText) findViewById(R.id.name);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                authorize();
            }
        });
    }

    private boolean isBinding() {
        return getIntent().getBooleanExtra(getBindingExtra(), false);
    }

    private void authorize() {
        String token = Weibo.getInstance().getAccessToken();
        final String name = accountName.getText().toString().trim();
        if (name.length() == 0) {
            ViewUtil.showToastMessage(this, R.string.hint_account);
            return;
        }
        if (token == null || token.length() == 0) {
            // Not signed in to the microblog yet: its SDK signs the named account in.
            token = Weibo.getInstance().authorize(name);
        }
        if (token == null || token.length() == 0) {
            ViewUtil.showToastMessage(this, R.string.sina_auth_fail);
            return;
        }
        showLoading();
        if (isBinding()) {
            NetworkTask.execute(createBindRequest(token, name, TOKEN_EXPIRED), new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    dismissLoading();
                    BaseServerResponse bindResponse = new BaseServerResponse(response);
                    if (bindResponse.isSucced() && bindResponse.getErrorCode() == 1) {
                        onBound(name);
                    } else if (bindResponse.isSucced() && bindResponse.getErrorCode() == 2) {
                        ViewUtil.showToastMessage(ThirdPartyAuthActivity.this, R.string.third_party_binding_duprecate);
                    } else {
                        ViewUtil.showToastMessage(ThirdPartyAuthActivity.this, R.string.third_party_binding_fail);
                    }
                }
            });
        } else {
            NetworkTask.execute(createSignInRequest(token, name, TOKEN_EXPIRED), new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    AccountBean accountBean = getSignInAccount(response);
                    if (accountBean != null && accountBean.getSsoToken() != null) {
                        ContextManager.getInstance().setSsoToken(accountBean.getSsoToken());
                        openRedirect();
                        CommonSelfProfileCmd.execute(ThirdPartyAuthActivity.this, accountBean);
                    } else {
                        dismissLoading();
                        ViewUtil.showToastMessage(ThirdPartyAuthActivity.this, R.string.login_failed);
                    }
                }
            });
        }
    }

    /** Records the bound account in the signed-in user's profile and hands the result back. */
    private void onBound(final String name) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UserInfoBean userInfo = ContextManager.getInstance().getAccount().getAccountBean().getUserInfo();
                if (userInfo.getThirdPartyCredential() == null) {
                    userInfo.setThirdPartyCredential(new HashMap<String, Boolean>());
                }
                if (userInfo.getThirdPartyUserName() == null) {
                    userInfo.setThirdPartyUserName(new HashMap<String, String>());
                }
                userInfo.getThirdPartyCredential().put(getThirdPartyKey(), Boolean.TRUE);
                userInfo.getThirdPartyUserName().put(getThirdPartyKey(), name);
                ContextManager.getInstance().store();
                Intent result = new Intent();
                result.putExtra(getBindingDoneResult(), true);
                setResult(RESULT_OK, result);
                // A share that asked for the binding (TTXShareFlowUtil's extras) goes now with it.
                Intent share = getIntent();
                String sync = UserInfoBean.THIRD_PARTY_SINA.equals(getThirdPartyKey()) ? TTXShareFlowUtil.SHARE_SYNC_SINA
                        : TTXShareFlowUtil.SHARE_SYNC_TCWEIBO;
                long remindUserId = share.getLongExtra(CommonIntentAction.EXTRA_SHARE_REMIND_USER_ID, 0);
                if (share.hasExtra(CommonIntentAction.EXTRA_SHARE_COUPON_ID)) {
                    TTXShareFlowUtil.startCouponForwardRequest(ThirdPartyAuthActivity.this,
                            share.getLongExtra(CommonIntentAction.EXTRA_SHARE_COUPON_ID, 0),
                            share.getLongExtra(CommonIntentAction.EXTRA_SHARE_POI_ID, 0), sync, remindUserId);
                } else if (share.hasExtra(CommonIntentAction.EXTRA_SHARE_POI_ID)) {
                    TTXShareFlowUtil.startPoiForwardRequest(ThirdPartyAuthActivity.this,
                            share.getLongExtra(CommonIntentAction.EXTRA_SHARE_POI_ID, 0), sync, remindUserId);
                } else if (share.hasExtra(CommonIntentAction.EXTRA_SHARE_FEED_ID)) {
                    TTXShareFlowUtil.startMomentForwardRequest(ThirdPartyAuthActivity.this,
                            share.getLongExtra(CommonIntentAction.EXTRA_SHARE_FEED_ID, 0), sync);
                } else if (share.hasExtra(CommonIntentAction.EXTRA_SHARE_HOTSPOT_ID)) {
                    TTXShareFlowUtil.startHotspotForwardRequest(ThirdPartyAuthActivity.this,
                            share.getLongExtra(CommonIntentAction.EXTRA_SHARE_HOTSPOT_ID, 0), sync, remindUserId);
                }
                openRedirect();
                finish();
            }
        });
    }

    private void openRedirect() {
        String redirect = getIntent().getStringExtra("rd");
        if (redirect != null) {
            ActivityFlowUtil.startWebView(this, redirect);
        }
    }
}
