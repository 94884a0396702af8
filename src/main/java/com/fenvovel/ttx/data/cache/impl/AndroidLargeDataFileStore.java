/*
 * Keeps byte arrays as files named after their keys, with an in-memory index of file sizes in
 * least recently used order and a smaller cache of recent values. Every put and get runs under the
 * store's lock, loads the index on first use through ensureIndex, and keeps index, totalSize,
 * memoryCache and the folder in step through removeValue. putValue checks the size against
 * capacity, applies the full policy, writes the file and then updates the index; getValue serves
 * from memory or the file and refreshes the file's modification time so initialize can rebuild the
 * same order later.
 */
package com.fenvovel.ttx.data.cache.impl;

import com.fenvovel.ttx.data.store.IPersistentLargeDataStore;
import com.fenvovel.ttx.data.util.StringUtil;
import com.zenvetix.ttx.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores each value in its own file, in a folder of the given name under the given directory.
 * Where SqliteStore keeps rows in a database, this store keeps files, so it suits large values
 * such as cached responses and images.
 * <p>
 * Puts write through to the file at once; store() has nothing left to write. The total size of the
 * files is bounded by the capacity, and what happens when a put would go past it is the full
 * policy (IPersistentLargeDataStore.TYPE_*). Least recently used means least recently put or got;
 * the order survives restarts through the files' modification times.
 * <p>
 * Like SqliteStore it keeps the most recently used values in memory as well, but only values no
 * larger than the given limit, so that a few big values cannot fill the memory.
 */
public class AndroidLargeDataFileStore implements IPersistentLargeDataStore {

    private static final long BYTES_PER_MEGABYTE = 1024L * 1024L;

    private final int type;

    private final File folder;

    /**
     * In bytes; a capacity of 20 megabytes becomes 20971520.
     */
    private final long capacity;

    private final int memoryCacheSize;

    private final int maxMemoryValueSize;

    /**
     * File name to file size, least recently used first. Null until initialize and after release.
     */
    private LinkedHashMap<String, Long> index;

    /**
     * Sum of the sizes in index; putValue and removeValue adjust it on every change, so it never
     * needs a rescan.
     */
    private long totalSize;

    /**
     * Access-ordered, so a get moves the key to the end; the eldest is dropped once the size
     * passes memoryCacheSize, and with 0 nothing stays.
     */
    private final LinkedHashMap<String, byte[]> memoryCache;

