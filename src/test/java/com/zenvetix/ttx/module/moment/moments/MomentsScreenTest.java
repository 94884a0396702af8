package com.zenvetix.ttx.module.moment.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.FeedRecord;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.PhotoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

/** Friends' moments: refresh, load more, praise, comment, deleting a comment; the cover photo. */
@RunWith(RobolectricTestRunner.class)
public class MomentsScreenTest {

    @Test
    public void showsMyAndMyFriendsMomentsNewestFirstAndLoadsOlderOnes() {
        Activity home = AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        Store store = AppRun.server().getStore();
        synchronized (store) {
            // Bo is a friend and Cy is not, so Cy's moment must never appear; the user's own note
            // is added last and is therefore newest.
            long friend = store.addUser("Bo");
            store.befriend(me, friend);
            store.addMoment(store.addUser("Cy"), "not for my eyes");
            // Twenty-one friend moments plus the user's note make 22, two more than the first page
            // holds.
            for (int i = 1; i <= 21; i++) {
                store.addMoment(friend, "walk " + i);
            }
            store.addMoment(me, "my own note");
        }
        // The user has turned off loading more on reaching the end, so the list waits for a tap.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("apply_load_more", false).commit();
        Activity moments = open(home);

        // The first page has 20 entries: the note at index 0, then walk 21 down to walk 3.
        List<String> shown = momentTexts();
        assertEquals(shown.toString(), 20, shown.size());
        assertEquals("my own note", shown.get(0));
        assertEquals("walk 21", shown.get(1));
        assertFalse(shown.contains("not for my eyes"));
        assertTrue(AppRun.visibleTexts(moments).contains("my own note"));

        ListView list = (ListView) moments.findViewById(R.id.list_moment);
        // Scrolling to the last position lays out the footer row, whose info_view_more must show
        // because loading at the end was turned off.
        list.setSelection(list.getCount() - 1);
        AppRun.idle();
        View more = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.info_view_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // After loading, all 22 are cached: walk 2 at index 20 and walk 1 at index 21.
        waitFor(() -> momentTexts().contains("walk 1"));
        assertEquals(21, momentTexts().indexOf("walk 1"));
    }

    @Test
    public void praiseCommentAndDeletingTheCommentReachTheServerAndShowAfterARefresh() {
        Activity home = AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        named("Ann");
        StandInServer server = AppRun.server();
        long feedId;
        synchronized (server.getStore()) {
            feedId = server.getStore().addMoment(me, "coffee time");
        }
        Activity moments = open(home);

        // Rows are looked up afresh by text after each change rather than kept.
        View row = row(moments, "coffee time");
        row.findViewById(R.id.moment_action_icon).performClick();
        // The action icon opens the row's actions, then praise is clicked; the wait ends when the
        // server's _likeUsers, printed as a list, reads exactly [me].
        row.findViewById(R.id.moment_action_praise).performClick();
        waitFor(() -> feed(server, feedId).get("_likeUsers").toString().equals("[" + me + "]"));
        AppRun.idle();
        assertEquals("Ann", text(row(moments, "coffee time"), R.id.comment_praise_name));

        row = row(moments, "coffee time");
        row.findViewById(R.id.moment_action_icon).performClick();
        row.findViewById(R.id.moment_action_comment).performClick();
        ((EditText) moments.findViewById(R.id.comment_text)).setText("  ");
        // A comment of spaces is refused: the input stays visible.
        moments.findViewById(R.id.comment_text_submit).performClick();
        assertEquals(View.VISIBLE, moments.findViewById(R.id.comment_text_container).getVisibility());
        ((EditText) moments.findViewById(R.id.comment_text)).setText("looks good");
        moments.findViewById(R.id.comment_text_submit).performClick();
        // A real comment hides the input, and the server should then hold exactly one comment on
        // the moment.
        assertEquals(View.GONE, moments.findViewById(R.id.comment_text_container).getVisibility());
        waitFor(() -> comments(server, feedId).size() == 1);
        assertEquals("looks good", comments(server, feedId).get(0).get("content"));

        // After a refresh the row shows the comment as author, colon, text, and the manager's
        // local comment and praise lists are empty.
        refresh(moments);
        LinearLayout commentPart = (LinearLayout) row(moments, "coffee time").findViewById(R.id.comment_comment_part);
        assertEquals("Ann: looks good", text(commentPart.getChildAt(0), R.id.moment_comment_text_view));
        assertTrue(TTXMomentsManager.getInstance().getLocalComments().isEmpty());
        assertTrue(TTXMomentsManager.getInstance().getLocalPraises().isEmpty());

        // Tapping the user's own comment asks for confirmation, and the positive button deletes it
        // on the server.
        commentPart.getChildAt(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments(server, feedId).isEmpty());
        refresh(moments);
        // With the comment gone the praise part still shows and the comment part is hidden; the
        // manager's local delete list is empty as well.
        assertEquals(View.VISIBLE, row(moments, "coffee time").findViewById(R.id.comment_praise_part).getVisibility());
        assertEquals(View.GONE, row(moments, "coffee time").findViewById(R.id.comment_comment_part).getVisibility());
        assertTrue(TTXMomentsManager.getInstance().getLocalDeleteComments().isEmpty());
    }

