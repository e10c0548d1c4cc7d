package com.welnodor.taflib.ui.components.overlayor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base class for overlays that hold an Overlayor and refresh its drag handles whenever the
 * attached widget view reports an update.
 */
public class WidgetOverlayBase implements WidgetViewBase.Listener
{
    private Context mContext;
    private static String TAG = "WidgetOverlayBase";
    protected Overlayor mOverlayor;
    /**
     * Bound to the main looper, so the *OnUi methods are safe to call from any thread.
     */
    private Handler mUiHandler;
    private WidgetViewBase mWidgetView;
    private Object mShowMutex;

    /**************
     * Initialization
     **************
     */

    public WidgetOverlayBase(Context context)
    {
        mContext = context;
        init();
    }

    private void init()
    {
        mOverlayor = new Overlayor(mContext);
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();
    }

    /**************
     * Touch handles
     **************
     */

    /**
     * Pins the overlay on the ui thread.
     */
    public void pinOnUi()
    {
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mOverlayor.pin();
            }
        });
    }

    /**************
     * Show and hide overlay
     **************
     */

    /**
     * Shows this overlay on the ui thread.
     */
    public void showOnUi()
    {
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                show();
            }
        });
    }

    /**
     * Shows this overlay.
     */
    public void show()
    {
    }

    /**
     * Hides this overlay on the ui thread.
     */
    public void hideOnUi()
    {
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                hide();
            }
        });
    }

    /**
     * Hides this overlay.
     */
    public void hide()
    {
    }

    /**
     * Returns the overlayor object
     *
     * @return Overlayor object
     */
    public Overlayor getOverlayor()
    {
        return mOverlayor;
    }

    /**************
     * Context
     **************
     */

    /**
     * Returns the current applicational context.
     *
     * @return the context
     */
    public Context getContext()
    {
        return mContext;
    }

    /**************
     * Widget view
     **************
     */

    /**
     * Setups the widget view for this overlay.
     *
     * @param widgetView the widget view
     */
    public void setupWidgetView(WidgetViewBase widgetView)
    {
        // Only one widget view is tracked; setting another does not unregister the previous one.
        mWidgetView = widgetView;
        mWidgetView.addListener(this);
    }

    /**
     * Releases all for this widget
     */
    public void release()
    {
        if (mWidgetView != null)
        {
            mWidgetView.removeListener(this);
            mWidgetView.release();
            mWidgetView = null;
        }
    }

    /**************
     * Widget view listener
     **************
     */

    @Override
    public void onWidgetViewUpdated()
    {
        // A null view skips the handle update, but touch drag is still reset.
        if (mWidgetView != null)
            mOverlayor.setDragHandles(mWidgetView.getDragHandles());
        mOverlayor.resetTouchDrag();
    }
}
