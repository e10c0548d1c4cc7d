/*
 * Keeps a synchronized, duplicate-free list of dismiss listeners and passes a dialog's dismissal
 * on to each of them; every method locks the same instance, so registration and notification never
 * interleave.
 */
package com.welnodor.technology.prefs;

import android.content.DialogInterface;

import java.util.ArrayList;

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

    public synchronized void addListener(Listener listener)
    {
        // contains compares with equals, so adding the same listener twice keeps one entry and it
        // is notified only once.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public synchronized void removeListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Notifies a copy taken under the lock, so a listener may add or remove listeners from inside
     * onDismiss.
     */
    public synchronized void notifyOnDismissListenerListeners(DialogInterface dialog)
    {
        for (Listener listener : new ArrayList<Listener>(mListeners))
            listener.onDismiss(dialog);
    }
}
