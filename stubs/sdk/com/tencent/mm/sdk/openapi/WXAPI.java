// Stand-in for the outside chat-app share SDK: the share API. No chat app is involved: a share is
// answered at once by starting <package>.wxapi.WXEntryActivity with the answer in the Intent, and
// handleIntent turns that Intent back into a BaseResp. Written for the app's
// com.zenvetix.ttx.util.WXAPIHelper, whose callers are TTXShareFlowUtil and ActivityFlowUtil.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WXAPI {
    /** Share into a chat. */
    public static final int SCENE_SESSION = 0;
    /** Share onto the user's timeline. */
    public static final int SCENE_TIMELINE = 1;

    private static final String EXTRA_ERR_CODE = "wxapi.resp.errCode";

    private static int nextErrCode = BaseResp.ErrCode.ERR_OK;

    private final Context context;

    /**
     * @param appId the app's id at the chat service; the stand-in needs none
     */
    public WXAPI(Context context, String appId) {
        this.context = context;
    }

    /**
     * The answer to the next share only (e.g. BaseResp.ErrCode.ERR_USER_CANCEL); afterwards shares
     * answer ERR_OK again.
     */
    public static synchronized void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    private static synchronized int takeNextErrCode() {
        int errCode = nextErrCode;
        nextErrCode = BaseResp.ErrCode.ERR_OK;
        return errCode;
    }

    /**
     * Shares a web page link with a title, a description and a thumbnail (each may be null) into
     * the given scene, and answers at once through the app's WXEntryActivity.
     *
     * @return true when the answer was sent
     */
    public boolean shareWebpage(String url, String title, String description, byte[] thumbData,
            int scene) {
        if (url == null) {
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        intent.putExtra(EXTRA_ERR_CODE, takeNextErrCode());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Hands an answer carried by intent to handler.onResp.
     *
     * @return false, calling nothing, when the intent carries no answer
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_ERR_CODE,
                BaseResp.ErrCode.ERR_OK)));
        return true;
    }
}
