package com.welnodor.Androtech;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A full-screen system overlay shown while UI tasks run. Subclasses give its view (setupView) and
 * react to the mode and dim changes. The window is only touched on the main looper: the ...OnUi
 * methods post there, and show and hide go there when called from another thread.
 */
public class UiTaskOverlay {

    public static String TAG = "UiTaskOverlay";

    public enum Mode {
        PROGRESS, SLEEP
    }

    public interface Listener {
        void onShowFailed();

        void onPreShow();

        void onShown();

        void onPreHide();

        void onHidden();

        void onCloseClicked();
    }

    public interface CancelListener {
        void onCancelled();
    }

    protected Context mContext;
    /**
     * Set by dim and undim; subclasses apply it in onUpdateOverlay.
     */
    protected boolean mDimScreen;
    /**
     * True from show to hide. A subclass clears it when the user closes the overlay, and from then
     * on the mode is no longer changed.
     */
    protected boolean mRunning;
    protected WindowManager.LayoutParams mOverlayLayoutParams;

    private WindowManager mWinManager;
    private volatile View mView;
    private Mode mMode = Mode.PROGRESS;
    private boolean mErrorLayout;
    private String mAppLockPackage;
    private List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private CancelListener mCancelListener;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public UiTaskOverlay(Context context) {
        mContext = context;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so the screen below stays the active window that the accessibility
        // service reads and clicks.
        mOverlayLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        onWinManagerInitialized();
    }

    /**
     * Called from the constructor once mOverlayLayoutParams exists.
     */
    protected void onWinManagerInitialized() {
    }

    /**
     * Gives the overlay's view; called on each show.
     */
    protected View setupView() {
        return null;
    }

    /**
     * Applies the dim flag to a shown overlay; called on the main looper.
     */
    protected void onUpdateOverlay() {
    }

    /**
     * An app lock is in the way: its package is kept for getAppLockPackage.
     */
    protected void enableErrorMode(String appLockPackage) {
        mErrorLayout = true;
        mAppLockPackage = appLockPackage;
    }

    protected void enableDefaultMode() {
        mErrorLayout = false;
        mAppLockPackage = null;
    }

    public boolean isShown() {
        return mView != null;
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            showOnUI();
            return;
        }
        if (mView != null) {
            return;
        }
        for (Listener l : mListeners) {
            l.onPreShow();
        }
        try {
            mView = setupView();
            mWinManager.addView(mView, mOverlayLayoutParams);
        } catch (Exception e) {
            // Without the overlay permission the window manager refuses the window.
            LogHelper.logx(e);
            mView = null;
            for (Listener l : mListeners) {
                l.onShowFailed();
            }
            return;
        }
        mRunning = true;
        for (Listener l : mListeners) {
            l.onShown();
        }
    }

    public void showOnUI() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            hideOnUI();
            return;
        }
        View view = mView;
        if (view == null) {
            return;
        }
        // Cleared first, so a listener that hides again from onPreHide finds the overlay gone.
        mView = null;
        mRunning = false;
        for (Listener l : mListeners) {
            l.onPreHide();
        }
        mWinManager.removeView(view);
        for (Listener l : mListeners) {
            l.onHidden();
        }
    }

    public void hideOnUI() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    public void dim() {
        mDimScreen = true;
    }

    public void undim() {
        mDimScreen = false;
    }

    /**
     * Redraws a shown overlay in place, e.g. after dim, undim or setMode.
     */
    public void updateOverlayOnUi() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                View view = mView;
                if (view != null) {
                    onUpdateOverlay();
                    mWinManager.updateViewLayout(view, mOverlayLayoutParams);
                }
            }
        });
    }

    public void enableDefaultModeOnUi() {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                if (mRunning) {
                    enableDefaultMode();
                }
            }
        });
    }

    public void enableErrorModeOnUi(final String appLockPackage) {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                if (mRunning) {
                    enableErrorMode(appLockPackage);
                }
            }
        });
    }

    public boolean isErrorLayout() {
        return mErrorLayout;
    }

    public String getAppLockPackage() {
        return mAppLockPackage;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public boolean isSleepMode() {
        return mMode == Mode.SLEEP;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Drops the cancel listener too.
     */
    public void removeAllListeners() {
        mListeners.clear();
        mCancelListener = null;
    }

    public void setOnCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    protected void postOnUi(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    protected void notifyOnCloseClickedListeners() {
        for (Listener l : mListeners) {
            l.onCloseClicked();
        }
    }

    protected void notifyCancelledListeners() {
        if (mCancelListener != null) {
            mCancelListener.onCancelled();
        }
    }
}