    /**
     * @param type
     *            what a put does when the store is full: TYPE_RECYCLE deletes the least recently
     *            used values until the new one fits, TYPE_STOP_WHEN_FULL refuses the new value,
     *            TYPE_RESET_WHEN_FULL deletes every value first
     * @param directory
     *            the directory the store folder is made in
     * @param name
     *            the name of the store folder
     * @param capacity
     *            the largest total size of the stored values, in megabytes
     * @param memoryCacheSize
     *            how many of the most recently used values are also kept in memory
     * @param maxMemoryValueSize
     *            the largest value, in bytes, that is kept in memory
     */
    public AndroidLargeDataFileStore(int type, File directory, String name, short capacity,
            short memoryCacheSize, int maxMemoryValueSize) {
        this.type = type;
        this.folder = new File(directory, name);
        // The short is widened to long before multiplying, so even 32767 megabytes does not
        // overflow.
        this.capacity = capacity * BYTES_PER_MEGABYTE;
        this.memoryCacheSize = memoryCacheSize;
        this.maxMemoryValueSize = maxMemoryValueSize;
        this.memoryCache = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
                return size() > AndroidLargeDataFileStore.this.memoryCacheSize;
            }
        };
    }

    /**
     * Creates the folder if needed and reads which values it holds. Called again after release,
     * it reads the folder anew.
     */
    @Override
    public synchronized void initialize() {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Access order makes index.get in getValue move a key to the most recent end, which
        // evictUntilFree relies on.
        index = new LinkedHashMap<String, Long>(16, 0.75f, true);
        totalSize = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            // Oldest first, so inserting in this order rebuilds the least recently used order left
            // by the last run.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long l = lhs.lastModified();
                    long r = rhs.lastModified();
                    return l < r ? -1 : (l == r ? 0 : 1);
                }
            });
            for (File file : files) {
                // Subfolders are not values and are left out of the index and the total.
                if (file.isFile()) {
                    index.put(file.getName(), file.length());
                    totalSize += file.length();
                }
            }
        }
    }

    /**
     * Values are written when they are put, so there is nothing to write here.
     */
    @Override
    public synchronized void store() {
    }

    /**
     * Drops what is held in memory. The files stay; the next use reads the folder again.
     */
    @Override
    public synchronized void release() {
        memoryCache.clear();
        // A null index makes the next put or get call initialize through ensureIndex.
        index = null;
        totalSize = 0;
    }

    /**
     * Deletes every stored value. The folder stays and the store can still be used.
     */
    @Override
    public synchronized void destroy() {
        memoryCache.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // A fresh empty index rather than null, since the emptied folder needs no rescan.
        index = new LinkedHashMap<String, Long>(16, 0.75f, true);
        totalSize = 0;
    }

    @Override
    public byte[] put(long k, byte[] v) {
        return putValue(fileNameFor(k), v);
    }

    @Override
    public byte[] put(Long k, byte[] v) {
        // A null key throws NullPointerException on unboxing.
        return putValue(fileNameFor(k.longValue()), v);
    }

    @Override
    public byte[] put(String k, byte[] v) {
        return putValue(fileNameFor(k), v);
    }

    @Override
    public byte[] get(long k) {
        return getValue(fileNameFor(k));
    }

    @Override
    public byte[] get(Long k) {
        return getValue(fileNameFor(k.longValue()));
    }

    @Override
    public byte[] get(String k) {
        return getValue(fileNameFor(k));
    }

    @Override
    public synchronized void cleanupMemory() {
        memoryCache.clear();
    }

    private static String fileNameFor(long k) {
        // Key 42 gives the file name n42, and -7 gives n-7.
        return "n" + k;
    }

    /**
     * String keys are usually URLs, so they are hashed into a file name.
     */
    private static String fileNameFor(String k) {
        return StringUtil.MD5(k);
    }

    /**
     * Returns the value stored, like SqliteStore, or null when it was not stored: a null value
     * (which removes the key), a value larger than the capacity, a full store of type
     * TYPE_STOP_WHEN_FULL, or a failed write.
     */
    private synchronized byte[] putValue(String fileName, byte[] v) {
        ensureIndex();
        // The old value is deleted too: with a 1 MB capacity, putting 2 MB under an existing key
        // leaves the key empty.
        if (v == null || v.length > capacity) {
            removeValue(fileName);
            return null;
        }
        Long oldSize = index.get(fileName);
        // Counts the key's old file as freed: total 900, old 100, new 300 gives 1100, which is
        // over a capacity of 1000.
        long sizeAfterPut = totalSize - (oldSize == null ? 0 : oldSize.longValue()) + v.length;
        if (sizeAfterPut > capacity) {
            switch (type) {
            case TYPE_STOP_WHEN_FULL:
                // Returns before anything is removed, so the old value under this key is kept.
                return null;
            case TYPE_RESET_WHEN_FULL:
                // Wipes this key's old file as well, which is why no old size is subtracted later.
                destroy();
                break;
            default:
                // TYPE_RECYCLE: the key itself is removed first, so it is never evicted twice.
                removeValue(fileName);
                // Runs after removeValue, so totalSize no longer counts the old file.
                evictUntilFree(v.length);
                break;
            }
        }

        File file = new File(folder, fileName);
        // The folder may have been deleted from outside since initialize.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!FileHelper.save(file, v)) {
            // Any old value under this key is dropped too, so the index never names a file that
            // failed to write.
            removeValue(fileName);
            return null;
        }
        Long previous = index.put(fileName, Long.valueOf(v.length));
        // previous is null on the paths that already removed the key, so only the non-full path
        // subtracts an old size.
        totalSize += v.length - (previous == null ? 0 : previous.longValue());
        if (v.length <= maxMemoryValueSize) {
            memoryCache.put(fileName, v);
        } else {
            // Removing here stops a smaller earlier value from being served after a large one
            // replaced it.
            memoryCache.remove(fileName);
        }
        return v;
    }

    private synchronized byte[] getValue(String fileName) {
        ensureIndex();
        if (!index.containsKey(fileName)) {
            return null;
        }
        // Reading the index entry makes it the most recently used.
        index.get(fileName);
        File file = new File(folder, fileName);
        // A memory hit skips the disk read but still refreshes the file time below.
        byte[] v = memoryCache.get(fileName);
        if (v == null) {
            v = FileHelper.load(file);
            if (v == null) {
                // The file is gone or unreadable.
                removeValue(fileName);
                return null;
            }
            if (v.length <= maxMemoryValueSize) {
                memoryCache.put(fileName, v);
            }
        }
        // Done on memory hits too, so the order initialize rebuilds matches the order used in
        // memory.
        file.setLastModified(System.currentTimeMillis());
        return v;
    }

    /**
     * Callers already hold the lock; initialize is synchronized on the same object, so the nested
     * call does not block.
     */
    private void ensureIndex() {
        if (index == null) {
            initialize();
        }
    }

    /**
     * Works for keys not in the index as well, deleting any file of that name.
     */
    private void removeValue(String fileName) {
        memoryCache.remove(fileName);
        Long size = index.remove(fileName);
        if (size != null) {
            totalSize -= size.longValue();
        }
        new File(folder, fileName).delete();
    }

    /**
     * Deletes the least recently used values until a value of the given size fits.
     */
    private void evictUntilFree(long size) {
        // Names are collected first and removed afterwards, because removeValue changes index
        // while it is being iterated.
        List<String> evicted = new ArrayList<String>();
        long remaining = totalSize;
        Iterator<Map.Entry<String, Long>> it = index.entrySet().iterator();
        // Capacity 1000, total 800, size 400: dropping an eldest 300 leaves 500, and 900 fits, so
        // the loop stops.
        while (remaining + size > capacity && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            evicted.add(eldest.getKey());
            remaining -= eldest.getValue().longValue();
        }
        for (String fileName : evicted) {
            removeValue(fileName);
        }
    }
}
