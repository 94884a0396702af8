package com.zenvetix.ttx.module.friends.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvovel.ttx.data.user.UserInfo;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.profile.Screens;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/**
 * Picking friends (FriendSelectorActivity): the friends come from the server, a name filter
 * narrows them, a tap toggles a friend, and done or back hands the picked friends back.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFriendsTest {

    @After
    public void endApp() {
        // Ends the app so that each test signs in afresh.
        Screens.endApp();
    }

    @Test
    public void picksFriendsByTappingThemAndHandsThemBack() {
        Store.Account me = Screens.signedIn("Me");
        Store.Account fred = Screens.addUser("Fred", "fred@example.com", "secret1");
        Store.Account ben = Screens.addUser("Ben", "ben@example.com", "secret1");
        Store store = AppRun.server().getStore();
        // Friendships are written while holding the store's lock, the same as every other Store
        // access in these tests.
        synchronized (store) {
            store.befriend(me.userId, fred.userId);
            store.befriend(me.userId, ben.userId);
        }
        // Ben comes picked already.
        Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FriendSelectorActivity.class)
                .putExtra("extra.contact.selected.ids", new long[] {ben.userId}));
        // Laid out on every try, because the list fills only after the server replies.
        Screens.waitFor(() -> {
            Screens.layout(screen);
            return Screens.shows(screen, "Fred") && Screens.shows(screen, "Ben");
        });

        ((EditText) screen.findViewById(R.id.filter_box_keyword_input)).setText("Fr");
        // Laid out after the filter changes so the rows reflect it.
        Screens.layout(screen);
        assertTrue(Screens.shows(screen, "Fred"));
        assertFalse(Screens.shows(screen, "Ben"));

        Screens.click(screen, "Fred");
        // With the filter on, Fred's is the only row, so the one choice button found must be his,
        // and submit_icon is its picked look.
        assertEquals(R.drawable.submit_icon, shadowOf(Screens.shown(screen.findViewById(R.id.friend_choose_list),
                R.id.friend_choice_item_btn).getBackground()).getCreatedFromResId());
        // Done returns every picked friend as UserInfo parcelables.
        Screens.click(screen, "Done");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Set<Long> picked = new HashSet<Long>();
        for (Object user : shadowOf(screen).getResultIntent()
                .getParcelableArrayExtra("result.contact.selected.ids")) {
            picked.add(((UserInfo) user).getUserInfoBean().getUserId());
        }
        // Fred comes from the tap and Ben from the start extra, so the filter hid Ben without
        // unpicking him.
        assertEquals(new HashSet<Long>(java.util.Arrays.asList(fred.userId, ben.userId)), picked);
    }

    @Test
    public void cancelClearsTheKeywordAndShowsAgainForTheNextOne() {
        Screens.signedIn("Me");
        // Started with no friends and no preselection; only the filter box is used.
        Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FriendSelectorActivity.class));
        EditText keyword = (EditText) screen.findViewById(R.id.filter_box_keyword_input);
        View cancel = screen.findViewById(R.id.filter_box_cancel_btn);

        keyword.setText("Fr");
        // Cancel shows only while the box holds text; clicking it empties the box and hides it.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertEquals("", keyword.getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());

        keyword.setText("Be");
        // Typing after a cancel shows it again, so hiding it is not permanent.
        assertEquals(View.VISIBLE, cancel.getVisibility());
    }
}
