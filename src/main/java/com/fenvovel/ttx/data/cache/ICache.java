/*
 * Generic key-value cache contract: size, clear, lookup and insert.
 */
package com.fenvovel.ttx.data.cache;

public interface ICache<K,V> {
	public int size();
	public void clear();
	public <T>V get(K key);
	public void put(K key,V value);
}
