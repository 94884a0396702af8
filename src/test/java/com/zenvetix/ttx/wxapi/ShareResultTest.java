/*
 * Runs a real share from the home screen and delivers its answer to WXEntryActivity under
 * Robolectric. A counting callback stands in for the share flow's success hook. Setup clears
 * WXAPIHelper's cached API, starts the app and home, resets toasts and registers the callback;
 * teardown clears it and stops the shared timer. Each test checks the toast, the callback count
 * and that the answer screen closes. A later handleShareSuccess call shows whether the callback
 * survived.
 */
package com.zenvetix.ttx.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPI;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.EarlierApps;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.TimerUtil;
import com.zenvetix.ttx.util.WXAPIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** A share's answer comes back to WXEntryActivity, which thanks the user only for a share that went out. */
@RunWith(RobolectricTestRunner.class)
public class ShareResultTest {

    /**
     * Home screen started fresh for each test; shares are launched from it.
     */
    private CommonActivity home;

    /**
     * Counts how often the share-success callback fires; a new instance comes with each test.
     */
    private final AtomicInteger shared = new AtomicInteger();

    @Before
    public void openHome() throws ReflectiveOperationException {
        // Called for its side effect before the app starts; the result is ignored.
        AppRun.server();
        // the helper keeps the API of the first share, made with the application of an earlier test
        Field api = WXAPIHelper.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(WXAPIHelper.getInstance(), null);
        // The app must be started before the home activity is launched.
        MainApplication.getInstance().startApp();
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.HOME);
        home = (CommonActivity) AppRun.start(intent);
        // Toasts from start-up are cleared so the assertions see only the share's.
        ShadowToast.reset();
        // what a share flow does before it shares (TTXShareFlowUtil): it asks to be told of success
        WXAPIHelper.getInstance().setWxApiCallback(shared::incrementAndGet);
    }

    @After
    public void clearCallback() {
        // The helper is a single shared instance, so a callback left behind would carry into the
        // next test.
        WXAPIHelper.getInstance().setWxApiCallback(null);
        EarlierApps.forget();
        // the ad and message-count cycles that the screen's start-up scheduled (the exit stops them)
        TimerUtil.exit();
    }

    @Test
    public void shareThatWentOutShowsThanksAndTellsTheSharerOnce() {
        Activity answer = shareTheApp();

        // Exactly one toast, the thanks message, must have been shown.
        assertEquals(Arrays.asList(answer.getString(R.string.share_succed)), ShadowLegacyToast.latestTexts());
        assertEquals(1, shared.get());
        assertTrue(answer.isFinishing());
        // the callback belongs to that one share
        WXAPIHelper.getInstance().handleShareSuccess();
        assertEquals(1, shared.get());
    }

    @Test
    public void cancelledShareClosesWithoutAWordAndForgetsTheSharer() {
        // The share's next answer carries the user-cancel code instead of success.
        WXAPI.setNextErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        Activity answer = shareTheApp();

        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, shared.get());
        assertTrue(answer.isFinishing());
        WXAPIHelper.getInstance().handleShareSuccess();
        // The cancel must also have dropped the callback, so a later success does not count.
        assertEquals(0, shared.get());
    }

    /** Shares the app as the settings screen's share item does; returns the screen of the answer. */
    private Activity shareTheApp() {
        ActivityFlowUtil.startShareAppViaWeixin(home);
        // The long wait covers the whole share flow until WXEntryActivity is started with the
        // answer.
        Intent answer = AppRun.nextStarted(20000);
        assertNotNull(answer);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Activity entry = AppRun.start(answer);
        // The answer must be handled before the caller checks toasts and finishing.
        AppRun.idle();
        return entry;
    }
}
