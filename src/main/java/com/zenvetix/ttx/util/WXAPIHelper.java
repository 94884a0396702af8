/*
 * A process-wide singleton between the share screens and the chat SDK. The WXAPI object is built
 * once, on the first call from any context, and then reused by both share methods and by
 * handleIntent. The success callback is a single slot that holds whatever was set last.
 * handleShareSuccess reads that slot later, possibly from a different activity than the one that
 * shared.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPI;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXServerConfigManager;

/**
 * Shares links to the chat app and routes its answer back. The answer arrives in
 * com.zenvetix.ttx.wxapi.WXEntryActivity, which passes it to handleIntent; on success that
 * activity calls handleShareSuccess, which runs the callback of the latest share.
 */
public class WXAPIHelper {

    /**
     * Told when a share has succeeded.
     */
    public interface IWXAPICallback {
        void shareSuccess();
    }

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static WXAPIHelper instance = new WXAPIHelper();

    private WXAPI api;
    private IWXAPICallback wxApiCallback;

    private WXAPIHelper() {
    }

    public static WXAPIHelper getInstance() {
        return instance;
    }

    /**
     * Created on first use with the application context, registered under the app id from the
     * server config (or the built-in default).
     */
    private synchronized WXAPI getApi(Context context) {
        if (api == null) {
            // The application context outlives every activity, so the cached api holds on to no
            // activity.
            Context appContext = context.getApplicationContext();
            String appId = SharePreferenceUtil.getString(appContext,
                    TTXServerConfigManager.TTXServerConfigWeixinAppKey);
            if (appId == null) {
                appId = TTXServerConfigManager.TTXServerConfigDefaultWeixinAppkey;
            }
            // The app id is read only on the first call, so a later change to the stored id does
            // not reach the cached api.
            api = new WXAPI(appContext, appId);
        }
        return api;
    }

    /**
     * Replaces the callback of the previous share; null clears it.
     */
    public synchronized void setWxApiCallback(IWXAPICallback callback) {
        this.wxApiCallback = callback;
    }

    public void handleShareSuccess() {
        IWXAPICallback callback;
        // The callback is read under the lock but run outside it. A callback that calls
        // setWxApiCallback therefore cannot deadlock, and other threads are not blocked while it
        // runs.
        synchronized (this) {
            callback = wxApiCallback;
        }
        if (callback != null) {
            callback.shareSuccess();
        }
    }

    /**
     * Passes an answer carried by intent to the activity's onResp.
     *
     * @return false when the intent carries no answer
     */
    public <T extends Activity & IWXAPIEventHandler> boolean handleIntent(Intent intent,
            T activity) {
        // getApi may build the api here if no share has run yet in this process.
        return getApi(activity).handleIntent(intent, activity);
    }

    /**
     * Shares the link into a chat. title, desc and thumb may be null.
     */
    public void startShareViaWeixinSession(CommonActivity activity, String url, String title,
            String desc, byte[] thumb) {
        getApi(activity).shareWebpage(url, title, desc, thumb, WXAPI.SCENE_SESSION);
    }

    /**
     * Shares the link onto the user's timeline. title, desc and thumb may be null.
     */
    public void startShareViaWeixinTimeline(CommonActivity activity, String url, String title,
            String desc, byte[] thumb) {
        getApi(activity).shareWebpage(url, title, desc, thumb, WXAPI.SCENE_TIMELINE);
    }
}
