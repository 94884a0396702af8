/*
 * Logs in with the name and password from a notification body and adds the device details as JSON
 * to the request. execute stores the body in data, builds the request through the login proxy and
 * registers this command as the callback. The callbacks then run against that stored body, so
 * execute must come first. On success the reply becomes the account bean, the token is saved and
 * the next screen depends on the credential status. On error the loading indicator is dismissed
 * and a toast matched to the error code is shown on the UI thread.
 */
package com.zenvetix.ttx.module.login.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.CommonNetworkCmd;
import com.zenvetix.ttx.module.common.CommonSelfProfileCmd;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.friends.search.AddrBookManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.network.request.RestHttpPostRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.ILoginProxy;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.Map;

import org.puremvc.java.multicore.interfaces.INotification;

public class LoginCmd extends CommonNetworkCmd implements ILoginProxy.ILoginProxyCallback {

    /**
     * Holds the notification body from execute: index 0 is the account name and index 1 the
     * password. onLoginSuccessfully reads both entries.
     */
    String[] data;

    /**
     * Built from the login reply in onLoginSuccessfully and then passed on to the profile or
     * password-update step.
     */
    AccountBean accountBean;

    ILoginProxy proxy;

    public LoginCmd(final CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void execute(final INotification notification) {
        // Saves the coupon manager's state before the login request goes out.
        CouponManager.getInstance().store();
        // The body must be a String array with at least two entries, or this cast or the index
        // reads below throw.
        data = (String[]) notification.getBody();

        String name = data[0];
        String password = data[1];
        proxy = DefaultServiceProxyFactory.getInstance().createLoginProxy();
        // The cast assumes the proxy builds a POST request, because the device parameter is added
        // to that request's params.
        RestHttpPostRequest request = (RestHttpPostRequest) proxy
                .createLoginRequest(name, password);

        Map<String, String> deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
        // The whole device info map is serialized into one JSON string and sent under the single
        // key "deviceJson".
        request.getParams().addParams("deviceJson",
                JsonSerializer.getInstance().toJson(deviceInfo));
        // Passing this command as the callback sends the reply to onLoginSuccessfully or
        // onTransactionError.
        proxy.sendRequest(request, this);
    }

    @Override
    public void onTransactionFinish(String transactionId) {
        throw new RuntimeException("Not support");
    }

    @Override
    public void onLoginSuccessfully(String transactionId, String userToken, String secretKey,
            boolean credentialComplete, Map userInfoMapper) {
        accountBean = JsonSerializer.getInstance().fromJsonMapper(userInfoMapper,
                AccountBean.class);
        // The account id is set to the name the user typed (data[0]), not to anything taken from
        // the reply.
        accountBean.setAccountId(data[0]);
        // The token is saved globally before the address book load and before any follow-up screen
        // starts.
        ContextManager.getInstance().setSsoToken(userToken);
        AddrBookManager.getInstance().load();

        int credentialStatus = accountBean.getCredentialStatus();

        // Status 0 copies the typed password into the bean and hands it to the self-profile
        // command. Status 2 hides the popup and opens the password-update screen with the bean as
        // JSON. Any other status does nothing more in this method.
        if (credentialStatus == 0) {
            accountBean.setPassword(data[1]);
            CommonSelfProfileCmd.execute(activity, accountBean);
        } else if (2 == credentialStatus) {
            getFacade().sendNotification("HIDE_POPUP", activity);
            ActivityFlowUtil.startUpdatePwd(activity,
                    JsonSerializer.getInstance().toJson(accountBean));
        }
    }

    @Override
    public void onTransactionError(String transactionId, IErrorMessage msg) {

        // Codes 0, 2 and 3 give specific feedback here. Any other code dismisses the loading
        // indicator with the generic failure message. Toast and view work is posted to the UI thread.
        if (msg.getErrorCode() == 0) {
            // Code 0 shows the generic login failure message.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getActivity().dismissLoading();
                    Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            });
        }

        if (msg.getErrorCode() == 2) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getActivity().dismissLoading();
                    // Code 2 tells the user that the account does not exist.
                    Toast.makeText(getActivity(), R.string.account_no_exist, Toast.LENGTH_LONG)
                            .show();
                }
            });
        }

        if (msg.getErrorCode() == 3) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getActivity().dismissLoading();
                    // Code 3 builds a toast with no text and adds the inflated common toast layout
                    // to the toast's own view in a horizontal row. The casts assume that view and
                    // the layout root are both LinearLayouts.
                    Toast t = Toast.makeText(getActivity(), null, Toast.LENGTH_SHORT);

                    LinearLayout toastLayout = (LinearLayout) t.getView();
                    toastLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout container = (LinearLayout) LayoutInflater.from(activity).inflate(
                            R.layout.common_toast_layout, null);

                    toastLayout.addView(container);
                    t.show();
                }
            });
        }

        // This condition is the complement of the three checks above, so exactly one branch runs
        // for each error.
        if (msg.getErrorCode() != 0 && msg.getErrorCode() != 2 && msg.getErrorCode() != 3) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getActivity().dismissLoading();
                    Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
