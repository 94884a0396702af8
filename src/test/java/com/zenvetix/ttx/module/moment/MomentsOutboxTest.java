package com.zenvetix.ttx.module.moment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fenvovel.ttx.data.TTXTransferObject;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.LocalImageFileHelper;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenvetix.ttx.AppRun;

import standin.server.StandInServer;

/**
 * The moments outbox: what the user posts, comments, likes or deletes stays queued, and
 * survives a restart, until the server accepts it; once accepted and seen in a refresh it is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsOutboxTest {

    /** A moment that the server does not hold. */
    private static final long FEED_ID = 49999;

    private StandInServer server;
    private Application app;
    private TTXMomentsManager manager;
    /**
     * Author id for the moments the tests add straight to the server store; those moments receive
     * the comments and praises.
     */
    private long userId;

    @Before
    public void signInAndStartOutbox() throws Exception {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // A bare Activity is built only to hand a context to the startup resource loading.
        ActivityFlowUtil.loadResourceBeforeStartup(Robolectric.buildActivity(Activity.class).setup().get());
        UrlCacheManager.getInstance().init(app);
        // The callback writes through a one-element array because a lambda cannot assign a local.
        // The assertNotNull right after relies on executeSync having returned with the callback
        // already run.
        String[] token = new String[1];
        NetworkTask.executeSync(new CreateAnonymousRequest(null), (request, response) ->
                token[0] = new CreateAnonymousrResponse(response).getAnonymousSsoToken());
        assertNotNull(token[0]);
        // The server's account for the token supplies the user id, which is wrapped in
        // UserInfoBean, AccountBean and Account to become the current account.
        userId = server.getAccountByToken(token[0]).userId;
        UserInfoBean me = new UserInfoBean();
        me.setUserId(userId);
        AccountBean account = new AccountBean();
        account.setUserInfo(me);
        ContextManager.getInstance().setAccount(new Account(account));
        ContextManager.getInstance().setSsoToken(token[0]);
        manager = TTXMomentsManager.getInstance();
        // Called after the account and token are set, so the manager starts for this user.
        manager.init(app);
    }

    @After
    public void stop() {
        // The server from AppRun is shared, so a test that turned it off must not leave it off for
        // the next one.
        AppRun.server().setAvailable(true);
        // Every queue is emptied before clear, so no item refused here is retried in a later test.
        manager.getLocalMoments().clear();
        manager.getLocalComments().clear();
        manager.getLocalPraises().clear();
        manager.getLocalDeleteComments().clear();
        manager.clear();
        ContextManager.getInstance().clear();
    }

    @Test
    public void keepsEveryItemTheServerRefusedAcrossARestart() throws Exception {
        // The server is down, so no send is accepted.
        AppRun.server().setAvailable(false);
        // The file is stored under the same name that becomes the image id. The accepting test
        // later finds exactly these bytes on the server under that name.
        LocalImageFileHelper.store(app, "outbox-1.jpg", new byte[] {1, 2, 3});
        TTXLocalMomentImage image = new TTXLocalMomentImage();
        image.setImageId("outbox-1.jpg");
        image.setWidth(640);
        image.setHeight(480);
        ArrayList<TTXLocalMomentImage> images = new ArrayList<TTXLocalMomentImage>();
        images.add(image);
        TTXLocalMomentContent text = new TTXLocalMomentContent();
        text.setData("sunset at the pier");
        TTXLocalMoment moment = new TTXLocalMoment();
        moment.setContent(text);
        moment.setImageList(images);
        manager.publishNewMoment(moment);

        TTXLocalComment comment = new TTXLocalComment();
        comment.setFeedId(FEED_ID);
        comment.setContent("nice one");
        comment.setCreateTime(System.currentTimeMillis());
        manager.publishNewComment(comment);

        TTXPraise like = new TTXPraise();
        like.setFeedId(FEED_ID);
        like.setPraised(true);
        manager.publishNewPraise(like);

        TTXDeleteComment deletion = new TTXDeleteComment();
        deletion.setCommentId(77);
        // Comment 77 is only checked for surviving the restart; nothing on the server is expected
        // to change.
        manager.publishDeleteComment(deletion);

        awaitRefused(moment, comment, like, deletion);

        assertEquals(1, manager.getLocalMoments().size());
        // The failure is recorded on the image as well as on the moment.
        assertEquals(TTXTransferObject.STATUS_SEND_FAIL, image.getStatus());
        assertEquals(1, manager.getLocalComments().size());
        // No comment id was assigned because the server never accepted the comment; it stays 0.
        assertEquals(0, comment.getCommentId());
        assertEquals(1, manager.getLocalPraises().size());
        // The unsent praise already counts as praised on the device.
        assertTrue(manager.isPraised(FEED_ID));
        assertEquals(1, manager.getLocalDeleteComments().size());

        // What the app does on leaving and on the next start.
        manager.store();
        manager.init(app);

        TTXLocalMoment savedMoment = manager.getLocalMoments().get(0);
        assertEquals("sunset at the pier", savedMoment.getContent().getData());
        assertEquals("outbox-1.jpg", savedMoment.getImageList().get(0).getImageId());
        assertEquals(640f, savedMoment.getImageList().get(0).getWidth(), 0f);
        // The send-fail count is saved and restored along with the content.
        assertTrue(savedMoment.getCountOfSendFailed() > 0);
        TTXLocalComment savedComment = manager.getLocalComments().get(0);
        assertEquals(FEED_ID, savedComment.getFeedId());
        assertEquals("nice one", savedComment.getContent());
        assertTrue(savedComment.getCountOfSendFailed() > 0);
        assertEquals(FEED_ID, manager.getLocalPraises().get(0).getFeedId());
        assertTrue(manager.isPraised(FEED_ID));
        assertEquals(77, manager.getLocalDeleteComments().get(0).getCommentId());
    }

    @Test
    public void dropsEachItemOnceTheServerAcceptedItAndTheNextRefreshShowsIt() throws Exception {
        long feedId;
        // Every direct read or write of the server store in these tests holds the store's monitor.
        synchronized (server.getStore()) {
            feedId = server.getStore().addMoment(userId, "tea at noon");
        }
        LocalImageFileHelper.store(app, "outbox-2.jpg", new byte[] {4, 5, 6});
        TTXLocalMomentImage image = new TTXLocalMomentImage();
        image.setImageId("outbox-2.jpg");
        ArrayList<TTXLocalMomentImage> images = new ArrayList<TTXLocalMomentImage>();
        images.add(image);
        TTXLocalMoment moment = new TTXLocalMoment();
        moment.setImageList(images);
        manager.publishNewMoment(moment);
        awaitSent(moment);
        // A positive feed id shows the server accepted the moment and numbered it.
        assertTrue(moment.getFeedId() > 0);
        assertArrayEquals(new byte[] {4, 5, 6}, server.getStore().getPhoto("outbox-2.jpg"));

        TTXLocalComment kept = comment(feedId, "nice tea");
        manager.publishNewComment(kept);
        awaitSent(kept);
        // A second comment is sent only so it can be deleted by the id the server gives it.
        TTXLocalComment dropped = comment(feedId, "typo");
        manager.publishNewComment(dropped);
        awaitSent(dropped);
        TTXPraise like = new TTXPraise();
        like.setFeedId(feedId);
        like.setPraised(true);
        manager.publishNewPraise(like);
        awaitSent(like);
        TTXDeleteComment deletion = new TTXDeleteComment();
        // The comment id is set only once the comment was accepted, so this must follow
        // awaitSent(dropped).
        deletion.setCommentId(dropped.getCommentId());
        manager.publishDeleteComment(deletion);
        awaitSent(deletion);

        // Sent but not yet seen in a refresh: the moment and the comment stay shown locally.
        assertEquals(1, manager.getLocalMoments().size());
        assertEquals(1, manager.getLocalComments().size());

        boolean[] refreshed = new boolean[1];
        manager.queryNewMoments(new TTXMomentsManager.IMomentsCallback() {
            public void success() {
                refreshed[0] = true;
            }

            public void fail() {
            }
        });
        // AppRun.waitFor reports whether the flag came up; a fail callback leaves it false, so the
        // assertion message names the cause.
        assertTrue("no refresh", AppRun.waitFor(() -> refreshed[0]));
        assertTrue(manager.getLocalMoments().isEmpty());
        assertTrue(manager.getLocalComments().isEmpty());
        assertTrue(manager.getLocalPraises().isEmpty());
        assertTrue(manager.getLocalDeleteComments().isEmpty());

        // A second restart confirms that the emptied queues are also what gets saved.
        manager.store();
        manager.init(app);
        assertTrue(manager.getLocalMoments().isEmpty());
        assertTrue(manager.getLocalComments().isEmpty());
    }

    @Test
    public void anEmptyMomentIsRefusedHereAndOnTheServer() throws Exception {
        // Neither text nor photo: the outbox does not take it.
        manager.publishNewMoment(new TTXLocalMoment());
        assertTrue(manager.getLocalMoments().isEmpty());

        // Blank text (the editor trims what was typed): the server refuses it, so it stays queued.
        TTXLocalMomentContent blank = new TTXLocalMomentContent();
        // An empty string stands for the trimmed text; unlike a missing content, the queue accepts
        // it.
        blank.setData("");
        TTXLocalMoment moment = new TTXLocalMoment();
        moment.setContent(blank);
        manager.publishNewMoment(moment);
        awaitRefused(moment);
        assertEquals(1, manager.getLocalMoments().size());
        // A feed id of 0 shows no acceptance ever reached the moment.
        assertEquals(0, moment.getFeedId());
        synchronized (server.getStore()) {
            // Every feed on the server belongs to some other user, so nothing from this account
            // was created.
            for (Map<String, Object> feed : server.getStore().getFeeds()) {
                assertTrue(((Number) feed.get("userId")).longValue() != userId);
            }
        }
    }

    @Test
    public void aMomentDeletedBeforeTheMomentsListWasLoadedIsReportedDeleted() throws Exception {
        long feedId;
        synchronized (server.getStore()) {
            feedId = server.getStore().addMoment(userId, "gone soon");
        }
        String[] outcome = new String[1];
        // The manager never loaded this moment, yet the deletion is expected to call success, not
        // fail.
        manager.deleteMoment(feedId, new TTXMomentsManager.IMomentsCallback() {
            @Override
            public void success() {
                outcome[0] = "success";
            }

            @Override
            public void fail() {
                outcome[0] = "fail";
            }
        });
        // Waits up to 10000 ms; if neither callback fires, outcome stays null and the assertEquals
        // fails.
        AppRun.waitFor(() -> outcome[0] != null, 10000);
        assertEquals("success", outcome[0]);
    }

    /**
     * Builds an unsent comment on the given feed, stamped with the current time.
     */
    private static TTXLocalComment comment(long feedId, String text) {
        TTXLocalComment comment = new TTXLocalComment();
        comment.setFeedId(feedId);
        comment.setContent(text);
        comment.setCreateTime(System.currentTimeMillis());
        return comment;
    }

    /**
     * Waits until the server has accepted the item: at once when the sender takes the wake-up of
     * the publish, else at its next 60 s pass (a publish during a pass is only seen then).
     */
    private static void awaitSent(TTXTransferObject item) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 70000;
        // Polls every 20 ms and fails through the assertion, quoting the last status, once 70 s
        // have passed.
        while (item.getStatus() != TTXTransferObject.STATUS_SEND_SUCCESS) {
            assertTrue("not accepted: " + item.getStatus(), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Waits until the server has refused each item at least once and none is being sent. */
    private static void awaitRefused(TTXTransferObject... items) throws InterruptedException {
        // Up to 75 s: a publish that comes while the sender is mid-pass waits for its 60 s tick.
        long deadline = System.currentTimeMillis() + 75000;
        while (true) {
            boolean allRefused = true;
            for (TTXTransferObject item : items) {
                // An item counts as refused only with a failed status and a nonzero fail count; &=
                // keeps the result false once any item falls short.
                allRefused &= item.getStatus() == TTXTransferObject.STATUS_SEND_FAIL
                        && item.getCountOfSendFailed() > 0;
            }
            if (allRefused) {
                return;
            }
            assertTrue("the server did not answer every item", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
