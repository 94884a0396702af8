/*
 * Bounded cache that evicts the oldest inserted key. A HashMap holds the values while an ArrayList
 * records keys in insertion order.
 */
package com.fenvovel.ttx.data.cache.impl;

import com.fenvovel.ttx.data.cache.ICache;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultCache<K, V> implements ICache<K, V> {

    private int maxSize;

    @SuppressWarnings("unchecked")
    private ArrayList keyList = new ArrayList();

    @SuppressWarnings("unchecked")
    private HashMap mapper = new HashMap();

    public DefaultCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public int size() {
        return this.mapper.size();
    }

    public void clear() {
        keyList.clear();
        mapper.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> V get(K key) {
        return (V) mapper.get(key);
    }

    @SuppressWarnings("unchecked")
    public void put(K key, V value) {
        this.mapper.put(key, value);
        // Removing before re-adding moves a re-put key to the end, so updating refreshes its
        // place; get leaves order unchanged.
        keyList.remove(key);
        keyList.add(key);

        // With maxSize 2, putting a, b, c evicts a.
        if (keyList.size() > this.maxSize) {
            Object oldKey = keyList.remove(0);
            mapper.remove(oldKey);
        }
    }
}
