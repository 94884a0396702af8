/*
 * Two Robolectric tests drive the recently browsed places screen against the app's in-process
 * server. Each test first resets the signed-in user's data and clears the RecentBrowseManager
 * singleton's place list and id set, then adds a recently browsed place to the server's store for
 * the current user. The first test records a place on the device, opens the screen, and syncs from
 * the title button, checking the merged list, the server's copy and the toast. The second test
 * calls loadRecentBrowseData while the screen is open and waits for the server's place to appear.
 */
package com.zenvetix.ttx.module.recentbrowse;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.coupondetail.CouponDetailTest;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.util.ContextManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/**
 * Recently browsed places: the list kept on the device, and a sync (RecentBrowsePoi) that
 * sends it to the server and adds what the user browsed elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentBrowseTest {

    @Test
    public void showsThePlacesBrowsedHereAndASyncAddsThoseBrowsedElsewhere() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        long me = ContextManager.getInstance().getCurrentUserId();
        // The manager is a singleton whose lists outlive a single test, so both are cleared before
        // the screen starts; otherwise the empty layout checked below would not show.
        RecentBrowseManager.getInstance().getPoiBrowsedList().clear();
        RecentBrowseManager.getInstance().getPoiIds().clear();
        // poiTimeLine is static on the activity and is reset to 0 so that the later check that it
        // is above 0 proves the sync set it.
        RecentBrowseActivity.poiTimeLine = 0;
        Activity empty = AppRun.start(recentBrowse());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_result_layout).getVisibility());

        // A place opened on this device, as its detail screen records it.
        PoiBean duck = new PoiBean();
        duck.setId(1001);
        duck.setTnPoiId(2001);
        duck.setName("Qianmen Roast Duck");
        duck.setAddress("30 Qianmen Street");
        // The local place has id 1001 and tnPoiId 2001, and the server is later checked for 2001,
        // so the upload sends tnPoiId rather than id.
        RecentBrowseManager.getInstance().addPoi(duck);
        Store store = AppRun.server().getStore();
        // The store is shared with the server's thread, so every read and write here locks on it.
        synchronized (store) {
            store.addRecentPoi(me, 2014);
        }

        // A fresh start shows only the one local place, because the server's entry arrives only
        // through a sync.
        final Activity recent = AppRun.start(recentBrowse());
        final ListView list = (ListView) recent.findViewById(R.id.list_poi);
        assertEquals(1, list.getCount());
        assertEquals("Qianmen Roast Duck", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        recent.findViewById(R.id.title_button).performClick();
        AppRun.idle();
        // Without a bound phone the user is asked first; the positive answer syncs at once.
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sync finishes asynchronously, so waitFor polls until the merged list has two rows:
        // the local place stays at position 0 and the server's place is added at 1.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Huaihai Cafe", ((PoiBean) list.getItemAtPosition(1)).getName());
        assertEquals(View.GONE, recent.findViewById(R.id.no_result_layout).getVisibility());
        assertTrue(RecentBrowseActivity.poiTimeLine > 0);
        synchronized (store) {
            assertTrue(store.recentPoisOf(me).contains(2001L));
        }
        assertEquals(recent.getString(R.string.recent_browse_syn_text), toastText());
    }

    @Test
    public void placesFetchedAtSignInShowOnTheOpenScreen() {
        AppRun.toHome();
        CouponDetailTest.clearUserData();
        RecentBrowseManager.getInstance().getPoiBrowsedList().clear();
        RecentBrowseManager.getInstance().getPoiIds().clear();
        Store store = AppRun.server().getStore();
        synchronized (store) {
            store.addRecentPoi(ContextManager.getInstance().getCurrentUserId(), 2014);
        }
        Activity recent = AppRun.start(recentBrowse());
        ListView list = (ListView) recent.findViewById(R.id.list_poi);
        // the sign-in's load finds no file on the device and asks the server
        RecentBrowseManager.getInstance().loadRecentBrowseData(recent.getApplicationContext());
        // loadRecentBrowseData fills the manager after the screen has already started, so this
        // wait also shows that the open list refreshes itself.
        waitFor(() -> list.getCount() == 1);
        assertEquals("Huaihai Cafe", ((PoiBean) list.getItemAtPosition(0)).getName());
        assertEquals(View.GONE, recent.findViewById(R.id.no_result_layout).getVisibility());
    }

    /**
     * Reads the text_tip view inside the latest toast's custom view, so it needs a toast built
     * with that layout to have been shown.
     */
    static String toastText() {
        View tip = ShadowToast.getLatestToast().getView().findViewById(R.id.text_tip);
        return ((TextView) tip).getText().toString();
    }

    /**
     * Builds an explicit intent by class name from ActivityNames, so no intent filter takes part
     * in choosing the screen.
     */
    static Intent recentBrowse() {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), ActivityNames.RECENT_BROWSE);
        return intent;
    }
}
