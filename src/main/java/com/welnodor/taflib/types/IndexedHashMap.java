/*
 * Map that keeps a parallel key list so values and keys can be reached by position as well as by
 * key. put appends a key only on first insertion, so replacing a value keeps its index, and
 * removals drop the key from both.
 */
package com.welnodor.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndexedHashMap<K,V> extends LinkedHashMap<K,V> {
	
	private ArrayList<K> mTags;
	
	public IndexedHashMap() {
		init();
	}
	
	/**
	 * Adopts the given list as the index, so it should match the map's keys, which start empty.
	 */
	public IndexedHashMap(ArrayList<K> pTags) {
		mTags = pTags;
	}
	
	private void init() {
		mTags = new ArrayList<K>();
	}	
	
	@Override
	public V put(K pTag, V pElement) {
		if (!containsKey(pTag)) mTags.add(pTag);
		return super.put(pTag,pElement);
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> pMap) {
		for (Map.Entry<? extends K, ? extends V> entry : pMap.entrySet()) put(entry.getKey(), entry.getValue());
	}
	
	@Override
	public void clear() {
		mTags.clear();
		super.clear();
	}
	
	@Override
	public V remove(Object pTag) {
		mTags.remove(pTag);
		return super.remove(pTag);
	}	
	
	public V remove(int pIndex) {
		// Looks the key up before removing it from the list, since afterwards the index would
		// point at the next key.
		V removedElement = super.remove(mTags.get(pIndex));
		mTags.remove(pIndex);
		return removedElement;
	}
	
	public int indexOf(Object pElement) {
		for (int i = 0; i < (this.size()); i++) {
			// Compares values by identity, so an equal but distinct object gives -1.
			if (this.get(i) == pElement)
				return i;
		}
		return -1;
	}
	
	public V get(int pIndex) {
		return super.get(mTags.get(pIndex));
	}
	
	public V getByKey(K pKey) {
		return super.get(pKey);
	}
	
	public V getByIndex(int pIndex) {
		return super.get(mTags.get(pIndex));
	}
	
	public K getKey(int pIndex) {
		return mTags.get(pIndex);
	}
	
	public int getKeyIndex(K pKeyInstance) {
		return mTags.indexOf(pKeyInstance);
	}
}
