/*
 * Acts as the base for the view side of a widget overlay. It holds the context, the owning
 * WidgetOverlayBase, a background colour and alpha, and listeners kept in a WeakArrayList.
 * Subclasses override getView, getDragHandles, setup and the other empty hooks, then call
 * notifyViewUpdatedListeners, which posts onWidgetViewUpdated to every listener. WidgetOverlayBase
 * registers itself as a listener and reads getDragHandles when notified.
 */
package com.welnodor.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.welnodor.taflib.types.WeakArrayList;

import java.util.List;

public class WidgetViewBase
{
    private static String TAG = "WidgetViewBase";
    protected Context mContext;
    /**
     * Listeners are added with addUnique, so registering the same listener twice keeps one entry.
     */
    protected WeakArrayList<Listener> mListeners = new WeakArrayList<>();
    WidgetOverlayBase mWidgetOverlay;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * listener callbacks run on that thread.
     */
    protected Handler mUiHandler = new Handler();
    protected int mBackgroundColor;
    protected float mAlpha;

    /**************
     * Initialization
     **************
     */

    public WidgetViewBase(Context context, WidgetOverlayBase widgetOverlay)
    {
        mContext = context;
        mWidgetOverlay = widgetOverlay;
        init();
    }

    private void init()
    {
        // Starts fully opaque on black until a subclass or setBackgroundColor changes it.
        mAlpha = 1;
        mBackgroundColor = Color.BLACK;
    }

    /**************
     * Widget view updated listener
     **************
     */

    public void addListener(Listener listener)
    {
        mListeners.addUnique(listener);
    }

    public void removeListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    /**************
     * Context
     **************
     */

    public Context getContext()
    {
        return mContext;
    }

    /**************
     * Widget overlay
     **************
     */

    public WidgetOverlayBase getWidgetOverlay()
    {
        return mWidgetOverlay;
    }

    /**************
     * Update graphics
     **************
     */

    public void updateAlpha(float alpha)
    {
    }

    public void setBackgroundColor(int color)
    {
        mBackgroundColor = color;
    }

    public void setMenuColor(int color)
    {
    }

    /**************
     * Setup view
     **************
     */

    public void notifyViewUpdatedListeners()
    {
        // The call is posted rather than made directly, so listeners run on the handler's thread
        // after the current work finishes.
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Listener listener : mListeners)
                    listener.onWidgetViewUpdated();
            }
        });
    }

    public int getHeight()
    {
        return 0;
    }

    public ViewGroup getView()
    {
        return null;
    }

    public void setup()
    {
    }

    public void release()
    {
    }

    /**************
     * Get views
     **************
     */

    public List<View> getDragHandles()
    {
        return null;
    }

    /**************
     * Interfaces
     **************
     */

    interface Listener
    {
        public void onWidgetViewUpdated();
    }
}