    @Test
    public void aNewCoverPhotoIsUploadedAndBecomesTheProfileBackground() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppRun.toHome();
        named("Ann");
        Activity moments = open(home);
        // The cover image opens a choice dialog whose second item, index 1, asks the album with
        // ACTION_PICK.
        moments.findViewById(R.id.profile_bg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(moments).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album answers with a content Uri, and the app follows up by requesting a crop with
        // the camera crop action.
        shadowOf(moments).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
        Intent crop = shadowOf(moments).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // The crop screen writes the cropped photo where the app asked it to.
        byte[] cropped = jpeg();
        // The crop result carries no data, so the photo must come from PhotoUtil's temp file,
        // written here beforehand once its parent folder exists.
        File out = PhotoUtil.getPhotoTempFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(cropped);
        }
        shadowOf(moments).receiveResult(crop, Activity.RESULT_OK, null);

        StandInServer server = AppRun.server();
        long me = ContextManager.getInstance().getCurrentUserId();
        // The wait ends when the server account has a background value; that key must hold exactly
        // the cropped bytes, and the local user info must come to name the same key.
        waitFor(() -> server.getAccount(me).getProfileValue("background") != null);
        String background = (String) server.getAccount(me).getProfileValue("background");
        synchronized (server.getStore()) {
            assertArrayEquals(cropped, server.getStore().getPhoto(background));
        }
        waitFor(() -> background.equals(ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().getBackground()));
    }

    private static byte[] jpeg() {
        // Builds a 32 by 32 solid blue JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /** Opens the moments from the home screen's shortcut and lets the first refresh finish. */
    static Activity open(Activity home) {
        // The shortcut must start MomentsActivity within 1000 ms; returning only after the first
        // refresh is idle means rows and cache are filled before callers read them.
        AppRun.tap(home, home.getString(R.string.moments_title));
        Activity moments = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(moments instanceof MomentsActivity);
        PullRefreshListView list = (PullRefreshListView) moments.findViewById(R.id.list_moment);
        waitFor(() -> list.getState() == PullRefreshListView.STATE_IDLE);
        return moments;
    }

    /** Pulls to refresh as the user does, after the list's two seconds between refreshes. */
    static void refresh(Activity moments) {
        // Giving nextStarted 2100 ms lets the two-second gap pass, so manualRefresh must switch
        // the list to loading at once; the wait ends when it is idle again.
        AppRun.nextStarted(2100);
        PullRefreshListView list = (PullRefreshListView) moments.findViewById(R.id.list_moment);
        list.manualRefresh();
        assertEquals(PullRefreshListView.STATE_LOADING, list.getState());
        waitFor(() -> list.getState() == PullRefreshListView.STATE_IDLE);
    }

    /** The texts of the moments that the friends' stream holds, in order. */
    static List<String> momentTexts() {
        List<String> texts = new ArrayList<String>();
        // Empty when the manager has no cache yet; otherwise the content of each record, in cache
        // order.
        if (TTXMomentsManager.getInstance().getMomentsCache() != null) {
            for (FeedRecord record : TTXMomentsManager.getInstance().getMomentsCache().getFeedRecordList()) {
                texts.add(record.getFeed().getFeedBean().getContent());
            }
        }
        return texts;
    }

    /** The list row that shows the moment text. */
    static View row(Activity moments, String momentText) {
        ListView list = (ListView) moments.findViewById(R.id.list_moment);
        // Only laid-out rows are searched, rows without text_enclosed are skipped, and the text
        // must match exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.text_enclosed);
            if (text != null && momentText.equals(((TextView) text).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + momentText);
    }

    static Map<String, Object> feed(StandInServer server, long feedId) {
        // Finds the Store's moment by id under its lock, comparing through Number; the lock is
        // reentrant, so callers already holding it may call this too, and a missing moment fails
        // the test.
        synchronized (server.getStore()) {
            for (Map<String, Object> f : server.getStore().getFeeds()) {
                if (((Number) f.get("id")).longValue() == feedId) {
                    return f;
                }
            }
        }
        throw new AssertionError("no moment " + feedId);
    }

    static List<Map<String, Object>> comments(StandInServer server, long feedId) {
        // Gathers, under the Store's lock, the comment records on the moment, in Store order.
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        synchronized (server.getStore()) {
            for (Map<String, Object> c : server.getStore().getComments()) {
                if (((Number) c.get("feedId")).longValue() == feedId) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    /** Runs the main looper, in real time for the background sends, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // up to the moments sender's next 60 s pass, when it missed a publish's wake-up
        long end = System.currentTimeMillis() + 70000;
        // A condition already true returns at once, apart from the closing idle; otherwise each
        // pass gives nextStarted 100 ms until 70 s are spent, and then the test fails with "timed
        // out".
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.nextStarted(100);
        }
        AppRun.idle();
    }

    /** Gives the signed-in user a nickname, here and on the server, as the profile editor does. */
    static void named(String nickName) {
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            server.getAccount(ContextManager.getInstance().getCurrentUserId()).profile.put("nickName", nickName);
        }
    }

    static String text(View parent, int id) {
        // Returns the text of the TextView with this id under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
