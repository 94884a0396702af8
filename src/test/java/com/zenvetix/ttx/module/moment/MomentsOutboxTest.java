package com.zenvetix.ttx.module.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvovel.ttx.data.TTXTransferObject;
import com.fenvovel.ttx.data.protocol.beans.AccountBean;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.framework.handset.HandsetUtil;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.LocalImageFileHelper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenvetix.ttx.AppRun;

import standin.server.StandInServer;

/**
 * The moments outbox: what the user posts, comments, likes or deletes stays queued, and survives a
 * restart, until the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsOutboxTest {

    private static final long USER_ID = 730001;
    private static final long FEED_ID = 50001;

    private StandInServer server;
    private Application app;
    private TTXMomentsManager manager;

    @Before
    public void signInAndStartOutbox() throws Exception {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        HandsetUtil.getInstance().initContext(app);
        ContextManager.getInstance().init(app);
        UserInfoBean me = new UserInfoBean();
        me.setUserId(USER_ID);
        AccountBean account = new AccountBean();
        account.setUserInfo(me);
        ContextManager.getInstance().setAccount(new Account(account));
        ContextManager.getInstance().setSsoToken("token-" + USER_ID);
        ConfigurationManager.getInstance().initializeConfig(app);
        HttpRequest.APP_BASE_URL = ConfigurationManager.getInstance().getServer().getAppBaseUrl();
        manager = TTXMomentsManager.getInstance();
        manager.init(app);
    }

    @After
    public void stop() {
        manager.getLocalMoments().clear();
        manager.getLocalComments().clear();
        manager.getLocalPraises().clear();
        manager.getLocalDeleteComments().clear();
        manager.clear();
        ContextManager.getInstance().clear();
    }

    @Test
    public void keepsEveryItemTheServerRefusedAcrossARestart() throws Exception {
        // The stand-in server serves none of the moment endpoints yet, so each send is refused.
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
        manager.publishDeleteComment(deletion);

        awaitRefused(moment, comment, like, deletion);

        assertEquals(1, manager.getLocalMoments().size());
        assertEquals(TTXTransferObject.STATUS_SEND_FAIL, image.getStatus());
        assertEquals(1, manager.getLocalComments().size());
        assertEquals(0, comment.getCommentId());
        assertEquals(1, manager.getLocalPraises().size());
        assertTrue(manager.isPraised(FEED_ID));
        assertEquals(1, manager.getLocalDeleteComments().size());

        // What the app does on leaving and on the next start.
        manager.store();
        manager.init(app);

        TTXLocalMoment savedMoment = manager.getLocalMoments().get(0);
        assertEquals("sunset at the pier", savedMoment.getContent().getData());
        assertEquals("outbox-1.jpg", savedMoment.getImageList().get(0).getImageId());
        assertEquals(640f, savedMoment.getImageList().get(0).getWidth(), 0f);
        assertTrue(savedMoment.getCountOfSendFailed() > 0);
        TTXLocalComment savedComment = manager.getLocalComments().get(0);
        assertEquals(FEED_ID, savedComment.getFeedId());
        assertEquals("nice one", savedComment.getContent());
        assertTrue(savedComment.getCountOfSendFailed() > 0);
        assertEquals(FEED_ID, manager.getLocalPraises().get(0).getFeedId());
        assertTrue(manager.isPraised(FEED_ID));
        assertEquals(77, manager.getLocalDeleteComments().get(0).getCommentId());
    }

    /** Waits until the server has refused each item at least once and none is being sent. */
    private static void awaitRefused(TTXTransferObject... items) throws InterruptedException {
        // Up to 75 s: a publish that comes while the sender is mid-pass waits for its 60 s tick.
        long deadline = System.currentTimeMillis() + 75000;
        while (true) {
            boolean allRefused = true;
            for (TTXTransferObject item : items) {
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
