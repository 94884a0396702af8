/*
 * Keeps a queue of log batch files in the app cache directory, oldest first by name. store writes
 * an array of ClientEventLog as JSON to a new timestamped file and adds its name to the queue.
 * takeEarliestLogFile pops the head for upload, and deleteCache removes a file once it has been
 * sent. The queue is a static list shared through the singleton; init fills it from disk,
 * resetCachedLogs rebuilds it, and checkTtxCacheLogAndNeaten trims the directory when too many
 * files pile up.
 */
package com.fenvovel.ttx.log;

import android.content.Context;

import com.zenvetix.ttx.util.FileHelper;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * managing ttx server log cache
 */
class ClientEventLogCacheManager {
    private static final ClientEventLogCacheManager clientEventLogCacheManager = new ClientEventLogCacheManager();

    private static final String LOG_CACHE_FILE_NAME_PREFIX = "ttx_client_log_";

    /**
     * Holds file names, not paths; the head is the oldest file, and each path is rebuilt from the
     * cache directory when it is used.
     */
    private static final ArrayList<String> cacheFileNames = new ArrayList<String>();

    /**
     * Number of cached files allowed before checkTtxCacheLogAndNeaten deletes the older half.
     */
    private static final int MAX_LOG_CACHE_FILE_SIZE = 100;

    private ClientEventLogCacheManager() {
    }

    public static final ClientEventLogCacheManager getInstance() {
        return clientEventLogCacheManager;
    }

    /**
     * initialize
     */
    public void init(Context context) {
        // Files left from an earlier run are queued here, ahead of any that store adds later.
        loadCacheFiles(context, cacheFileNames);
    }

    /**
     * cached files should be re-calculated after cache files cleanup
     */
    public synchronized void resetCachedLogs(Context context) {
        cacheFileNames.clear();
        loadCacheFiles(context, cacheFileNames);
    }

    /**
     * fetch an old log file
     */
    public synchronized File takeEarliestLogFile(Context context) {
        File file = null;
        if (cacheFileNames.size() > 0) {
            // The name leaves the queue before any upload. The file stays on disk until
            // deleteCache removes it, and if it is never deleted it only comes back into the queue
            // on the next rescan.
            String filePath = getStorePath(context) + File.separator + cacheFileNames.remove(0);
            file = new File(filePath);
        }
        return file;
    }

    /**
     * bring up the server log caches
     */
    private void loadCacheFiles(Context context, final ArrayList<String> resultList) {
        File file = context.getCacheDir();
        if ((file.exists()) && (file.isDirectory())) {
            FilenameFilter fileNameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return (filename != null) && (filename.startsWith(ClientEventLogCacheManager.LOG_CACHE_FILE_NAME_PREFIX));
                }
            };
            File[] children = file.listFiles(fileNameFilter);
            // All names share the prefix and the yyyy_MM_dd_HH_mm_ss stamp, so name order is time
            // order. A plain ".txt" name also sorts before its "_1" twin because '.' comes before
            // '_'.
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    String fileName1 = lhs.getName();
                    String fileName2 = rhs.getName();
                    return fileName1.compareTo(fileName2);
                }
            });
            for (File child : children) {
                String fileName = child.getName();
                // Names already in the list are skipped, so a rescan into a non-empty list adds
                // only new files.
                if (!resultList.contains(fileName))
                    resultList.add(child.getName());
            }
        }
    }

    /**
     * store the logs as files
     */
    public synchronized boolean store(Context context, ClientEventLog[] logs)
            throws IOException {
        try {
            long currentTimeInMillis = System.currentTimeMillis();
            // A fixed locale keeps file names the same whatever the device locale is. A second
            // store within the same second gets a numeric suffix.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
            String baseName = LOG_CACHE_FILE_NAME_PREFIX + simpleDateFormat.format(new Date(currentTimeInMillis));
            String fileName = baseName + ".txt";
            String strFileFullPath = getStorePath(context) + File.separator + fileName;
            File tempFile = new File(strFileFullPath);
            // An existing file of the same name is kept; the newer batch takes a suffixed name so
            // createNewFile succeeds.
            for (int i = 1; tempFile.exists(); i++) {
                tempFile = new File(getStorePath(context) + File.separator + baseName + "_" + i + ".txt");
            }
            // If the file cannot be created, nothing is queued and false is returned.
            if (tempFile.createNewFile()) {
                String strContent = JsonSerializer.getInstance().toJson(logs);
                boolean isSuccess = FileHelper.save(tempFile, strContent.getBytes());
                if (isSuccess) {
                    // The name is queued only after the JSON has been written, and it goes at the
                    // tail because it is the newest file.
                    cacheFileNames.add(tempFile.getName());
                }
                return isSuccess;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * will remove the log file upon submitting log caches to server
     */
    public synchronized boolean deleteCache(Context context, String fileName) {
        cacheFileNames.remove(fileName);
        return deleteCacheFile(context, fileName);
    }

    private boolean deleteCacheFile(Context context, String fileName) {
        try {
            String strFileFullPath = getStorePath(context) + File.separator + fileName;
            File tempFile = new File(strFileFullPath);
            // A file that is already gone counts as deleted, and the method returns true.
            if (tempFile.exists()) {
                return tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private String getStorePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public void checkTtxCacheLogAndNeaten(Context context) {
        ArrayList arrayList = new ArrayList();
        loadCacheFiles(context, arrayList);
        if (arrayList.size() > MAX_LOG_CACHE_FILE_SIZE) {
            // Deletes the oldest half. With 150 files, 75 are removed from the front of the sorted
            // list and 75 are left.
            int count = arrayList.size() >> 1;
            for (int i = 0; i < count; i++)
                deleteCacheFile(context, (String) arrayList.remove(0));
        }
        // The rescan rebuilds the queue from the files on disk.
        resetCachedLogs(context);
    }
}
