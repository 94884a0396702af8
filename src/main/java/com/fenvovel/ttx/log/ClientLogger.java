/*
 * Collects client events in memory and uploads them to the log server in batches, keeping failed
 * or overflow batches as cache files through ClientEventLogCacheManager. logEvent also reports
 * each event to Umeng and adds context fields, while logTtxEvent records only the caller's data.
 * Each recorded event starts a background sync. The sync uploads one queued cache file if there is
 * one, otherwise a batch of 30 from memory, and then spills memory to files once it holds more
 * than 59 logs. The isSyncLogs flag lets only one sync upload run at a time.
 */
package com.fenvovel.ttx.log;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.location.TTXLocationManager;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.TnLogRequest;
import com.zenvetix.ttx.network.protocal.TnLogResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * client-to-server logging functionality
 */
public class ClientLogger {

    /**
     * Upload batch size. takeTtxClientLogsFromMemory moves logs out in groups of 30.
     */
    private static final int LOG_SEND_SIZE = 30;

    /**
     * Memory threshold. checkMemoryLogAndSave spills to files once the list holds more than 59
     * logs.
     */
    private static final int MAX_LOG_MEMEORY_CACHE = 59;

    /**
     * Per-call file limit. flushTtxCacheLogs sends at most 3 cache files per call.
     */
    private static final int MAC_FLUSH_CACHE_FILE_SIZE = 3;

    /**
     * When true, every logEvent call shows its event id in a toast.
     */
    private static boolean isShowLogPrompt;

    private static String CHANNEL_ID = null;

    /**
     * While false, logEvent records nothing beyond the optional toast. logTtxEvent does not read
     * this flag.
     */
    public static boolean isEnabled = false;

    /**
     * Shared by the calling threads and the background sync. Adds, batch takes and the flush copy
     * lock on the list itself.
     */
    private static final ArrayList<ClientEventLog> logsInMemeory = new ArrayList<ClientEventLog>();

    /**
     * Set just before a sync upload starts and cleared in the finally block of its callback. While
     * it is set, syncTtxClientLogs does nothing, including the spill to files.
     */
    private static boolean isSyncLogs = false;

    /**
     * initiate channel information
     */
    public static final void setCommonChannelId(String channelId) {
        CHANNEL_ID = channelId;
    }

    public static void init(Context context) {
        isShowLogPrompt = false;
        // Loads the queue of leftover cache files, so the first sync can send them before any
        // in-memory logs.
        ClientEventLogCacheManager.getInstance().init(context);
        if (SharePreferenceUtil.getBoolean(MainApplication.getInstance().getApplicationContext(), "log_show_prompt"))
            isShowLogPrompt = true;
    }

