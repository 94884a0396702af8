/*
 * Creates an anonymous account in the background and then loads the user's own profile before
 * continuing startup. The first request's callback stores the returned SSO token in ContextManager
 * and copies the new-user flag onto EntryActivity. It then issues the profile request. That
 * request's callback wraps the profile in an Account, stores the context, stores coupons when an
 * anonymous token exists, and starts StartupAsyncTask. If either response lacks its data (a null
 * token or null user info), the chain stops and the activity's error view is shown instead. The
 * retry button on that view starts a fresh instance.
 */
package com.zenvetix.ttx.module.entry.controller;

import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.app.DeviceInfo;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.entry.EntryActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.network.protocal.UserSelfProfileRequest;
import com.zenvetix.ttx.network.protocal.UserSelfProfileResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;

public class CreateNewAccount extends CommonAsyncTask<Void, Void, Void> {

    private EntryActivity activity;

    public CreateNewAccount(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The task returns nothing itself. All results are delivered through the two request
        // listeners.
        createAnonymousAccount();
        return null;
    }

    private void createAnonymousAccount() {
        CreateAnonymousRequest request = new CreateAnonymousRequest(DeviceInfo.getInstance(), true);
        NetworkTask.execute(request, new IActionListener() {

            public void actionFinished(HttpRequest request, HttpResponse response) {
                CreateAnonymousrResponse createAnonymousrResponse = new CreateAnonymousrResponse(response);
                String anonymousSsoToken = createAnonymousrResponse.getAnonymousSsoToken();
                // A null token ends the chain here. The profile is not requested and the user is
                // shown the error view.
                if (anonymousSsoToken != null) {
                    // The token is stored in ContextManager before the profile request is issued.
                    ContextManager.getInstance().setSsoToken(anonymousSsoToken);
                    activity.setNewUser(createAnonymousrResponse.isNewUser());
                    requestUserProfile();
                } else {
                    activity.showErrorDialog();
                }

            }
        });
    }

    private void requestUserProfile() {
        UserSelfProfileRequest profileRequest = new UserSelfProfileRequest();
        NetworkTask.execute(profileRequest, new IActionListener() {

            public void actionFinished(HttpRequest request, HttpResponse response) {
                UserSelfProfileResponse profileResp = new UserSelfProfileResponse(response);
                UserInfoBean userInfobean = profileResp.getUserInfo();
                // Without user info nothing is stored and startup does not continue.
                if (userInfobean != null) {
                    startNextFlow(userInfobean);
                } else {
                    activity.showErrorDialog();
                }
            }
        });
    }

    private void startNextFlow(UserInfoBean userInfobean) {
        // The user info is given type 1 before it is wrapped in an AccountBean and Account.
        userInfobean.setUserType(1);
        AccountBean accountBean = new AccountBean();
        accountBean.setUserInfo(userInfobean);
        Account account = new Account(accountBean);
        // The account is placed in ContextManager before store is called, so the store includes
        // it.
        ContextManager.getInstance().setAccount(account);
        ContextManager.getInstance().store();

        // Coupons are stored only when ContextManager holds an anonymous SSO token.
        if (ContextManager.getInstance().getAnonymousSsoToken() != null) {
            CouponManager.getInstance().store();
        }
        // Hands over to the common startup path, which picks and opens the next screen.
        StartupAsyncTask task = new StartupAsyncTask(activity);
        task.executeTask();
    }
}
