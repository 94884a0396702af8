/*
 * Drives the text moment detail screen end to end against StandInServer. Each test seeds the
 * server's Store, opens the screen, acts through its views, then checks both the screen and what
 * the Store recorded. Every Store read or write is wrapped in synchronized on the Store, the same
 * lock the helpers take. waitFor polls while AppRun runs the app, so any check on server state, or
 * on rows updated after a server reply, comes after one.
 */
package com.zenvetix.ttx.module.moment.detail.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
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

/** The text moment detail: comment, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class TextMomentDetailTest {

    @Test
    public void theMomentLinkShowsItTheAuthorCommentsAndDeletesIt() {
        AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        // The nickname must be set before commenting, because the new comment row is expected to
        // show Ann as its author.
        named("Ann");
        StandInServer server = AppRun.server();
        long feedId;
        synchronized (server.getStore()) {
            feedId = server.getStore().addMoment(me, "rainy day");
        }
        // The deep link does not show the detail itself: the screen it reaches starts another
        // activity, whose intent nextStarted returns within 1000 ms and which the test then starts
        // and expects to be the detail.
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ttx://app/feed?id=" + feedId)));
        Activity detail = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(detail instanceof TextMomentDetailActivity);
        waitFor(() -> AppRun.visibleTexts(detail).contains("rainy day"));

        View item = item(detail);
        // The action icon opens the moment's actions, so the comment entry is clicked only after
        // it.
        item.findViewById(R.id.moment_action_icon).performClick();
        item.findViewById(R.id.moment_action_comment).performClick();
        ((EditText) detail.findViewById(R.id.comment_text)).setText("stay dry");
        detail.findViewById(R.id.comment_text_submit).performClick();
        // The server holding the comment is awaited first; idle then lets the screen redraw before
        // its rows are read.
        waitFor(() -> commentsOn(server, feedId).contains("stay dry"));
        AppRun.idle();
        // The row is fetched afresh after the update rather than reused; here the comment text and
        // its author sit in separate views.
        LinearLayout comments = (LinearLayout) item(detail).findViewById(R.id.comment_comment_part);
        assertEquals("stay dry", ((TextView) comments.getChildAt(0).findViewById(R.id.moment_comment_text_view)).getText().toString());
        assertEquals("Ann", ((TextView) comments.getChildAt(0).findViewById(R.id.moment_comment_user_name)).getText().toString());

        // For the user's own moment the menu holds exactly delete and cancel, in that order, so
        // position 0 is delete.
        List<String> menu = openMore(detail);
        assertEquals(List.of(detail.getString(R.string.delete), detail.getString(R.string.cancel)), menu);
        choose(0);
        // Deleting closes the detail, yet the Store keeps the record, because feed would throw if
        // it were gone; its status becomes "3".
        waitFor(detail::isFinishing);
        synchronized (server.getStore()) {
            assertEquals("3", feed(server, feedId).get("status"));
        }
    }

    @Test
    public void aFriendsMomentIsReportedNotDeletedAndAnUnknownOneCloses() {
        AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        StandInServer server = AppRun.server();
        long feedId;
        synchronized (server.getStore()) {
            Store store = server.getStore();
            // Bo is made a friend so that his moment is one the user may open; addUser and
            // addMoment return the new ids.
            long friend = store.addUser("Bo");
            store.befriend(me, friend);
            feedId = store.addMoment(friend, "new bike");
        }
        // This time the detail is opened directly by an explicit intent whose long extra feedId
        // names the moment.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TextMomentDetailActivity.class);
        open.putExtra("feedId", feedId);
        Activity detail = AppRun.start(open);
        waitFor(() -> AppRun.visibleTexts(detail).contains("new bike"));
        assertTrue(AppRun.visibleTexts(detail).contains("Bo"));
        // Another user's moment hides the delete control, and its menu offers report in place of
        // delete.
        assertEquals(View.GONE, item(detail).findViewById(R.id.moment_delete).getVisibility());

        assertEquals(List.of(detail.getString(R.string.menu_report), detail.getString(R.string.cancel)), openMore(detail));
        choose(0);
        // Success means the latest toast texts, joined with single spaces, equal report_success
        // exactly.
        waitFor(() -> detail.getString(R.string.report_success).equals(String.join(" ", ShadowLegacyToast.latestTexts())));
        synchronized (server.getStore()) {
            // The report is the newest feedback entry, with type FEED and JSON text as content, so
            // the check looks for the "feedId":<id> pair; the moment keeps status "0", not the "3"
            // that delete leaves.
            List<Map<String, Object>> reports = server.getStore().getFeedback();
            Map<String, Object> report = reports.get(reports.size() - 1);
            assertEquals("FEED", report.get("type"));
            assertTrue(((String) report.get("content")).contains("\"feedId\":" + feedId));
            assertEquals("0", feed(server, feedId).get("status"));
        }

        // The same intent is reused with feedId replaced by an id the test never added, and the
        // detail must close by itself.
        open.putExtra("feedId", 59998L);
        Activity unknown = AppRun.start(open);
        waitFor(unknown::isFinishing);
    }

    /**
     * Returns the first laid-out list row whose moment_item_layout exists and is visible, skipping
     * rows that lack or hide it; only rows now on screen are searched, and an AssertionError is
     * thrown when none qualifies.
     */
    private static View item(Activity detail) {
        ListView list = (ListView) detail.findViewById(R.id.list_moment);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.moment_item_layout);
            if (row != null && row.getVisibility() == View.VISIBLE) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no moment shown");
    }

    /** Opens the title bar's menu and returns its entries. */
    private static List<String> openMore(Activity detail) {
        detail.findViewById(R.id.common_more).performClick();
        AppRun.idle();
        ListView menu = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_listview);
        List<String> entries = new ArrayList<String>();
        // Entries are built from the adapter with a fresh view each, so every entry is read even
        // if the dialog's list has not laid out all its rows.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View entry = menu.getAdapter().getView(i, null, menu);
            entries.add(((TextView) entry.findViewById(R.id.menu_item_text)).getText().toString());
        }
        return entries;
    }

    /**
     * Clicks the entry at position in the latest dialog's menu, passing position as the id too;
     * the row must already be laid out, since getChildAt supplies the clicked view.
     */
    private static void choose(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView menu = (ListView) dialog.findViewById(R.id.menu_listview);
        menu.performItemClick(menu.getChildAt(position), position, position);
        AppRun.idle();
    }

    /**
     * Finds the Store record with this id, comparing through Number so Integer and Long ids both
     * match; callers hold the Store's lock, and a missing record fails the test.
     */
    private static Map<String, Object> feed(StandInServer server, long feedId) {
        for (Map<String, Object> f : server.getStore().getFeeds()) {
            if (((Number) f.get("id")).longValue() == feedId) {
                return f;
            }
        }
        throw new AssertionError("no moment " + feedId);
    }

    /**
     * Collects, under the Store's lock, the content of every comment on the moment, in Store
     * order.
     */
    private static List<Object> commentsOn(StandInServer server, long feedId) {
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

    private static void waitFor(BooleanSupplier condition) {
        // up to the moments sender's next 60 s pass, when it missed a publish's wake-up
        long end = System.currentTimeMillis() + 70000;
        // Each pass checks the 70 s deadline, then gives AppRun.nextStarted 100 ms and ignores any
        // intent it returns; a condition already true returns at once apart from the closing idle,
        // and 70 s of false fails with "timed out".
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.nextStarted(100);
        }
        AppRun.idle();
    }

    private static void named(String nickName) {
        // The nickname goes into both the local account's user info and the server profile for the
        // same user id, so names drawn from either source agree.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            server.getAccount(ContextManager.getInstance().getCurrentUserId()).profile.put("nickName", nickName);
        }
    }
}
