/*
 * Drives ClientLogger under Robolectric against the server from AppRun.server(), and counts what
 * arrives by scanning every event log that server has received. Each test tags its events with a
 * unique run value inside the parameters, so logs from other tests or earlier runs in the JVM are
 * never counted. Setup clears the static queue of kept file names, starts the logger through the
 * start-up path and flushes, so memory is empty and batch counts start at zero. Teardown restores
 * the URL and the enabled flag before flushing what is left. Upload is asynchronous, so checks
 * poll with 20 s limits.
 */
package com.fenvovel.ttx.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zenvetix.ttx.AppRun;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** Event logs reach the server in batches of 30, once each, and wait in files while it is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class EventLogUploadTest {

    private StandInServer server;

    private Application app;

    private String appBaseUrl;

    @Before
    public void startApp() throws Exception {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // the queue still names the log files that earlier tests kept, in folders now gone
        Field kept = ClientEventLogCacheManager.class.getDeclaredField("cacheFileNames");
        // The field is private and static, hence getDeclaredField, setAccessible and get(null).
        kept.setAccessible(true);
        ((List<?>) kept.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // reads the server configuration and sets up the logger, as the start-up does
        ActivityFlowUtil.loadResourceBeforeStartup(activity);
        // Saved so a test that points the app at a dead port can be undone here and in @After.
        appBaseUrl = HttpRequest.APP_BASE_URL;
        // Empties the in-memory batch, so 29 plus 1 events below make exactly one batch of 30.
        flush();
    }

    @After
    public void sendTheRest() throws InterruptedException {
        // Restored before the flush, so the remaining events go to the working server instead of
        // the dead port.
        HttpRequest.APP_BASE_URL = appBaseUrl;
        ClientLogger.isEnabled = true;
        flush();
    }

    @Test
    public void eventsGoUpInBatchesOfThirtyAndAFlushSendsTheRestOnlyOnce() throws Exception {
        String first = "first-" + System.nanoTime();
        // 29 events stay below the batch size; after half a second none may have arrived.
        log(first, 29);
        Thread.sleep(500);
        assertEquals(0, arrived(first));

        // The 30th event completes the batch and sends all 30.
        log(first, 1);
        awaitArrived(first, 30);
        Map<String, Object> one = find(first);
        assertEquals("UI", one.get("type"));
        assertEquals("TAP", one.get("action"));
        // logTtxEvent joins its key and value arguments as key=value pairs with "&", in the order
        // given.
        assertTrue(String.valueOf(one.get("parameters")).matches("n=\\d+&run=" + first));

        // what the exit does with the events still in memory
        log(first, 5);
        // Five events below the batch size only go up through the flush: 30 + 5 = 35.
        flush();
        assertEquals(35, arrived(first));

        // the flushed events are not sent again with the next batch
        String second = "second-" + System.nanoTime();
        log(second, 30);
        awaitArrived(second, 30);
        // Still 35 after a new batch of 30, so the five flushed events were dropped from memory
        // and not sent a second time.
        assertEquals(35, arrived(first));
    }

    @Test
    public void aBatchTheServerCannotTakeIsKeptInAFileAndSentFirstNextTime() throws Exception {
        String run = "offline-" + System.nanoTime();
        // closedPort returns a port that was free and is now closed, so the upload is refused and
        // the batch has to go into a file.
        HttpRequest.APP_BASE_URL = "http://127.0.0.1:" + closedPort() + "/ttx/service";
        log(run, 30);
        File kept = awaitCacheFile(true);
        assertEquals(0, arrived(run));

        HttpRequest.APP_BASE_URL = appBaseUrl;
        // One event under another tag stays in memory, below the batch size (checked at the end),
        // yet the kept file of 30 must still go up.
        log(run + "-later", 1);
        awaitArrived(run, 30);
        awaitCacheFile(false);
        // The file itself, not only its entry, is gone once its batch has been sent.
        assertFalse(kept.exists());
        assertEquals(0, arrived(run + "-later"));
    }

    @Test
    public void reportedEventsCarryThePlatformOnlyWhileLoggingIsOn() throws Exception {
        String run = "global-" + System.nanoTime();
        // logEvent takes key, value pairs after the context; these events are reported with type
        // GLOBAL, as asserted below.
        ClientLogger.logEvent("EVENT_UPLOAD_ON", app, "run", run, "n", "1");
        // Three trailing arguments make an odd list, so the "run" tag never reaches the server;
        // such events can only be found by their action.
        ClientLogger.logEvent("EVENT_UPLOAD_ODD", app, "run", run, "n");
        ClientLogger.isEnabled = false;
        ClientLogger.logEvent("EVENT_UPLOAD_OFF", app, "run", run);
        ClientLogger.isEnabled = true;
        // Only three events, below the batch size, so a flush is needed to send them.
        flush();

        Map<String, Object> on = find(run);
        assertEquals("GLOBAL", on.get("type"));
        assertEquals("EVENT_UPLOAD_ON", on.get("action"));
        String parameters = String.valueOf(on.get("parameters"));
        assertTrue(parameters, parameters.contains("n=1"));
        assertTrue(parameters, parameters.contains("_platform=ANDROID"));
        assertTrue(parameters, parameters.contains("_timestamp="));
        // an odd list of keys and values is dropped whole; nothing is kept while logging is off
        int odd = 0;
        // Scans every log the server holds for this JVM, so an EVENT_UPLOAD_OFF from any run would
        // fail the test.
        for (Map<String, Object> log : server.getEventLogs()) {
            assertFalse("EVENT_UPLOAD_OFF".equals(log.get("action")));
            if ("EVENT_UPLOAD_ODD".equals(log.get("action"))) {
                odd++;
                assertFalse(String.valueOf(log.get("parameters")).contains(run));
            }
        }
        assertTrue(odd > 0);
    }

    @Test
    public void twoBatchesKeptInTheSameSecondAreBothSent() throws Exception {
        String run = "twice-" + System.nanoTime();
        ClientEventLogCacheManager cache = ClientEventLogCacheManager.getInstance();
        // Two store calls back to back; each must be kept as its own batch, and both must reach
        // the server.
        assertTrue(cache.store(app, new ClientEventLog[] {event(run + "-a")}));
        assertTrue(cache.store(app, new ClientEventLog[] {event(run + "-b")}));
        // Sends the kept files only; memory is left alone.
        ClientLogger.flushTtxCacheLogs(app);
        awaitArrived(run + "-a", 1);
        awaitArrived(run + "-b", 1);
    }

    /**
     * Built by hand in the same "n=...&run=..." shape that log() produces, so arrived() and find()
     * match it.
     */
    private static ClientEventLog event(String run) {
        ClientEventLog log = new ClientEventLog();
        log.setTimestamp(System.currentTimeMillis());
        log.setType("UI");
        log.setAction("TAP");
        log.setParameters("n=0&run=" + run);
        return log;
    }

    private void log(String run, int count) {
        for (int i = 0; i < count; i++) {
            ClientLogger.logTtxEvent("UI", "TAP", app, "n", String.valueOf(i), "run", run);
        }
    }

    /** What the exit does: sends what is in memory, and then the files (MainApplication.sendLogs). */
    private void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The callback fires once sending is done; the latch fails the test if that takes more
        // than 20 s.
        ClientLogger.flushTtxMemoryLogs(app, done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private int arrived(String run) {
        int count = 0;
        for (Map<String, Object> log : server.getEventLogs()) {
            String parameters = String.valueOf(log.get("parameters"));
            // Matches the tag only as a whole value. For run "offline-7", the parameters
            // "n=0&run=offline-7-later" neither end with "run=offline-7" nor contain
            // "run=offline-7&", so they are not counted.
            if (parameters.endsWith("run=" + run) || parameters.contains("run=" + run + "&")) {
                count++;
            }
        }
        return count;
    }

    private Map<String, Object> find(String run) {
        for (Map<String, Object> log : server.getEventLogs()) {
            // Returns the first match in the server's order, found by substring; AssertionError if
            // nothing matches.
            if (String.valueOf(log.get("parameters")).contains("run=" + run)) {
                return log;
            }
        }
        throw new AssertionError("no event of " + run);
    }

    private void awaitArrived(String run, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (arrived(run) < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // After the target is reached, it waits another 200 ms and then requires an exact count,
        // so extra or repeated arrivals fail too.
        Thread.sleep(200);
        assertEquals(count, arrived(run));
    }

    /** Waits until a log file is in the app's cache folder (present) or none is (absent); returns it. */
    private File awaitCacheFile(boolean present) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // listFiles returns null when the cache folder does not exist, which counts as no
            // file.
            File[] files = app.getCacheDir().listFiles((dir, name) -> name.startsWith("ttx_client_log_"));
            File found = files != null && files.length > 0 ? files[0] : null;
            // Works both ways: when present it returns the first file found, when absent it
            // returns null once no file is left.
            if ((found != null) == present) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(present ? "no log file kept" : "log file not removed");
    }

    private static int closedPort() throws IOException {
        // Port 0 lets the system choose a free port; try-with-resources closes the socket on
        // return, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
