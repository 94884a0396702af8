package com.zenvetix.ttx.module.moment.detail.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.profilemoments.ProfileMomentsActivity;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;
import standin.server.Store;

/** The photo moment detail: praise, comment, share, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMomentDetailTest {

    @Test
    public void myPhotoMomentIsPraisedCommentedSharedAndDeleted() {
        AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        // The nickname is set both on the device account and in the server profile, matching the
        // name the album is opened with.
        named("Ann");
        StandInServer server = AppRun.server();
        long feedId;
        synchronized (server.getStore()) {
            feedId = server.getStore().addMoment(me, "harbour view", "poi-blue.png");
        }
        Activity detail = openFromAlbum(me, "Ann", "harbour view");
        assertEquals("harbour view", text(detail, R.id.photo_moment_detail_content));
        // Counts are read as the text the detail view shows.
        assertEquals("0", text(detail, R.id.photo_moment_detail_praise_count));

        detail.findViewById(R.id.moment_action_praise).performClick();
        // Once praised, the praise button's label reads the cancel string. The server's like list,
        // printed as "[id]", then holds only this user.
        assertEquals(detail.getString(R.string.cancel), text(detail, R.id.photo_moment_detail_praise_text));
        waitFor(() -> feed(server, feedId).get("_likeUsers").toString().equals("[" + me + "]"));

        detail.findViewById(R.id.moment_action_comment).performClick();
        // The comment screen is started for a result, so the test starts it itself and later hands
        // its result back.
        Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity comment = AppRun.start(write);
        ((EditText) comment.findViewById(R.id.comment_text)).setText("   ");
        comment.findViewById(R.id.comment_text_submit).performClick();
        assertTrue(!comment.isFinishing());
        ((EditText) comment.findViewById(R.id.comment_text)).setText("what a view");
        comment.findViewById(R.id.comment_text_submit).performClick();
        assertTrue(comment.isFinishing());
        // Delivers the comment screen's result code and intent to the detail, as the system would
        // on return.
        shadowOf(detail).receiveResult(write, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        waitFor(() -> comments(server, feedId).contains("what a view"));
        assertEquals("1", text(detail, R.id.photo_moment_detail_comment_count));

        detail.findViewById(R.id.moment_action_share).performClick();
        // Picks the first entry of the share dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Kept as a forward of the moment.
        waitFor(() -> "3".equals(last(server).get("type")));
        // The newest feed points back at the shared moment and is authored by the sharer.
        assertEquals(feedId, ((Number) last(server).get("referenceId")).longValue());
        assertEquals(me, ((Number) last(server).get("userId")).longValue());

        // On the user's own moment, the more menu holds save, delete and cancel, in that order.
        assertEquals(List.of(detail.getString(R.string.save_photo), detail.getString(R.string.delete),
                detail.getString(R.string.cancel)), openMore(detail));
        // Position 1 is delete; the detail closes and the server's status for the feed becomes
        // "3".
        choose(1);
        waitFor(detail::isFinishing);
        assertEquals("3", feed(server, feedId).get("status"));
    }

    @Test
    public void aFriendsPhotoMomentIsReported() {
        AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        StandInServer server = AppRun.server();
        long friend;
        long feedId;
        synchronized (server.getStore()) {
            Store store = server.getStore();
            // A second user befriends this one and posts the moment being reported.
            friend = store.addUser("Bo");
            store.befriend(me, friend);
            feedId = store.addMoment(friend, "my new bike", "poi-green.png");
        }
        Activity detail = openFromAlbum(friend, "Bo", "my new bike");
        // On someone else's moment, position 1 is report instead of delete.
        assertEquals(List.of(detail.getString(R.string.save_photo), detail.getString(R.string.menu_report),
                detail.getString(R.string.cancel)), openMore(detail));
        choose(1);
        // The shown toast texts are joined with spaces and compared to the success message.
        waitFor(() -> detail.getString(R.string.report_success).equals(String.join(" ", ShadowLegacyToast.latestTexts())));
        synchronized (server.getStore()) {
            List<Map<String, Object>> reports = server.getStore().getFeedback();
            // The newest feedback entry names the reported feed in its JSON content.
            assertTrue(((String) reports.get(reports.size() - 1).get("content")).contains("\"feedId\":" + feedId));
        }
        // The feed's status stays "0" after a report.
        assertEquals("0", feed(server, feedId).get("status"));
    }

    /** Opens the user's album, as the moments list does, and taps the photo moment with the text. */
    private static Activity openFromAlbum(long userId, String nickName, String momentText) {
        UserInfoBean user = new UserInfoBean();
        user.setUserId(userId);
        user.setNickName(nickName);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileMomentsActivity.class);
        // The album reads the user from the "userInfo" extra as JSON.
        open.putExtra("userInfo", JsonSerializer.getInstance().toJson(user));
        Activity album = AppRun.start(open);
        PullRefreshListView list = (PullRefreshListView) album.findViewById(R.id.list_moment);
        waitFor(() -> list.getState() == PullRefreshListView.STATE_IDLE);
        View row = null;
        // Only the child views already laid out are scanned. If no row matches, row stays null and
        // the click below throws, failing the test.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.moment_text_in_pic);
            if (text != null && momentText.equals(text.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.moment_pic_container).performClick();
        Intent started = shadowOf(album).getNextStartedActivityForResult().intent;
        // The tap must open the photo detail activity.
        assertEquals(PhotoMomentDetailActivity.class.getName(), started.getComponent().getClassName());
        return AppRun.start(started);
    }

    private static List<String> openMore(Activity detail) {
        detail.findViewById(R.id.common_more).performClick();
        // Idles so the menu dialog is shown before it is read.
        AppRun.idle();
        ListView menu = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_listview);
        List<String> entries = new ArrayList<String>();
        // Each entry's label is taken from a fresh view built by the adapter, so the list is
        // complete even for rows not laid out.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View entry = menu.getAdapter().getView(i, null, menu);
            entries.add(((TextView) entry.findViewById(R.id.menu_item_text)).getText().toString());
        }
        return entries;
    }

    private static void choose(int position) {
        ListView menu = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_listview);
        // Clicks the laid-out child at the position, passing the position as the row id too, then
        // idles so the choice is handled.
        menu.performItemClick(menu.getChildAt(position), position, position);
        AppRun.idle();
    }

    private static List<Map<String, Object>> feeds(StandInServer server) {
        synchronized (server.getStore()) {
            return server.getStore().getFeeds();
        }
    }

    /**
     * The newest feed, taken as the last entry of the store's list.
     */
    private static Map<String, Object> last(StandInServer server) {
        List<Map<String, Object>> all = feeds(server);
        return all.get(all.size() - 1);
    }

    private static Map<String, Object> feed(StandInServer server, long feedId) {
        for (Map<String, Object> f : feeds(server)) {
            if (((Number) f.get("id")).longValue() == feedId) {
                return f;
            }
        }
        // Throws when no feed has the id, failing the test.
        throw new AssertionError("no moment " + feedId);
    }

    /**
     * Collects the content of every stored comment on the feed, in store order.
     */
    private static List<Object> comments(StandInServer server, long feedId) {
        List<Object> texts = new ArrayList<Object>();
        synchronized (server.getStore()) {
            for (Map<String, Object> c : server.getStore().getComments()) {
                if (((Number) c.get("feedId")).longValue() == feedId) {
                    texts.add(c.get("content"));
                }
            }
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // up to the moments sender's next 60 s pass, when it missed a publish's wake-up
        long end = System.currentTimeMillis() + 70000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round also serves as the pause between checks.
            AppRun.nextStarted(100);
        }
        AppRun.idle();
    }

    private static void named(String nickName) {
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            // Reads the current user id from ContextManager to find the server account whose
            // profile gets the nickname.
            server.getAccount(ContextManager.getInstance().getCurrentUserId()).profile.put("nickName", nickName);
        }
    }
}
