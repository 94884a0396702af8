/*
 * Shares place 1001 from its detail through the share menu and checks each outcome on the test
 * server. chooseShare taps the share button and picks a menu position; forwards reads the user's
 * stored POI forwards while holding the store's monitor. Counts are taken before each share, so
 * the tests compare growth, not absolute numbers. Position 0 posts in the app, 1 goes to WeChat, 3
 * to the weibo and 5 to SMS. The weibo path first asks to bind, signs in, and then sends the
 * pending share.
 */
package com.zenvetix.ttx.module.poi.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.poi.result.PoiResultTest;
import com.zenvetix.ttx.util.ContextManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing a place from its detail in the app, to WeChat, by SMS, and to a weibo bound on the way. */
@RunWith(RobolectricTestRunner.class)
public class PoiShareTest {

    @After
    public void release() {
        PoiDetailTest.releaseDetails();
    }

    @Test
    public void sharingInTheAppPostsAForwardMomentOfThePlace() {
        PoiResultTest.home();
        // A user with a nickname: the app asks for one before a first share in the app.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName("Walker");
        long userId = ContextManager.getInstance().getCurrentUserId();
        // Baseline count; a new forward is appended, so it lands at index shared.
        int shared = forwards(userId).size();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1001)));

        chooseShare(detail, 0);
        String sent = detail.getString(R.string.share_succed);
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(sent));
        List<Map<String, Object>> forwards = forwards(userId);
        assertEquals(shared + 1, forwards.size());
        // Read through Number so the check holds whatever numeric type the store kept.
        assertEquals(1001L, ((Number) forwards.get(shared).get("referenceId")).longValue());
        // The reference type is stored as the string "0" for this place share.
        assertEquals("0", forwards.get(shared).get("referenceType"));
        assertTrue(ShadowLegacyToast.latestTexts().contains(sent));
    }

    @Test
    public void weChatSmsAndAnUnboundWeiboLeaveTheAppOrAskToBind() {
        PoiResultTest.home();
        long userId = ContextManager.getInstance().getCurrentUserId();
        int shared = forwards(userId).size();
        Activity detail = PoiDetailTest.await(AppRun.start(PoiDetailTest.byId(1001)));

        chooseShare(detail, 1);
        // The WeChat choice starts WXEntryActivity, which nextStarted waits up to 1000 for.
        Intent weChat = AppRun.nextStarted(1000);
        assertEquals("com.zenvetix.ttx.wxapi.WXEntryActivity", weChat.getComponent().getClassName());

        chooseShare(detail, 5);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        // The SMS goes out by the mms-sms type, with its text in sms_body: the name, the address,
        // then a link ending in the place's id.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Qianmen Roast Duck, 30 Qianmen Street: "));
        assertTrue(body, body.endsWith("/web/poi?id=1001"));

        chooseShare(detail, 3);
        AlertDialog bind = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The weibo isn't bound yet, so the bind message shows, and after a 500 wait no forward
        // has been stored.
        assertEquals(detail.getString(R.string.sina_bind_msg), shadowOf(bind).getMessage().toString());
        AppRun.nextStarted(500);
        assertEquals(shared, forwards(userId).size());

        // Binding signs the typed account in to the microblog and sends the share that asked for it.
        bind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity signIn = AppRun.start(new Intent(AppRun.nextStarted(1000)));
        ((EditText) signIn.findViewById(R.id.name)).setText("walker_weibo");
        signIn.findViewById(R.id.login_button).performClick();
        // waitFor returns whether the condition came true, so this fails if the sign-in screen
        // never finishes.
        assertTrue(AppRun.waitFor(signIn::isFinishing));
        // Read while holding the store's monitor, as every store read in these tests is.
        synchronized (AppRun.server().getStore()) {
            assertEquals("walker_weibo", AppRun.server().getAccount(userId).thirdPartyUserName.get("SINA"));
        }
        // The share that asked for the binding lands as the first new forward, at index shared.
        assertTrue(AppRun.waitFor(() -> forwards(userId).size() == shared + 1));
        assertEquals(1001L, ((Number) forwards(userId).get(shared).get("referenceId")).longValue());
        // Bound now, a share goes at once.
        chooseShare(detail, 3);
        // Once bound, a weibo share goes with no dialog, taking the count to shared + 2.
        assertTrue(AppRun.waitFor(() -> forwards(userId).size() == shared + 2));
    }

    /** Taps the share button and the channel at that position of the share menu. */
    private static void chooseShare(Activity detail, int channel) {
        // Idling after the tap lets the menu show.
        detail.findViewById(R.id.share_button).performClick();
        AppRun.idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The title check makes sure the latest dialog is the share menu and not an older one.
        assertEquals(detail.getString(R.string.share_poi_title), shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(channel);
        // Idling after the pick lets the chosen channel act before the caller checks it.
        AppRun.idle();
    }

    private static List<Map<String, Object>> forwards(long userId) {
        // The store is read while holding its monitor.
        synchronized (AppRun.server().getStore()) {
            return AppRun.server().getStore().poiForwardsOf(userId);
        }
    }
}
