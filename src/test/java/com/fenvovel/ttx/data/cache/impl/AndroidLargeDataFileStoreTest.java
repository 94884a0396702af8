/*
 * Tests the file store from outside, on Robolectric. A value put under a URL key must be read back
 * by a second store opened on the same directory. A 1 MB store must drop its least recently used
 * entry when a put would overflow it. Every store comes from openStore, so all of them share the
 * directory, name and settings.
 */
package com.fenvovel.ttx.data.cache.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.fenvovel.ttx.data.store.IPersistentLargeDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The URL cache of responses, images, ads and feed lists: kept across restarts, LRU dropped when full. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLargeDataFileStoreTest {

    private static final int KB = 1024;

    private File cacheDir;

    @Before
    public void useAppCacheDir() {
        cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** Made as UrlCacheManager makes its store in the app's cache dir, with the given capacity. */
    private AndroidLargeDataFileStore openStore(short megabytes) {
        AndroidLargeDataFileStore store = new AndroidLargeDataFileStore(IPersistentLargeDataStore.TYPE_RECYCLE,
                cacheDir, "ttx", megabytes, (short) 2, 262144);
        store.initialize();
        return store;
    }

    private static byte[] bytes(int size, int fill) {
        byte[] value = new byte[size];
        Arrays.fill(value, (byte) fill);
        return value;
    }

    @Test
    public void valuePutIsReadBackByANewStoreAfterRestart() {
        String url = "http://127.0.0.1:18088/ttx/service/poi/detail?id=3&ssoToken=abc";
        byte[] body = "{\"id\":3}".getBytes();
        // The first store is dropped without any close call, so the put by itself has to reach the
        // disk.
        openStore((short) 10).put(url, body);

        AndroidLargeDataFileStore afterRestart = openStore((short) 10);

        assertArrayEquals(body, afterRestart.get(url));
        // A different query string is a different key, so nothing is found under it.
        assertNull(afterRestart.get("http://127.0.0.1:18088/ttx/service/poi/detail?id=4"));
    }

    @Test
    public void fullStoreEvictsTheLeastRecentlyUsedValue() {
        AndroidLargeDataFileStore store = openStore((short) 1);
        byte[] a = bytes(400 * KB, 1);
        byte[] b = bytes(400 * KB, 2);
        byte[] c = bytes(400 * KB, 3);
        store.put("a", a);
        store.put("b", b);
        // Reading a makes b the least recently used entry. Three values of 400 KB come to 1200 KB,
        // above the 1024 KB of one megabyte, so one must go when c is put.
        store.get("a");

        store.put("c", c);

        assertNull(store.get("b"));
        assertArrayEquals(a, store.get("a"));
        assertArrayEquals(c, store.get("c"));
        // A fresh store on the same directory also lacks b, so eviction removes the stored copy,
        // not only the in-memory entry.
        assertNull(openStore((short) 1).get("b"));
    }
}