    /**
     * report the event to Umeng and queue it for the TTX log server
     */
    public static void logEvent(final String eventId, final Context context, String... keyFollowValues) {
        // The toast is posted to the main looper, so callers on any thread can trigger it.
        if (isShowLogPrompt)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, eventId == null ? "log id : null" : eventId, Toast.LENGTH_LONG).show();
                }
            });
        if ((eventId == null) || (!isEnabled))
            return;
        try {
            long timestamp = System.currentTimeMillis();
            Map hashTable = new HashMap();
            int len = 0;
            if (keyFollowValues != null)
                len = keyFollowValues.length;
            // Pairs are used only when their count is even and non-zero. ("a","1","b") adds no
            // pairs, but the event is still logged with the other fields.
            if ((len > 0) && (len % 2 == 0))
                for (int i = 0; i < len; i += 2)
                    hashTable.put(keyFollowValues[i], keyFollowValues[(i + 1)]);
            if (CHANNEL_ID != null)
                hashTable.put("_channel", CHANNEL_ID);
            // Umeng receives only the caller's pairs plus _channel. The underscore fields below go
            // to the TTX log server only.
            MobclickAgent.onEvent(context, eventId, hashTable);
            hashTable.put("_timestamp", String.valueOf(timestamp));
            hashTable.put("_platform", "ANDROID");
            Location lastLocation = TTXLocationManager.getInstance().getLastLocation();
            if (lastLocation != null)
                hashTable.put("_location", lastLocation.getLatitude() + "," + lastLocation.getLongitude());
            String selectCityCode = CityManager.getInstance().getCityCode();
            if (selectCityCode != null)
                hashTable.put("_sel_city", selectCityCode);
            CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
            if (cityInfo != null) {
                String locCity = cityInfo.getCity();
                if (locCity != null)
                    hashTable.put("_loc_city", locCity);
            }
            long currentUserId = ContextManager.getInstance().getCurrentUserId();
            // A user id of 0 or below is left out.
            if (currentUserId > 0L)
                hashTable.put("_uid", String.valueOf(currentUserId));
            ClientEventLog log = new ClientEventLog();
            log.setTimestamp(timestamp);
            log.setType("GLOBAL");
            log.setAction(eventId);
            // The map always holds _timestamp and _platform by now, so the Map overload never gets
            // an empty map.
            String formatedParams = formatParams(hashTable);
            if ((formatedParams != null) && (formatedParams.trim().length() > 0))
                log.setParameters(formatedParams);
            addTtxClientLogsInMemory(log);
            // Every logged event starts its own background task. When another sync is already
            // running, that task does nothing.
            checkAndSendTtxClientLogs(context);
            return;
        } catch (Throwable t) {
            Log.e("TTX", "error when using flurry to log event. " + t.getMessage());
        }
    }

    public static void logTtxEvent(String type, String action, Context context,
                                   String... keyFollowValues) {
        // Logs without a reference id or referrer.
        logTtxEvent(type, action, null, null, context, keyFollowValues);
    }

    /**
     * logging an event with its reference id and referrer
     */
    public static void logTtxEvent(String type, String action, String referenceId, String referrer,
                                   Context context, String... keyFollowValues) {
        ClientEventLog log = new ClientEventLog();
        log.setTimestamp(System.currentTimeMillis());
        log.setType(type);
        log.setAction(action);
        log.setReferenceId(referenceId);
        log.setReferrer(referrer);
        // ("page","home","tab","2") becomes "page=home&tab=2". An odd or empty list gives null,
        // and the log then has no parameters.
        String paramsString = formatParams(keyFollowValues);
        if ((paramsString != null) && (paramsString.trim().length() > 0))
            log.setParameters(paramsString);
        addTtxClientLogsInMemory(log);
        checkAndSendTtxClientLogs(context);
    }

    private static void checkAndSendTtxClientLogs(Context context) {
        new CommonAsyncTask<Context, Void, Void>() {

            @Override
            protected Void doInBackground(final Context... contexts) {
                // Runs the sync off the calling thread. The Context passed to executeTask arrives
                // here as contexts[0].
                syncTtxClientLogs(contexts[0]);
                return null;
            }
        }.executeTask(context);
    }

    private static void syncTtxClientLogs(final Context context) {
        if (!isSyncLogs) {
            // Cache files go first, so older batches are sent before newer ones from memory.
            File logCacheFile = takeTtxClientLogsFromCache(context);
            if (logCacheFile != null) {
                final String cacheFileName = logCacheFile.getName();
                byte[] data = FileHelper.load(logCacheFile);
                // An empty or unreadable file starts no upload, and this round does not fall back
                // to the memory batch. The file is already off the queue, so it only returns after
                // a rescan.
                if ((data != null) && (data.length > 0)) {
                    isSyncLogs = true;
                    NetworkTask.execute(new TnLogRequest(data), new IActionListener() {
                        @Override
                        public void actionFinished(HttpRequest request,
                                                   HttpResponse response) {
                            try {
                                TnLogResponse logResponse = new TnLogResponse(
                                        response);
                                if (logResponse.isSuccess()) {
                                    // Only a successful upload removes the file. After a failure
                                    // it stays on disk but out of the queue until resetCachedLogs
                                    // rescans the directory.
                                    ClientEventLogCacheManager.getInstance().deleteCache(
                                            context, cacheFileName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                isSyncLogs = false;
                            }
                        }

                    });
                }
            } else {
                // Returns null when fewer than 30 logs are waiting, so smaller amounts stay in
                // memory until more arrive or a flush sends them.
                final ClientEventLog[] logsToBeSend = takeTtxClientLogsFromMemory();
                if ((logsToBeSend != null) && (logsToBeSend.length > 0)) {
                    isSyncLogs = true;
                    NetworkTask.execute(new TnLogRequest(logsToBeSend), new IActionListener() {
                        @Override
                        public void actionFinished(HttpRequest request,
                                                   HttpResponse response) {
                            try {
                                TnLogResponse logResponse = new TnLogResponse(
                                        response);
                                if (!logResponse.isSuccess()) {
                                    // A failed batch becomes a cache file, and a later sync
                                    // retries it through the cache branch.
                                    storeTtxClientLog(context, logsToBeSend);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                isSyncLogs = false;
                            }
                        }

                    });
                }
            }
            // Runs right after the upload is started, whichever branch was taken, so memory is
            // kept in check while the request is still in flight.
            checkMemoryLogAndSave(context);
        }
    }

    private static void storeTtxClientLog(Context context,
                                          ClientEventLog[] logs) {
        try {
            ClientEventLogCacheManager.getInstance().store(context, logs);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * queue the log in memory until it is uploaded or stored
     */
    private static void addTtxClientLogsInMemory(ClientEventLog log) {
        synchronized (logsInMemeory) {
            logsInMemeory.add(log);
        }
    }

    /**
     * grabbing the logs data from memory if it's reached the upper bound
     */
    private static ClientEventLog[] takeTtxClientLogsFromMemory() {
        ClientEventLog[] logsTaken = null;
        // The unlocked size check skips the lock in the common case. The size is checked again
        // under the lock before anything is removed.
        if (logsInMemeory.size() >= 30)
            synchronized (logsInMemeory) {
                if (logsInMemeory.size() >= 30) {
                    logsTaken = new ClientEventLog[30];
                    for (int i = 0; i < 30; i++)
                        logsTaken[i] = logsInMemeory.remove(0);
                }
            }
        return logsTaken;
    }

    /**
     * save the logs in local storage when too many are kept in memory
     */
    private static void checkMemoryLogAndSave(Context context) {
        if (logsInMemeory.size() > 59)
            synchronized (logsInMemeory) {
                if (logsInMemeory.size() > 59) {
                    // Monitors are reentrant, so taking batches under the same lock works. With 75
                    // logs, two batches of 30 are stored, then the last 15 go to a third file and
                    // the list is left empty.
                    ClientEventLog[] logsToBeSend = takeTtxClientLogsFromMemory();
                    while ((logsToBeSend != null) && (logsToBeSend.length > 0)) {
                        storeTtxClientLog(context, logsToBeSend);
                        logsToBeSend = takeTtxClientLogsFromMemory();
                    }
                    logsToBeSend = new ClientEventLog[logsInMemeory.size()];
                    logsInMemeory.toArray(logsToBeSend);
                    logsInMemeory.clear();
                    // Even an empty remainder reaches store here. Each store call makes its own
                    // file, with a numeric suffix when two land in the same second.
                    storeTtxClientLog(context, logsToBeSend);
                }
            }
    }

    public static void checkTtxCacheLogAndNeaten(Context context) {
        ClientEventLogCacheManager cacheManager = ClientEventLogCacheManager
                .getInstance();
        // A cleanup entry point. Trimming and the queue rebuild happen in the cache manager.
        cacheManager.checkTtxCacheLogAndNeaten(context);
    }

    /**
     * fetch server logs data from localstorage
     */
    private static File takeTtxClientLogsFromCache(Context context) {
        ClientEventLogCacheManager cacheManager = ClientEventLogCacheManager
                .getInstance();
        return cacheManager.takeEarliestLogFile(context);
    }

    public static void flushTtxMemoryLogs(final Context context, final Runnable callback) {
        // Takes everything out of memory and sends it as one request. The callback runs after the
        // response arrives, or at once when memory is empty.
        final ClientEventLog[] logsToBeSend;
        synchronized (logsInMemeory) {
            // Copies and clears under one lock, so logs added meanwhile wait for the next sync or
            // flush.
            logsToBeSend = logsInMemeory.toArray(new ClientEventLog[logsInMemeory.size()]);
            logsInMemeory.clear();
        }
        if ((logsToBeSend != null) && (logsToBeSend.length > 0)) {
            NetworkTask.execute(new TnLogRequest(logsToBeSend), new IActionListener() {
                @Override
                public void actionFinished(HttpRequest request,
                                           HttpResponse response) {
                    TnLogResponse logResponse = new TnLogResponse(
                            response);
                    if (!logResponse.isSuccess()) {
                        // Logs that failed to send are kept as a cache file. The callback runs
                        // whether the upload succeeded or not.
                        storeTtxClientLog(context, logsToBeSend);
                    }
                    if (callback != null)
                        callback.run();
                }
            });
            return;
        }
        if (callback != null)
            callback.run();
    }

    public static void storeTtxMemoryLogs(Context context) {
        // Writes a copy of the in-memory logs to one cache file. The in-memory list is left as it
        // is.
        ClientEventLog[] logsToBeSend = new ClientEventLog[logsInMemeory.size()];
        logsInMemeory.toArray(logsToBeSend);
        if ((logsToBeSend != null) && (logsToBeSend.length > 0))
            storeTtxClientLog(context, logsToBeSend);
    }

    public static void flushTtxCacheLogs(final Context context) {
        int i = 0;
        // Each pass pops one file from the queue. The loop stops at the first null or missing
        // file, and after 3 files, so with 5 queued, 3 are sent and 2 wait for the next call.
        for (File logFile = takeTtxClientLogsFromCache(context); (logFile != null) && (logFile.exists()) && (i++ < 3); logFile = takeTtxClientLogsFromCache(context)) {
            byte[] data = FileHelper.load(logFile);
            final String fileName = logFile.getName();
            if ((data != null) && (data.length > 0))
                NetworkTask.execute(new TnLogRequest(data), new IActionListener() {
                    @Override
                    public void actionFinished(HttpRequest request,
                                               HttpResponse response) {
                        TnLogResponse logResponse = new TnLogResponse(
                                response);
                        // Deletes a file only after its own upload succeeds. The uploads run on
                        // their own without waiting for one another.
                        if (logResponse.isSuccess()) {
                            ClientEventLogCacheManager.getInstance().deleteCache(
                                    context, fileName);
                        }
                    }

                });
        }
    }

    private static String formatParams(Map<String,String> params) {
        StringBuffer keyValuesBuffer = new StringBuffer();
        // The map is a HashMap, so key order in the result is not fixed.
        Iterator<String> keyIterator = params.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            String value = params.get(key);
            keyValuesBuffer.append(key).append("=").append(value).append("&");
        }
        // Deletes the trailing "&" left after the last pair.
        keyValuesBuffer.deleteCharAt(keyValuesBuffer.length() - 1);
        return keyValuesBuffer.toString();
    }

    /**
     * joins key/value pairs into a "key=value&key=value" string
     */
    private static String formatParams(String... keyFollowValues) {
        int len = 0;
        int i = 0;
        String str = null;
        if (keyFollowValues == null)
            len = 0;
        else
            len = keyFollowValues.length;
        if ((len > 0) && (len % 2 == 0)) {
            StringBuffer keyValuesBuffer = new StringBuffer();
            for (i = 0; i < len; i += 2) {
                keyValuesBuffer.append(keyFollowValues[i]);
                keyValuesBuffer.append("=");
                keyValuesBuffer.append(keyFollowValues[(i + 1)]);
                // Adds "&" between pairs only, so there is none after the last value.
                if (i + 2 < len)
                    keyValuesBuffer.append("&");
            }
            str = keyValuesBuffer.toString();
        }
        return str;
    }
}
