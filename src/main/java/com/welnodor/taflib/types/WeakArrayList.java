/*
 * List of weak references that does not keep its elements alive. The iterator purges collected
 * entries lazily as it walks. Element methods are synchronized on the instance, but the iterator
 * is not.
 */
package com.welnodor.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakArrayList<T> implements Iterable<T> {
	private CopyOnWriteArrayList<WeakReference<T>> mList;

	public WeakArrayList() {
		init();
	}

	public WeakArrayList(CopyOnWriteArrayList<WeakReference<T>> pList) {
		mList = pList;
	}

	private void init() {
		mList = new CopyOnWriteArrayList<WeakReference<T>>();
	}

	synchronized public void add(T pElement) {
		mList.add(new WeakReference<T>(pElement));
	}

	synchronized public void addUnique(T pElement) {
		// Uniqueness is by identity, and contains runs under the same lock, so check and add
		// happen together.
		if (!contains(pElement))
			mList.add(new WeakReference<T>(pElement));
	}


	synchronized public WeakReference<T> remove(int pIndex) {
		return mList.remove(pIndex);
	}

	/**
	 * Removes element from List.
	 * @param pElement element instance
	 * @return true, if the instance was deleted from List. 
	 */
	synchronized public boolean remove(T pElement) {
		for (WeakReference<T> wRef : mList) {
			// Identity match. Passing null removes the first entry whose referent has been
			// collected.
			if (wRef.get() == pElement) {
				mList.remove(wRef);
				return true;
			}
		}
		return false;
	}

	public synchronized boolean contains(T pElem) {
		for (WeakReference<T> wRef : mList) {
			if (wRef.get() == pElem)
				return true;
		}
		return false;
	}

	synchronized public void clear() {
		mList.clear();
	}

	synchronized public int size() {
		return mList.size();
	}

	synchronized public T get(int pIndex) {
		// Returns null when that element has been collected, since get does not purge.
		return mList.get(pIndex).get();
	}

	public Iterator<T> iterator() {
		Iterator<T> iter = new Iterator<T>() {
			int pos = -1; //pos = current pos
			T nextItem = null;

			public boolean hasNext() {
				nextItem = null;
				// Deletes collected entries in place without advancing pos, so the slot is
				// re-checked after the shift.
				while (pos < (mList.size() - 1)) {
					nextItem = mList.get(pos + 1).get();
					if (nextItem != null) {
						return true;
					} else {
						mList.remove(pos + 1);
					}
				}
				return false;
			}

			public T next() {
				pos += 1;
				// Reads the slot hasNext just checked; calling next without hasNext can run past
				// the end.
				T returnItem = mList.get(pos).get();
				nextItem = null;
				return returnItem;
			}

			// Does nothing; removal through the iterator leaves the list unchanged.
			public void remove() {
			}

		};

		return iter;
	}
}
