package com.fenvovel.ttx.data.store;

/**
 * Key-value store for large amounts of binary data.
 */
public interface IPersistentLargeDataStore {

    /**
     * Policies for a full store. The values are not in declaration order: STOP_WHEN_FULL is 1 and
     * RESET_WHEN_FULL is 2.
     */
    int TYPE_RECYCLE = 0;

    int TYPE_RESET_WHEN_FULL = 2;

    int TYPE_STOP_WHEN_FULL = 1;

    /**
     * initialize  store
     */
    void initialize();

    /**
     * store
     */
    void store();

    /**
     * release store
     */
    void release();

    /**
     * destroy the store
     */
    void destroy();

    /**
     * put value by key
     */
    byte[] put(long k, byte[] v);
    byte[] put(Long k, byte[] v);

    byte[] put(String k, byte[] v);

    /**
    * get value by key
    */
    byte[] get(long k);
    byte[] get(Long k);
    byte[] get(String k);

    /**
     *clean up memory cache  only
     */
    void cleanupMemory();

}
