package com.zenvetix.ttx.module.message;

import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.TimerUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import standin.server.StandInServer;

/**
 * The broadcast and remind messages (My messages from the profile, the reminds-only screen),
 * fetched from the server, opened, marked read and deleted on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    /**
     * Sender of the seeded reminders, a user other than the signed-in one.
     */
    private static final long OTHER_USER = 99L;

    private StandInServer server;
    private Activity home;
    /**
     * Id of the account the app is signed in with; every seeded message is addressed to it.
     */
    private long me;

    @Before
    public void startApp() {
        server = AppRun.server();
        home = AppRun.toHome();
        // Read only after AppRun.toHome, so it is the account that startup signed in.
        me = ContextManager.getInstance().getCurrentUserId();
        // what an earlier test of this JVM left in the device's stores is read
        TTXRemindMsgManager.getInstance().setAllRead();
    }

    @After
    public void endApp() {
        Screens.endApp();
        TimerUtil.exit();
    }

    @Test
    public void profileOpensNoticesAndRemindersThatTheServerHeld() {
        // The id is kept so it can be compared with the detail intent's "messageId" extra and used
        // to find the device copy. 6001 is the linked activity id; the second notice passes 0 and
        // so links nothing.
        long duck = id(server.addNotice(me, "Duck week", "Roast duck all week", 6001));
        server.addNotice(me, "Maintenance tonight", "We update the servers at 2 am", 0);

        click(home, home.getString(R.string.user_center));
        // The intent started by the tap is taken from the queue and started as a real activity;
        // the same pattern opens the box below.
        Activity profile = AppRun.start(AppRun.nextStarted(1000));
        waitFor(() -> shows(profile, profile.getString(R.string.message_notifacation)));
        click(profile, profile.getString(R.string.message_notifacation));
        Activity box = AppRun.start(AppRun.nextStarted(1000));
        assertEquals(MyMessageActivity.class, box.getClass());

        // the notices tab opens first and fetches; a linked notice shows its text, a plain one not
        waitFor(() -> layout(box) && shows(box, "Duck week") && shows(box, "Maintenance tonight"));
        assertTrue(shows(box, "Roast duck all week"));
        assertFalse(shows(box, "We update the servers at 2 am"));
        // Server records of type "16" with a TRUE "new" flag are counted, so this waits for the
        // fetch to clear the flag on the server.
        waitFor(() -> unreadOnServer("16") == 0);

        // the reminders tab fetches the reminders, and opening it marks them read on the device
        // (a reminder held before the box opens would open it on the reminders)
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"share_poi\",\"nicknames\":[\"Mei\"]}");
        // its push brings it to the device first
        waitFor(() -> TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1);
        click(box, box.getString(R.string.my_message_reminds));
        waitFor(() -> layout(box) && shows(box, "Mei") && shows(box, box.getString(R.string.my_shared_poi)));
        // Both counts are checked: the device store and the server's records of type "14".
        assertEquals(0, TTXRemindMsgManager.getInstance().getUnReadMessageCount());
        assertEquals(0, unreadOnServer("14"));

        // a tapped notice is read, and its activity opens
        click(box, box.getString(R.string.my_message_broadcase));
        // The tab switch changed the rows, so the views are laid out again before a row is tapped
        // by its text.
        layout(box);
        click(box, "Duck week");
        Intent detail = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.ACTIVITY_DETAIL, detail.getComponent().getClassName());
        assertEquals(6001L, detail.getLongExtra("activityId", 0));
        assertEquals(duck, detail.getLongExtra("messageId", 0));
        // 16 matches the "16" type name the notices carry on the server.
        assertEquals(16, detail.getIntExtra("type", 0));
        assertFalse(inner(duck).isNew());
    }

    @Test
    public void deletingAMessageRemovesItOnlyOnTheDevice() {
        long notice = id(server.addNotice(me, "Snack festival", "Music and snacks", 6002));
        // Opened straight from an intent; the box starts on the notices tab, as in the first test.
        Activity box = AppRun.start(new Intent(home, MyMessageActivity.class));
        waitFor(() -> layout(box) && shows(box, "Snack festival"));

        // Item id 1 at position 0 is how this test deletes the first notice row; item id 2 is used
        // on the reminders tab below.
        box.onContextItemSelected(new RowMenuItem(1, 0));
        layout(box);
        assertFalse(shows(box, "Snack festival"));
        // The device list no longer holds the bean, while the next line shows the server still has
        // the record.
        assertNull(inner(notice));
        assertTrue(server.getMessages(me).stream().anyMatch(m -> id(m) == notice));

        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"like\",\"nicknames\":[\"Kai\"]}");
        waitFor(() -> TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1);
        click(box, box.getString(R.string.my_message_reminds));
        waitFor(() -> layout(box) && shows(box, "Kai"));
        box.onContextItemSelected(new RowMenuItem(2, 0));
        layout(box);
        assertFalse(shows(box, "Kai"));
        // With its only reminder gone, the reminders tab shows its empty-result container.
        assertTrue(box.findViewById(R.id.reminds_no_result_container).isShown());
    }

    @Test
    public void remindsScreenShowsOnlyUnreadRemindersAndReadsThemOnLeaving() {
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"reply\",\"content\":\"see you\",\"nicknames\":[\"Ann\"]}");
        // Ann's reply is fetched and then marked read before Bo's like arrives, so Bo is the only
        // unread reminder.
        TTXRemindMsgManager.getInstance().queryRemindMessage(null);
        waitFor(() -> TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1);
        TTXRemindMsgManager.getInstance().setAllRead();
        server.addMessage(me, "14", OTHER_USER, "{\"actionType\":\"like\",\"nicknames\":[\"Bo\"]}");
        TTXRemindMsgManager.getInstance().queryRemindMessage(null);
        waitFor(() -> TTXRemindMsgManager.getInstance().getUnReadMessageCount() == 1);

        // the Moments banner's screen
        ActivityController<TTXMyRemindMessageActivity> controller = Robolectric.buildActivity(
                TTXMyRemindMessageActivity.class, new Intent(home, TTXMyRemindMessageActivity.class)).setup();
        // setup() takes the screen through create, start and resume; the controller is kept so the
        // test can pause it later.
        Activity reminds = controller.get();
        layout(reminds);
        assertTrue(shows(reminds, reminds.getString(R.string.remind)));
        assertTrue(shows(reminds, "Bo"));
        assertFalse(shows(reminds, "Ann"));
        // Showing the reminder does not mark it read by itself.
        assertEquals(1, TTXRemindMsgManager.getInstance().getUnReadMessageCount());

        // Pausing the screen, as leaving it would, is what sets the count to 0.
        controller.pause();
        assertEquals(0, TTXRemindMsgManager.getInstance().getUnReadMessageCount());
    }

    /**
     * Always returns true, so a layout pass can be chained with && in front of the shows checks
     * inside a waitFor condition.
     */
    private static boolean layout(Activity activity) {
        Screens.layout(activity);
        return true;
    }

    private static long id(Map<String, Object> message) {
        // Widened through Number because the record may hold an Integer or a Long.
        return ((Number) message.get("id")).longValue();
    }

    /**
     * Linear scan of the device's notice list; returns null when no bean has the id, which is how
     * the deletion test proves removal.
     */
    private static MessageBean inner(long id) {
        for (MessageBean bean : TTXInnerMsgManager.getInstance().getMessageListBean()) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }

    private int unreadOnServer(String type) {
        int count = 0;
        for (Map<String, Object> m : server.getMessages(me)) {
            // Only a value equal to Boolean.TRUE counts, so a missing or non-boolean "new" counts
            // as read.
            if (type.equals(m.get("name")) && Boolean.TRUE.equals(m.get("new"))) {
                count++;
            }
        }
        return count;
    }

    /** The "Delete" item of a list row's long-press menu, as the system hands it to the screen. */
    private static final class RowMenuItem extends RoboMenuItem {
        /**
         * Adapter position reported to the screen as the long-pressed row.
         */
        private final int position;

        RowMenuItem(int itemId, int position) {
            super(itemId);
            this.position = position;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            // No row view exists, so null is passed; the position serves as both position and row
            // id.
            return new AdapterView.AdapterContextMenuInfo(null, position, position);
        }
    }
}
