/*
 * Drives the album screen under Robolectric in two ways. The first test seeds the server's Store
 * with a friend's moment and two of the signed-in user's own, reaches the moments list from home,
 * and taps the user's avatar on their photo moment to check the album that opens. The second opens
 * the album directly for an unknown user, through an intent that carries the user as JSON. Both
 * call waitIdle before reading any views, and every Store write is made while holding the Store's
 * monitor.
 */
package com.zenvetix.ttx.module.moment.profilemoments;

import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ContextManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

/** A user's album: their own moments, text ones and photo ones, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMomentsScreenTest {

    @Test
    public void myAvatarOnAMomentOpensMyAlbumWithTextAndPhotoMoments() {
        Activity home = AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        // Renaming both the local account and the server profile before any screen opens is what
        // makes the album title read "Ann" later.
        named("Ann");
        StandInServer server = AppRun.server();
        // The lock keeps these writes from interleaving with requests the server is answering for
        // the home screen.
        synchronized (server.getStore()) {
            Store store = server.getStore();
            long friend = store.addUser("Bo");
            store.befriend(me, friend);
            store.addMoment(friend, "not in my album");
            store.addMoment(me, "text only note");
            // Added after the text note; the last assertion expects this photo moment to come
            // first, in line with newest-first order.
            store.addMoment(me, "harbour view", "poi-blue.png");
        }
        AppRun.tap(home, home.getString(R.string.moments_title));
        Activity moments = AppRun.start(AppRun.nextStarted(1000));
        waitIdle(moments);
        ListView list = (ListView) moments.findViewById(R.id.list_moment);
        View mine = null;
        // Scans only the rows currently laid out (getChildCount), stopping at the first whose
        // enclosed text is the photo moment; if that row is not on screen, mine stays null and the
        // click below throws.
        for (int i = 0; i < list.getChildCount() && mine == null; i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_enclosed);
            if (text != null && "harbour view".equals(text.getText().toString())) {
                mine = list.getChildAt(i);
            }
        }
        // Tapping the avatar on one's own moment must start ProfileMomentsActivity; nextStarted
        // waits, with a limit of 1000, for the started intent, and start then runs it.
        mine.findViewById(R.id.moment_user_icon).performClick();
        Intent open = AppRun.nextStarted(1000);
        assertEquals(ProfileMomentsActivity.class.getName(), open.getComponent().getClassName());
        Activity album = AppRun.start(open);
        waitIdle(album);

        assertEquals("Ann", ((TextView) album.findViewById(R.id.common_title_name_id)).getText().toString());
        List<String> texts = AppRun.visibleTexts(album);
        // Passing the whole list as the message prints every visible text if the assertion fails.
        assertTrue(texts.toString(), texts.contains("harbour view"));
        assertTrue(texts.contains("text only note"));
        // The friend's moment stays out even though the two users are friends, because the album
        // holds only its owner's moments.
        assertFalse(texts.contains("not in my album"));
        // visibleTexts keeps screen order, so comparing indexes checks that the photo moment is
        // listed above the text moment.
        assertTrue(texts.indexOf("harbour view") < texts.indexOf("text only note"));
    }

    @Test
    public void aStrangersAlbumEndsWithTheFriendsOnlyNote() {
        AppRun.toHome();
        StandInServer server = AppRun.server();
        UserInfoBean stranger = new UserInfoBean();
        synchronized (server.getStore()) {
            stranger.setUserId(server.getStore().addUser("Cy"));
            server.getStore().addMoment(stranger.getUserId(), "public walk");
        }
        stranger.setNickName("Cy");
        // The album takes its user only from the "userInfo" extra, a UserInfoBean serialised as
        // JSON; only the id and nickname are filled here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileMomentsActivity.class);
        open.putExtra("userInfo", JsonSerializer.getInstance().toJson(stranger));
        Activity album = AppRun.start(open);
        waitIdle(album);
        List<String> texts = AppRun.visibleTexts(album);
        assertTrue(texts.toString(), texts.contains("public walk"));
        // For a user who is not a friend, the no_result_current text is shown alongside the public
        // moment.
        assertTrue(texts.contains(album.getString(R.string.no_result_current)));
    }

    /**
     * Screens.waitFor polls until the list reports STATE_IDLE; tests call this right after
     * starting a screen so they read the rows once the list is back to idle rather than
     * mid-refresh.
     */
    static void waitIdle(Activity screen) {
        PullRefreshListView list = (PullRefreshListView) screen.findViewById(R.id.list_moment);
        waitFor(() -> list.getState() == PullRefreshListView.STATE_IDLE);
    }

    /**
     * Sets the nickname in two places for the same user id, the client's account bean and the
     * server's profile map, so whichever one the screen reads gives the same name.
     */
    static void named(String nickName) {
        ContextManager.getInstance().getAccount().getAccountBean().getUserInfo().setNickName(nickName);
        StandInServer server = AppRun.server();
        synchronized (server.getStore()) {
            server.getAccount(ContextManager.getInstance().getCurrentUserId()).profile.put("nickName", nickName);
        }
    }
}
