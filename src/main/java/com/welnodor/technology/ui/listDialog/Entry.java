package com.welnodor.technology.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Small bean used in the {@link DefaultListDialog}.
 */
public class Entry {
	// identifier
	private String mId;
	// main text to display
	private String mTitle;

	/**
	 * Child entries, in order; empty for a leaf, and never null after init.
	 */
	private List<Entry> mEntries;
	/**
	 * Weak so children do not keep their parent alive; the tree is held from the root list
	 * downward.
	 */
	private WeakReference<Entry> mParentPtr;

	private Bundle mData;

	private boolean mIsHeader;
	private boolean mSelected;

	/**
	 * Header constructor with only Title.
	 */
	public Entry(String title) {
		init();
		// A title-only entry is a header, shown as a section label and not a selectable row.
		mIsHeader = true;
		mTitle = title;
	}

	/**
	 * Constructor with Id and Title.
	 */
	public Entry(String id, String title) {
		init();
		mId = id;
		mTitle = title;
	}

	private void init() {
		// initialize
		mEntries = new ArrayList<>();
		mData = new Bundle();
		mIsHeader = false;
	}

	/**
	 * Add a sub Entry.
	 */
	public void addEntry(Entry entry) {
		// Sets the child's parent each time, so adding an entry under a second parent moves its
		// back link to the last one.
		entry.setParent(this);
		mEntries.add(entry);
	}

	/**
	 * Return true if this entry has sub Entries.
	 */
	public boolean hasEntries() {
		if (mEntries.size() > 0)
			return true;
		return false;
	}

	/**
	 * Return the root sub Entries.
	 */
	public List<Entry> getRootEntries() {
		// The live internal list, so changes made through it change this entry's children
		// directly.
		return mEntries;
	}

	/**
	 * Set parent entry.
	 */
	public void setParent(Entry parent) {
		mParentPtr = new WeakReference<>(parent);
	}

	/**
	 * Return immediate parent's Entry. Can return null if no parent is set.
	 */
	public Entry getParent() {
		// Null when no parent was ever set; a parent that has been collected also gives null
		// through get().
		if (mParentPtr == null)
			return null;
		return mParentPtr.get();
	}

	/**
	 * Return true if a parent is set.
	 */
	public boolean hasParent() {
		if (mParentPtr != null && mParentPtr.get() != null)
			return true;
		return false;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Add/get additional data using a Bundle.
	 */
	public Bundle data() {
		// The same mutable Bundle each call, never null, so callers may put values into it
		// directly.
		return mData;
	}

	public void setIsHeader(boolean isHeader) {
		mIsHeader = isHeader;
	}

	public boolean getIsHeader() {
		return mIsHeader;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean getSelected() {
		return mSelected;
	}
}
