package com.welnodor.technology.prefs;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Keeps an ordered, duplicate-free list of dismiss listeners; add, remove, clear and count lock on
 * this instance.
 */
public class ActionParamsDialog
{
	public static class Listener
	{
		public void onDismiss(DialogInterface dialog) {}
	}
	
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public synchronized void clearListeners()
    {
        mListeners.clear();
    }

    public synchronized int count()
    {
        return mListeners.size();
    }

    /**
     * Adding a listener already present (by equals) is ignored, so each is notified once per
     * dismiss.
     */
    public synchronized void addListener(Listener listener)
    {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public synchronized void removeListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Not synchronized, unlike the mutators: adding or removing a listener from another thread or
     * from inside onDismiss during the loop can throw ConcurrentModificationException.
     */
    public void notifyOnDismissListenerListeners(DialogInterface dialog)
    {
        for (Listener listener : mListeners)
            listener.onDismiss(dialog);
    }
}
