/*
 * Base command that acts as its own service-proxy callback. Both error callbacks dismiss the
 * loading dialog and raise SHOW_COMMON_NETWORK_ERROR so CommonMediator reports the error, while
 * cancel, start and progress are ignored.
 */
package com.zenvetix.ttx.module;

import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;

public abstract class CommonNetworkCmd extends CommonCmd implements
    IServiceProxyCallback {

    public CommonNetworkCmd(CommonMvcActivity activity) {
        super(activity);
    }

    @Override
    public void onTransactionError(String requestId, IErrorMessage msg) {
        activity.dismissLoading();
        sendNotificationOnUiThread(
            CommonNotificationNames.SHOW_COMMON_NETWORK_ERROR,
            msg.getErrorMessage());
    }

    @Override
    public void onNetworkError(String requestId, IErrorMessage msg) {
        activity.dismissLoading();
        sendNotificationOnUiThread(
            CommonNotificationNames.SHOW_COMMON_NETWORK_ERROR);
    }

    @Override
    public void onTransactionCancel(String requestId) {
        // empty
    }

    @Override
    public void onTransactionStart(String requestId) {
        // empty
    }

    @Override
    public void onProgressUpdate(String requestId, int totalSize) {
        // empty
    }

}
