/*
 * UI tests for TTXImHistoryChatListActivity with the app at its home screen. Friends come from
 * ChatWithFriendTest.friend and write through the server's addMessage; each test waits for the
 * snapshot before opening the list, so a row exists when the list first loads. Navigation is
 * checked through the intents AppRun.nextStarted returns, without running every screen, and the
 * friend picker's answers are fed back with shadowOf(list).receiveResult.
 */
package com.zenvetix.ttx.module.im.historychat;

import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.im.chat.ChatWithFriendTest;
import com.zenvetix.ttx.module.im.chat.TTXImChatActivity;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/**
 * The chat list: reached from my profile, one row per friend with the last message and an
 * unread badge, kept up to date while shown; a row opens the chat, "new chat" picks a friend and
 * opens the chat with them; a long press clears a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @After
    public void endApp() {
        Screens.endApp();
    }

    @Test
    public void theListShowsEachFriendsLastMessageAndOpensTheChats() {
        Activity home = AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        Store.Account kai = ChatWithFriendTest.friend("Kai", "kai@example.com");
        Store.Account mei = ChatWithFriendTest.friend("Mei", "mei@example.com");
        AppRun.server().addMessage(me, "5", kai.userId, "lunch?");
        // Waiting for the snapshot makes the list's first load include Kai's row.
        waitFor(() -> TTXImChatSnapShotManager.getInstance().getUserSnapshot(kai.userId) != null);

        click(home, home.getString(R.string.user_center));
        Activity profile = AppRun.start(AppRun.nextStarted(1000));
        click(profile, profile.getString(R.string.personal_message));
        Intent open = AppRun.nextStarted(1000);
        assertEquals(TTXImHistoryChatListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = AppRun.start(open);
        Screens.layout(list);
        assertTrue(shows(list, "Kai"));
        assertTrue(shows(list, "lunch?"));
        // Kai's message is unread, so the badge shows.
        assertEquals(View.VISIBLE, Screens.shown(list.getWindow().getDecorView(), R.id.message_badge).getVisibility());

        // a new message comes while the list is shown
        AppRun.server().addMessage(me, "5", kai.userId, "are you coming?");
        // The list reloads asynchronously; layout and search repeat until the new text shows.
        waitFor(() -> {
            Screens.layout(list);
            return shows(list, "are you coming?");
        });

        click(list, "Kai");
        Intent chat = AppRun.nextStarted(1000);
        assertEquals(TTXImChatActivity.class.getName(), chat.getComponent().getClassName());
        // Tapping a row starts the talk screen with that friend's id.
        assertEquals(kai.userId, chat.getLongExtra("extra.talk.receiver", 0));

        // "new chat": the friend list picks Mei, and the chat with her opens
        click(list, list.getString(R.string.invite_to_chat));
        Intent pick = AppRun.nextStarted(1000);
        assertEquals(ActivityNames.FRIEND_MANAGER, pick.getComponent().getClassName());
        // The friend manager is opened in picking mode.
        assertTrue(pick.getBooleanExtra("is_select_friend", false));
        // A result carrying friendId makes the list open the chat with that friend.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("friendId", mei.userId));
        assertEquals(mei.userId, AppRun.nextStarted(1000).getLongExtra("extra.talk.receiver", 0));
    }

    @Test
    public void aPickWithoutAFriendOpensNothingAndClearingTheLastChatLeavesTheEmptyHint() {
        AppRun.toHome();
        long me = ContextManager.getInstance().getCurrentUserId();
        Store.Account kai = ChatWithFriendTest.friend("Kai", "kai2@example.com");
        AppRun.server().addMessage(me, "5", kai.userId, "lunch?");
        waitFor(() -> TTXImChatSnapShotManager.getInstance().getUserSnapshot(kai.userId) != null);
        // History is awaited too, so the clear below has a stored message to delete.
        waitFor(() -> ChatWithFriendTest.history(kai.userId).size() == 1);

        Activity list = AppRun.start(new Intent("com.fenvovel.ttx.action.im.list"));
        click(list, list.getString(R.string.invite_to_chat));
        Intent pick = AppRun.nextStarted(1000);
        // Neither an OK result without friendId nor a cancel starts anything.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent());
        shadowOf(list).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(AppRun.nextStarted(300));

        Screens.layout(list);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // The long-click listener is called directly for the first row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AppRun.idle();
        click(Screens.dialog(), list.getString(R.string.clear_chat_message));
        // Clearing the only chat empties the adapter, shows the empty hint, and removes both the
        // snapshot and the history.
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertTrue(shows(list, list.getString(R.string.you_have_no_personal_message)));
        assertNull(TTXImChatSnapShotManager.getInstance().getUserSnapshot(kai.userId));
        assertTrue(ChatWithFriendTest.history(kai.userId).isEmpty());
    }
}
