/*
 * Exercises the older chat screen against the in-process server, from sign-in through a sent line,
 * an attached coupon and a reply. The order of setup matters: the coupon is opened and recorded as
 * browsed before the talk starts, because the attachment picker offers only recently browsed
 * coupons. Each action is checked twice, once on the screen and once in the friend's inbox on the
 * server. The inbox is polled with waitFor because messages arrive there asynchronously. The last
 * step inserts a reply on the server and expects the open screen to show it with no further
 * action.
 */
package com.zenvetix.ttx.module.im.talk;

import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.module.im.chat.ChatWithFriendTest;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.Store;

/**
 * The older chat screen: a line and an attached coupon are sent through the REST send to the
 * friend's inbox, the friend's answer from the IM stream is shown, and the attach button asks for
 * the attachment picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void aLineAndACouponReachTheFriendAndTheAnswerIsShown() {
        // The signed-in user's id becomes the expected sender of every message the friend
        // receives.
        long me = Screens.signedIn("Lin").userId;
        Store.Account kai = ChatWithFriendTest.friend("Kai", "kai@example.com");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        // The talk screen reads its partner from this extra. It is given Kai's id, so the title
        // should show Kai's name.
        open.putExtra("extra.talk.receiver", kai.userId);
        // A coupon opened in the app is recorded as browsed once its detail has loaded.
        CouponDetailTest.openCouponLink(3001, 1001);
        // Waiting here keeps the picker from opening before coupon 3001 is in the browse history.
        assertTrue(AppRun.waitFor(() -> RecentBrowseManager.getInstance().getCouponIds().contains(3001L)));
        Activity talk = AppRun.start(open);
        assertTrue(shows(talk, "Kai"));

        ((EditText) talk.findViewById(R.id.im_input_box)).setText("see you at six");
        talk.findViewById(R.id.im_send_btn).performClick();
        // The send runs through the main looper, so it is drained before the line is looked for on
        // screen.
        AppRun.idle();
        assertTrue(shows(talk, "see you at six"));
        // The server side is polled separately, because the screen can show the line before the
        // server has stored it.
        waitFor(() -> inbox(kai.userId).size() == 1);
        Map<String, Object> line = inbox(kai.userId).get(0);
        // "5" is the message name the server records for a plain line. The reply further down uses
        // the same value.
        assertEquals("5", line.get("name"));
        assertEquals(String.valueOf(me), line.get("sender"));
        assertEquals("see you at six", line.get("content"));

        // the clear button empties the line; the profile button opens Kai's profile
        ((EditText) talk.findViewById(R.id.im_input_box)).setText("never mind");
        talk.findViewById(R.id.im_close_btn).performClick();
        assertEquals("", ((EditText) talk.findViewById(R.id.im_input_box)).getText().toString());
        talk.findViewById(R.id.im_session_btn_view_profile).performClick();
        // The profile screen receives Kai's user info as JSON in the "userInfo" extra. Matching
        // the nickName field shows that it was Kai's profile that was opened.
        assertTrue(shadowOf(talk).getNextStartedActivity().getStringExtra("userInfo").contains("\"nickName\":\"Kai\""));

        // the attach button shows once the keyboard is up; it asks the picker for an attachment
        talk.findViewById(R.id.im_input_box).performClick();
        // The attach button is shown only after a delay once the input is tapped, so the looper is
        // run forward by 500 ms before checking.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View attach = talk.findViewById(R.id.im_insert_attach);
        assertEquals(View.VISIBLE, attach.getVisibility());
        attach.performClick();
        Intent pick = shadowOf(talk).getNextStartedActivity();
        assertEquals("com.fenvovel.ttx.action.im.mimehistory", pick.getAction());
        // The picker offers the recently browsed coupons; the tapped one goes back to the talk.
        Activity picker = AppRun.start(new Intent(pick));
        Screens.layout(picker);
        Screens.click(picker, "20% off roast duck");
        assertTrue(picker.isFinishing());
        // This hands the picker's result code and intent back to the talk, just as if the picker
        // had returned on its own.
        shadowOf(talk).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        int rows = ((LinearLayout) talk.findViewById(R.id.im_content_parent)).getChildCount();
        // Two rows mean the sent line and the coupon. The cleared "never mind" text was never
        // sent, so it adds no row.
        assertEquals(2, rows);
        assertTrue(shows(talk, talk.getString(R.string.coupon)));
        // The coupon becomes the second inbox entry, so index 1 holds its type and id.
        waitFor(() -> inbox(kai.userId).size() == 2);
        assertEquals("coupon", inbox(kai.userId).get(1).get("attachmentType"));
        assertEquals(3001, ((Number) inbox(kai.userId).get(1).get("attachmentId")).intValue());

        // Kai answers: it comes on the IM stream into the open talk
        AppRun.server().addMessage(me, "5", kai.userId, "fine");
        // The reply arrives over the IM stream rather than through the REST inbox, so only the
        // screen is checked.
        waitFor(() -> shows(talk, "fine"));
    }

    /**
     * Returns the messages the server holds for that user, in the order they were stored, so an
     * index tracks the order of sends.
     */
    private static List<Map<String, Object>> inbox(long userId) {
        return AppRun.server().getMessages(userId);
    }
}
