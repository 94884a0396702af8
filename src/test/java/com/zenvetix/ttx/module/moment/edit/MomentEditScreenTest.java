package com.zenvetix.ttx.module.moment.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.moments.MomentsActivity;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.LocalImageFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.StandInServer;

/** Posting a moment: text, photos (and their preview), a place tag and the Weibo sync switches. */
@RunWith(RobolectricTestRunner.class)
public class MomentEditScreenTest {

    @Test
    public void postsTextPhotoAndPlaceAndTheServerKeepsThemForTheFriendsStream() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        named("Ann");
        // The account is linked to Sina Weibo, as the binding screens leave it.
        Map<String, Boolean> linked = new HashMap<String, Boolean>();
        linked.put("SINA", true);
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setThirdPartyCredential(linked);
        // The editor is reached by tapping the home entry labelled moment_edit_title; nextStarted
        // returns its intent within 1000 ms and start runs it.
        AppRun.tap(home, home.getString(R.string.moment_edit_title));
        Activity edit = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(edit instanceof MomentEditActivity);

        ((EditText) edit.findViewById(R.id.moment_edit_content)).setText("  sunset at the pier ");
        // The text has spaces around it on purpose; the server is later expected to hold it
        // trimmed.
        pickPhoto(edit);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.moment_edit_image_layout1).getVisibility());
        // After one photo the first slot shows and the add button stays visible, leaving room for
        // more.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.moment_edit_image_add).getVisibility());

        AppRun.tap(edit, edit.getString(R.string.moment_edit_insert_poi));
        // The place picker never runs: its request is answered with RESULT_OK and an
        // extra.common.poi holding a Poi serialised by JsonSerializer, after which the place
        // button shows the place's name.
        Intent pickPlace = shadowOf(edit).getNextStartedActivityForResult().intent;
        PoiBean duck = new PoiBean();
        duck.setId(1001);
        duck.setName("Qianmen Roast Duck");
        Intent place = new Intent().putExtra("extra.common.poi", JsonSerializer.getInstance().toJson(new Poi(duck)));
        shadowOf(edit).receiveResult(pickPlace, Activity.RESULT_OK, place);
        assertEquals("Qianmen Roast Duck", ((TextView) edit.findViewById(R.id.moment_edit_insert_poi)).getText().toString());

        // The Sina switch can turn on because the account was marked linked to SINA above; the
        // Tencent switch in the other test, with no link, cannot.
        edit.findViewById(R.id.moment_edit_sync_to_sina).performClick();
        assertTrue(edit.findViewById(R.id.moment_edit_sync_to_sina).isSelected());

        // Publishing closes the editor at once and opens MomentsActivity; the post reaches the
        // server only afterwards, so the Store is polled.
        edit.findViewById(R.id.moment_edit_publish).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(MomentsActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());

        StandInServer server = AppRun.server();
        // The wait ends when the Store's last feed has exactly the trimmed text as content.
        waitFor(() -> last(server) != null && "sunset at the pier".equals(last(server).get("content")));
        Map<String, Object> posted = last(server);
        assertEquals(me, ((Number) posted.get("userId")).longValue());
        // referenceId carries the picked place's id 1001, and _sync records the selected Sina
        // switch as "sina".
        assertEquals(1001L, ((Number) posted.get("referenceId")).longValue());
        assertEquals("sina", posted.get("_sync"));
        List<?> photos = (List<?>) posted.get("photos");
        assertEquals(1, photos.size());
        // The photo entry is a key string; the bytes the app holds locally under that key must
        // equal the bytes the Store received under it.
        byte[] sent = LocalImageFileHelper.loadBytes(edit, (String) photos.get(0));
        assertNotNull(sent);
        synchronized (server.getStore()) {
            assertArrayEquals(sent, server.getStore().getPhoto((String) photos.get(0)));
        }
    }

    @Test
    public void publishWaitsForTextOrAPhotoAndUnlinkedSyncAsksToLinkFirst() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.toHome();
        named("Ann");
        Activity edit = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MomentEditActivity.class));
        View publish = edit.findViewById(R.id.moment_edit_publish);
        // With neither text nor photo, publish is disabled, and text of spaces alone counts as
        // none.
        assertFalse(publish.isEnabled());
        ((EditText) edit.findViewById(R.id.moment_edit_content)).setText("   ");
        assertFalse(publish.isEnabled());

        // Two photos, then the preview drops the second one: one is left and publishing is allowed.
        pickPhoto(edit);
        pickPhoto(edit);
        // Two picks fill slots one and two, and photos alone are enough to enable publish.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.moment_edit_image_layout2).getVisibility());
        assertTrue(publish.isEnabled());
        // Tapping the second photo opens the preview with the zero-based index 1.
        edit.findViewById(R.id.moment_edit_image2).performClick();
        Intent previewIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(1, previewIntent.getIntExtra("index", -1));
        Activity preview = AppRun.start(previewIntent);
        // The preview title reads position over count, so deleting from 2/2 leaves 1/1.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.common_title_name_id)).getText().toString());
        AppRun.tap(preview, preview.getString(R.string.delete));
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.common_title_name_id)).getText().toString());
        preview.findViewById(R.id.common_back).performClick();
        // The preview's result code and intent, set when it is left through common_back, are
        // handed back to the editor, which then hides the second slot.
        shadowOf(edit).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.moment_edit_image_layout1).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.moment_edit_image_layout2).getVisibility());
        assertTrue(publish.isEnabled());

        // With no Tencent link the switch shows a dialog carrying tencent_bind_msg and stays
        // unselected.
        edit.findViewById(R.id.moment_edit_sync_to_tencent).performClick();
        AlertDialog link = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.tencent_bind_msg), shadowOf(link).getMessage().toString());
        assertFalse(edit.findViewById(R.id.moment_edit_sync_to_tencent).isSelected());

        // Leaving with a photo asks first.
        AppRun.tap(edit, edit.getString(R.string.cancel));
        // With a photo attached, cancel shows a cancel_publish confirmation and leaves the editor
        // open.
        assertEquals(edit.getString(R.string.cancel_publish), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(edit.isFinishing());
    }

    /** Picks a new photo from the album, as the gallery returns it, and waits until it is stored. */
    private static void pickPhoto(Activity edit) throws Exception {
        AppRun.tap(edit, edit.getString(R.string.pick_photo));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The album request must use ACTION_PICK; it is answered with a file Uri to a 64 by 48
        // single-colour JPEG written at quality 90 into the cache directory.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("album", ".jpg", edit.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The visible slot count is taken before answering, and the wait ends when one more slot
        // shows; with all four already shown the count cannot grow and the wait times out.
        int before = shown(edit);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shown(edit) == before + 1);
    }

    private static int shown(Activity edit) {
        // Counts how many of the four photo slots are visible, from 0 to 4.
        int count = 0;
        for (int id : new int[] {R.id.moment_edit_image_layout1, R.id.moment_edit_image_layout2,
                R.id.moment_edit_image_layout3, R.id.moment_edit_image_layout4}) {
            count += edit.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    private static Map<String, Object> last(StandInServer server) {
        // Returns the Store's last feed under its lock, or null when the Store has none; the tests
        // treat it as the newest post.
        synchronized (server.getStore()) {
            List<Map<String, Object>> feeds = server.getStore().getFeeds();
            return feeds.isEmpty() ? null : feeds.get(feeds.size() - 1);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // up to the moments sender's next 60 s pass, when it missed a publish's wake-up
        long end = System.currentTimeMillis() + 70000;
        // Polls like the other waits, 100 ms to AppRun.nextStarted per pass and "timed out" after
        // 70 s, but ends without a closing idle.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.nextStarted(100);
        }
    }

    private static void named(String nickName) {
        // The nickname is set both locally and on the server account, keeping the two in step.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            server.getAccount(ContextManager.getInstance().getCurrentUserId()).profile.put("nickName", nickName);
        }
    }
}
