package com.zenvetix.ttx.module.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.ShadowLegacyToast;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.hotspot.detail.HotspotDetailActivity;
import com.zenvetix.ttx.module.hotspot.list.HotspotListActivity;
import com.zenvetix.ttx.util.ContextManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;
import standin.server.Store;

/** Hot spots in a city, hot spot detail and sharing. */
@RunWith(RobolectricTestRunner.class)
public class HotspotScreensTest {

    @Test
    public void homeHotShowsTheCitysHotSpotsAndATapOpensItsPlaces() {
        Activity home = AppRun.toHome();
        AppRun.tap(home, home.getString(R.string.home_hot));
        Activity list = AppRun.start(AppRun.nextStarted(1000));
        assertTrue(list instanceof HotspotListActivity);
        // Waits for a title, since the list is filled from the server.
        AppRun.waitFor(() -> AppRun.visibleTexts(list).contains("Eat around Wangfujing"));

        List<String> texts = AppRun.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Eat around Wangfujing"));
        assertTrue(texts.contains("Sanlitun evening"));
        // "Nanjing Road walk" must be absent, so the list holds only the current city's spots.
        assertFalse(texts.contains("Nanjing Road walk"));
        GridView grid = (GridView) list.findViewById(R.id.hotspotGrid);
        // The first cell shows its new-or-hot flag.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.hotspot_list_neworhot_flag).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = AppRun.nextStarted(1000);
        assertEquals(HotspotDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = AppRun.start(open);
        assertEquals("Eat around Wangfujing", text(detail, R.id.common_title_name_id));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.hotspot_pager);
        // Three pages, one per place of this hot spot.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(detail).contains("Wangfujing Snack Street"));
    }

    @Test
    public void aCityWithoutHotSpotsSaysSo() {
        AppRun.toHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotspotListActivity.class);
        // City "028" has no hot spots: the grid stays empty and the toast text is no_hotspot_list
        // alone.
        intent.putExtra("cityCode", "028");
        Activity list = AppRun.start(intent);
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(list.getString(R.string.no_hotspot_list)));
        assertEquals(list.getString(R.string.no_hotspot_list), String.join(" ", ShadowLegacyToast.latestTexts()));
        assertEquals(0, ((GridView) list.findViewById(R.id.hotspotGrid)).getAdapter().getCount());
    }

    @Test
    public void theDetailLoadsByIdOpensAPlaceAndSharesWithFriends() {
        AppRun.toHome();
        named("Mei");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotspotDetailActivity.class);
        // The detail is loaded from the id extra alone, given as a long.
        intent.putExtra("id", 5002L);
        Activity detail = AppRun.start(intent);
        AppRun.waitFor(() -> AppRun.visibleTexts(detail).contains("Sanlitun Coffee House"));
        assertEquals("Sanlitun evening", text(detail, R.id.common_title_name_id));
        assertTrue(AppRun.visibleTexts(detail).contains("Sanlitun Coffee House"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());

        ViewPager pager = (ViewPager) detail.findViewById(R.id.hotspot_pager);
        View page = pager.getChildAt(0);
        // Tapping the first page opens that place, passing 2003 as its tpid, and its view count
        // then reads "Views: 1".
        page.performClick();
        Intent poi = AppRun.nextStarted(1000);
        assertEquals(2003L, poi.getLongExtra("extra.detail.poi.tpid", 0));
        assertEquals("Views: 1", ((TextView) page.findViewById(R.id.hotspot_detail_view_count)).getText().toString());

        detail.findViewById(R.id.common_share).performClick();
        // Sharing opens a list of choices; item 0 is clicked.
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choices).clickOnItem(0);
        AppRun.waitFor(() -> ShadowLegacyToast.latestTexts().contains(detail.getString(R.string.share_succed)));
        long me = ContextManager.getInstance().getCurrentUserId();
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            // The newest feed row is the share: the user's id, type "10" as a string, and hot spot
            // 5002 as the referenceId.
            Map<String, Object> shared = last(server.getStore().getFeeds());
            assertEquals(me, ((Number) shared.get("userId")).longValue());
            assertEquals("10", shared.get("type"));
            assertEquals(5002L, ((Number) shared.get("referenceId")).longValue());
        }
        // The joined toast texts equal share_succed alone, so no other toast showed.
        assertEquals(detail.getString(R.string.share_succed), String.join(" ", ShadowLegacyToast.latestTexts()));
    }

    @Test
    public void anUnknownHotSpotShowsANetworkErrorAndNoPlaces() {
        AppRun.toHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotspotDetailActivity.class);
        // For the unknown id 5999, some toast shows and the pager stays empty; the toast's text is
        // not checked.
        intent.putExtra("id", 5999L);
        Activity detail = AppRun.start(intent);
        AppRun.waitFor(() -> !ShadowLegacyToast.latestTexts().isEmpty());
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.hotspot_pager)).getAdapter().getCount());
        assertFalse(ShadowLegacyToast.latestTexts().isEmpty());

        // No id at all: the screen closes before asking.
        Activity none = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HotspotDetailActivity.class));
        // Finishing is checked right after start, so the screen finishes during its own start-up.
        assertTrue(none.isFinishing());
    }

    /** Gives the signed-in user a nickname, here and on the server, as the profile editor does. */
    static void named(String nickName) {
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        // The server side is updated while holding the store's lock.
        synchronized (server.getStore()) {
            Store.Account account = server.getAccount(ContextManager.getInstance().getCurrentUserId());
            account.profile.put("nickName", nickName);
        }
    }

    /**
     * Returns the last row; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.get(rows.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
