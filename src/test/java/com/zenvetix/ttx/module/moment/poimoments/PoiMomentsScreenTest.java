package com.zenvetix.ttx.module.moment.poimoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.feed.FeedRecord;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.moment.TTXMomentsManager;
import com.zenvetix.ttx.module.moment.edit.MomentEditActivity;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

/** A place's moments: posting at the place leads to them; older ones load on request. */
@RunWith(RobolectricTestRunner.class)
public class PoiMomentsScreenTest {

    @Test
    public void writingAboutAPlaceEndsInThatPlacesMoments() {
        AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        named("Ann");
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            Store store = server.getStore();
            long other = store.addUser("Di");
            // Di posts once at each of the two place ids used below, so each place list holds a
            // moment by another user.
            store.addMomentAt(other, 1003, "best flat white");
            store.addMomentAt(other, 1001, "duck again");
        }
        PoiBean cafe = poi(1003, "Sanlitun Coffee House");
        Intent write = new Intent(RuntimeEnvironment.getApplication(), MomentEditActivity.class);
        // The editor is given the place as anchorPoi, a Poi serialised to JSON; publishing then
        // starts the place's moments instead of the friends' moments.
        write.putExtra("anchorPoi", JsonSerializer.getInstance().toJson(new Poi(cafe)));
        Activity edit = AppRun.start(write);
        ((EditText) edit.findViewById(R.id.moment_edit_content)).setText("reading by the window");
        edit.findViewById(R.id.moment_edit_publish).performClick();
        Intent open = AppRun.nextStarted(1000);
        assertEquals(PoiMomentsActivity.class.getName(), open.getComponent().getClassName());

        // The place screen is started only when the manager has no local moment, or its first one
        // has a server id above 0, so the new post is on the server when the list loads.
        waitFor(() -> TTXMomentsManager.getInstance().getLocalMoments().isEmpty()
                || TTXMomentsManager.getInstance().getLocalMoments().get(0).getFeedId() > 0);
        Activity place = AppRun.start(open);
        waitIdle(place);
        assertEquals("Sanlitun Coffee House", ((TextView) place.findViewById(R.id.common_title_name_id)).getText().toString());
        List<String> shown = texts(cafe);
        // The new post comes first and Di's earlier moment after it, and Ann appears on screen.
        assertEquals(List.of("reading by the window", "best flat white"), shown);
        assertTrue(AppRun.visibleTexts(place).contains("Ann"));

        // The roast duck place lists the seed moments too, with their authors.
        PoiBean duck = poi(1001, "Qianmen Roast Duck");
        Activity duckPlace = openMoments(duck);
        // The second place lists Di's moment first, then two more that the Store already holds.
        assertEquals(List.of("duck again", "Queue at six, worth it.", "Crisp skin, thin pancakes."), texts(duck));
        assertTrue(AppRun.visibleTexts(duckPlace).contains("Zhang Jun"));
    }

    @Test
    public void olderMomentsOfAPlaceLoadWhenAsked() {
        Activity home = AppRun.toHome();
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            Store store = server.getStore();
            long other = store.addUser("Ed");
            for (int i = 1; i <= 21; i++) {
                store.addMomentAt(other, 1004, "steak " + i);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("apply_load_more", false).commit();
        PoiBean steak = poi(1004, "Guomao Steak House");
        Activity place = openMoments(steak);
        // The first page holds 20 of the 21, steak 21 down to steak 2.
        assertEquals(20, texts(steak).size());
        assertEquals("steak 21", texts(steak).get(0));
        assertFalse(texts(steak).contains("steak 1"));

        ListView list = (ListView) place.findViewById(R.id.list_moment);
        list.setSelection(list.getCount() - 1);
        AppRun.idle();
        View more = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.info_view_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // After the footer tap the last one, steak 1, is added at index 20.
        waitFor(() -> texts(steak).size() == 21);
        assertEquals("steak 1", texts(steak).get(20));
    }

    private static PoiBean poi(long id, String name) {
        PoiBean poi = new PoiBean();
        poi.setId(id);
        poi.setName(name);
        return poi;
    }

    /** Opens the place's moments, as its detail does, once they are loaded. */
    private static Activity openMoments(PoiBean poi) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PoiMomentsActivity.class);
        // Unlike the editor's anchorPoi, this extra holds the PoiBean itself serialised, not
        // wrapped in Poi.
        open.putExtra("poi", JsonSerializer.getInstance().toJson(poi));
        Activity place = AppRun.start(open);
        waitIdle(place);
        return place;
    }

    private static List<String> texts(PoiBean poi) {
        List<String> texts = new ArrayList<String>();
        // The per-place cache is read without a null check, so a cache for the place must already
        // exist; records come in cache order.
        for (FeedRecord record : TTXMomentsManager.getInstance().getMomentsCacheByPoi(poi).getFeedRecordList()) {
            texts.add(record.getFeed().getFeedBean().getContent());
        }
        return texts;
    }

    private static void waitIdle(Activity screen) {
        // Waits until the screen's PullRefreshListView reports STATE_IDLE.
        PullRefreshListView list = (PullRefreshListView) screen.findViewById(R.id.list_moment);
        waitFor(() -> list.getState() == PullRefreshListView.STATE_IDLE);
    }

    private static void waitFor(BooleanSupplier condition) {
        // up to the moments sender's next 60 s pass, when it missed a publish's wake-up
        long end = System.currentTimeMillis() + 70000;
        // Each pass checks the condition, then the 70 s deadline, then gives nextStarted 100 ms;
        // an idle follows once it holds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.nextStarted(100);
        }
        AppRun.idle();
    }

    private static void named(String nickName) {
        // Local and server nicknames are kept in step so the place list can show Ann.
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            server.getAccount(ContextManager.getInstance().getCurrentUserId()).profile.put("nickName", nickName);
        }
    }
}
