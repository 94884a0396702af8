/*
 * Drives the chat screen under Robolectric against the app's test server, with a plain HTTP client
 * playing the friend's other device. A test signs in, makes a friend with friend(), and opens the
 * talk screen with the intent from talk(). Results are then checked in three places: the queue
 * openStream fills from the friend's IM stream, the local history read by history() on the message
 * thread, and the rows the chat list view shows. openStream keeps its connection in otherDevice so
 * endApp can close it after each test. The static helpers friend, talk and history are reused by
 * the other chat tests.
 */
package com.zenvetix.ttx.module.im.chat;

import static com.zenvetix.ttx.module.profile.Screens.click;
import static com.zenvetix.ttx.module.profile.Screens.shows;
import static com.zenvetix.ttx.module.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.zenvetix.ttx.module.profile.Screens;
import com.zenvetix.ttx.util.ContextManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/**
 * Chatting with a friend: what I send goes to the server and reaches the friend's IM stream,
 * is kept in the chat history, and the friend's answer shows in the open chat; a send the server
 * refuses is marked failed; the menu clears the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithFriendTest {

    /**
     * One mapper is shared by every helper: it writes outgoing messages and parses HTTP replies
     * and stream frames into maps.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Set only by openStream, so it stays null in tests that never open the friend's stream, and
     * endApp then skips the closing steps.
     */
    private HttpURLConnection otherDevice;

    @After
    public void endApp() {
        if (otherDevice != null) {
            // the server ends the streams first: a disconnect waits for a pending read to end
            AppRun.server().closeImStreams();
            otherDevice.disconnect();
        }
        // The channel is a singleton, so the talk user set by an open chat would otherwise still
        // be set in the next test.
        TTXImMessageChannel.getInstance().setCurrentTalkUser(0, null);
        Screens.endApp();
    }

    @Test
    public void aMessageReachesTheFriendsStreamAndTheAnswerShowsInTheChat() throws Exception {
        long me = Screens.signedIn("Lin").userId;
        Store.Account kai = friend("Kai", "kai@example.com");
        // Kai signs in over HTTP and his frames start queuing; the wait on the next line holds the
        // chat back until the server reports his stream open, so the message sent below has a
        // stream to reach.
        BlockingQueue<Map<String, Object>> kaiReceives = openStream(signIn("kai@example.com"));
        waitFor(() -> AppRun.server().isImStreamOpen(kai.userId));

        Activity chat = AppRun.start(talk(kai.userId));
        // The title is filled from the friend list that friend() synced, so it already holds Kai's
        // name when the activity starts.
        assertEquals("Kai", Screens.texts(chat.findViewById(R.id.common_title_name_id)).get(0));

        // an empty line is not sent
        chat.findViewById(R.id.im_send_btn).performClick();
        // With nothing typed the send button adds no row.
        assertEquals(0, rows(chat).getCount());

        ((EditText) chat.findViewById(R.id.im_input_box)).setText("see you at six");
        chat.findViewById(R.id.im_send_btn).performClick();
        // A successful send also empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.im_input_box)).getText().toString());
        // poll returns null when nothing arrives within 10 seconds, and the next assertion turns
        // that into a failure instead of a hang.
        Map<String, Object> received = kaiReceives.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("5", received.get("name"));
        // The frame carries my user id as a string, the same form send() uses for the sender.
        assertEquals(String.valueOf(me), received.get("sender"));
        assertEquals("see you at six", received.get("content"));
        // The row can be stored before its status reaches 2, so the two conditions are awaited one
        // after the other.
        waitFor(() -> history(kai.userId).size() == 1);
        waitFor(() -> history(kai.userId).get(0).getMessageStatus() == 2);
        // Layout makes the list view create its row views; shows() and shown() only search views
        // that exist.
        Screens.layout(chat);
        assertTrue(shows(chat, "see you at six"));
        // On my own row, the one laid out as im_chat_message_item_right, the progress bar is
        // hidden once the send has finished.
        assertEquals(View.GONE, Screens.shown(rows(chat), R.id.im_chat_message_item_right)
                .findViewById(R.id.progress_bar).getVisibility());

        // Kai answers from the other device: it comes on my stream into the open chat, read
        send(signIn("kai@example.com"), kai.userId, me, "fine");
        // The answer arrives on my stream on another thread, so the test waits for the second row
        // before laying out again.
        waitFor(() -> rows(chat).getCount() == 2);
        Screens.layout(chat);
        assertTrue(shows(chat, "fine"));
        waitFor(() -> history(kai.userId).size() == 2);
        // 8 is the value ChatReceivingTest names READ, the status a message gets when it arrives
        // in the open talk.
        assertEquals(8, history(kai.userId).get(1).getMessageStatus());
        // The snapshot, which feeds the chat list, now holds Kai's answer as the last message.
        assertEquals("fine", TTXImChatSnapShotManager.getInstance().getUserSnapshot(kai.userId).getMessage());
    }

    @Test
    public void aSendTheServerRefusesIsMarkedFailedAndTheMenuClearsTheChat() throws Exception {
        Screens.signedIn("Lin");
        // No account has this id, and the test expects the server to refuse the send and store
        // nothing for it.
        long nobody = 987654321;
        Activity chat = AppRun.start(talk(nobody));
        ((EditText) chat.findViewById(R.id.im_input_box)).setText("hello?");
        chat.findViewById(R.id.im_send_btn).performClick();
        waitFor(() -> history(nobody).size() == 1);
        // 4 is the status ChatSnapshotUnreadTest shows as failed.
        waitFor(() -> history(nobody).get(0).getMessageStatus() == 4);
        // Running pending main-thread work lets the adapter pick up the failed status before the
        // rows are laid out.
        AppRun.idle();
        Screens.layout(chat);
        View mine = Screens.shown(rows(chat), R.id.im_chat_message_item_right);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.error).getVisibility());
        // The chat-list snapshot records the same failed status as the history.
        assertEquals(4, TTXImChatSnapShotManager.getInstance().getUserSnapshot(nobody).getMessageStatus());
        // The store is read under its own lock, the same lock the tests hold when they change it.
        synchronized (AppRun.server().getStore()) {
            assertTrue(AppRun.server().getMessages(nobody).isEmpty());
        }
        // a long press on a failed message offers to send it again
        mine.findViewById(R.id.message).performLongClick();
        AppRun.idle();
        // The long press opens a dialog; retry must be among its texts.
        assertTrue(Screens.texts(Screens.dialog()).contains(chat.getString(R.string.retry)));
        // Cancel closes the dialog without resending, so the clear below starts from the single
        // failed row.
        click(Screens.dialog(), chat.getString(R.string.cancel));

        // The more button opens a menu dialog; its clear item removes the rows, the stored history
        // and the snapshot, as the next checks show.
        chat.findViewById(R.id.common_more).performClick();
        AppRun.idle();
        click(Screens.dialog(), chat.getString(R.string.clear_chat_message));
        waitFor(() -> rows(chat).getCount() == 0);
        assertTrue(history(nobody).isEmpty());
        assertNull(TTXImChatSnapShotManager.getInstance().getUserSnapshot(nobody));
        assertFalse(shows(chat, "hello?"));
    }

    @Test
    public void aChatWithSomeoneWhoIsNoFriendFetchesTheirProfile() {
        long me = Screens.signedIn("Lin").userId;
        Store.Account mei = Screens.addUser("Mei", null, null);
        // The message is added on the server rather than sent from a device, and it reaches
        // history before the chat opens.
        AppRun.server().addMessage(me, "5", mei.userId, "hi, it's Mei");
        waitFor(() -> history(mei.userId).size() == 1);

        Activity chat = AppRun.start(talk(mei.userId));
        // The rows load asynchronously, so layout and search are repeated until the text shows.
        waitFor(() -> {
            Screens.layout(chat);
            return shows(chat, "hi, it's Mei");
        });
        // her photo opens her profile, with what the server holds once it has answered
        waitFor(() -> {
            // Each try clicks the photo again and reads the newest started intent, until its
            // userInfo JSON carries the nickName the server returned.
            Screens.shown(rows(chat), R.id.im_chat_message_item_left).findViewById(R.id.user_icon).performClick();
            Intent profile = shadowOf(chat).getNextStartedActivity();
            return profile.getStringExtra("userInfo").contains("\"nickName\":\"Mei\"");
        });
    }

    @Test
    public void aChatWithSomeoneWhoIsNoFriendIsTitledWithTheirName() {
        Screens.signedIn("Lin");
        Store.Account mei = Screens.addUser("Mei", null, null);
        Activity chat = AppRun.start(talk(mei.userId));
        // Mei is not a friend, so her name only appears once it has been fetched; the test waits
        // for it.
        waitFor(() -> Screens.texts(chat.findViewById(R.id.common_title_name_id)).contains("Mei"));
    }

    @Test
    public void aNewFriendPushBringsTheFriendIntoTheApp() {
        long me = Screens.signedIn("Lin").userId;
        Store.Account dan = Screens.addUser("Dan", "dan@example.com", "secret");
        synchronized (AppRun.server().getStore()) {
            // The friendship must exist on the server first, so that the friend sync the push
            // starts can find Dan.
            AppRun.server().getStore().befriend(me, dan.userId);
        }
        // The push is delivered on my stream, so the test waits for that stream to be open before
        // adding the message.
        waitFor(() -> AppRun.server().isImStreamOpen(me));
        AppRun.server().addMessage(me, "2", dan.userId, "Dan is now your friend");
        // The message named "2" leads the app to fetch its friends, after which Dan can be found
        // locally.
        waitFor(() -> FriendManager.getInstance().findFriendById(dan.userId) != null);
    }

    /** A registered user who is my friend on the server and, after a sync, in the app. */
    public static Store.Account friend(String nickName, String email) {
        Store.Account other = Screens.addUser(nickName, email, "secret");
        synchronized (AppRun.server().getStore()) {
            // The current user's id is used, so a user must already be signed in when this is
            // called.
            AppRun.server().getStore().befriend(ContextManager.getInstance().getCurrentUserId(), other.userId);
        }
        // as the app does when the server announces a new friend
        FriendManager.getInstance().syncFriends(null);
        // The sync finishes asynchronously; the wait makes the friend present before the caller
        // opens any screen.
        waitFor(() -> FriendManager.getInstance().findFriendById(other.userId) != null);
        return other;
    }

    /**
     * Builds the intent the talk screen starts from: its action and the receiver id as a long
     * extra.
     */
    public static Intent talk(long receiver) {
        Intent intent = new Intent("com.fenvovel.ttx.action.talk");
        intent.putExtra("extra.talk.receiver", receiver);
        return intent;
    }

    private static ListView rows(Activity chat) {
        return (ListView) chat.findViewById(R.id.loading_on_top_list_view);
    }

    /** The chat history with a friend, read on the message thread as the screens read it. */
    public static List<IChatMessage> history(long friend) {
        // The search is wrapped in a FutureTask so its result can be handed back to the test
        // thread.
        FutureTask<List<IChatMessage>> search = new FutureTask<List<IChatMessage>>(
                () -> TTXImMessageChannel.getInstance().searchHistoryMessage(friend, -1, -1, -1));
        // Running on the message thread keeps the read from racing the channel's writes to the
        // same store.
        TTXImMessageChannel.getInstance().postRunInMessageThread(search);
        try {
            List<IChatMessage> list = search.get(10, TimeUnit.SECONDS);
            // A null result becomes an empty list, so callers can call size() or isEmpty()
            // directly.
            return list == null ? new ArrayList<IChatMessage>() : list;
        } catch (Exception e) {
            // A timeout or a failure inside the search becomes an AssertionError, which fails the
            // calling test.
            throw new AssertionError(e);
        }
    }

    // ---- the friend's other device: its sign-in, its IM stream and its sending ------------------

    private static String base() {
        return AppRun.server().getBaseUrl() + "/ttx/service";
    }

    private static String signIn(String email) throws IOException {
        // The password is the one friend() and addUser give the test accounts, so only accounts
        // made that way can sign in here.
        Map<?, ?> reply = post(base() + "/identity/signIn", "login=" + email + "&pwd=secret");
        return (String) reply.get("ssoToken");
    }

    private static void send(String token, long from, long to, String text) throws IOException {
        // The message id and createTime both use the current time; receivers is a one-item list of
        // the recipient id as a string.
        String message = JSON.writeValueAsString(Map.of("id", System.currentTimeMillis(),
                "sender", String.valueOf(from), "receivers", List.of(String.valueOf(to)),
                "createTime", System.currentTimeMillis(), "content", text));
        Map<?, ?> reply = post(base() + "/im/send?ssoToken=" + token,
                "message=" + URLEncoder.encode(message, "UTF-8"));
        // Any reply status other than "1" fails the test right away.
        assertEquals("1", reply.get("status"));
    }

    /**
     * Sends a form POST and parses the JSON reply into a map; HttpURLConnection throws an
     * IOException from getInputStream when the server answers with an error status.
     */
    private static Map<?, ?> post(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.readValue(in, Map.class);
        }
    }

    /** Opens the IM stream as the app does and hands each chat frame to the returned queue. */
    @SuppressWarnings("unchecked")
    private BlockingQueue<Map<String, Object>> openStream(String token) throws IOException {
        BlockingQueue<Map<String, Object>> frames = new LinkedBlockingQueue<Map<String, Object>>();
        // The connection is kept in the field so endApp can close the server's streams and then
        // disconnect it.
        otherDevice = (HttpURLConnection) new URL(AppRun.server().getBaseUrl() + "/ttx/imService?ssoToken="
                + token + "&gz=1").openConnection();
        DataInputStream in = new DataInputStream(otherDevice.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // Each frame is a big-endian 4-byte length, then one byte that is read and
                    // ignored, then that many bytes of JSON.
                    byte[] frame = new byte[in.readInt()];
                    in.readByte();
                    in.readFully(frame);
                    Map<String, Object> json = JSON.readValue(frame, Map.class);
                    // Frames whose status is "-1" are dropped; every other frame goes into the
                    // queue the test polls.
                    if (!"-1".equals(json.get("status"))) {
                        frames.add(json);
                    }
                }
            } catch (IOException e) {
                // the stream ended
            }
        });
        // As a daemon, the reader cannot keep the JVM alive if its read never ends.
        reader.setDaemon(true);
        reader.start();
        return frames;
    }
}
