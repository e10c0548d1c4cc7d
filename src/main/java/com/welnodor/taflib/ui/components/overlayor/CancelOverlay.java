/*
 * Shows an icon as a system overlay window near the bottom centre of the screen, which grows and
 * changes tint while hover state is on. The constructor converts sizes to pixels and prepares the
 * window layout params. show builds a fresh FrameLayout holding one ImageView, centres it on the
 * anchor point at half the screen width and 90% of its height, and adds it to the WindowManager;
 * hide removes it. enableHoverState switches between normal and hover size and colour through
 * applyState, which resizes the icon, recentres the window and redraws the tinted bitmaps.
 * mShowMutex guards mIsShowing together with the window add, update and remove calls.
 */
package com.welnodor.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.GraphicsHelper;
import com.welnodor.taflib.helpers.ViewHelper;
import com.welnodor.taflib.types.Size;

import stylistapp.killapps.appclosestopper.R;

public class CancelOverlay
{
    /**
     * Sizes are in dp and become pixels only in loadDefaults, so changing these static fields
     * later has no effect until loadDefaults runs again.
     */
    static float WIDTH_DP = 50.f;
    static float HEIGHT_DP = 50.f;
    static float EXPANDED_WIDTH_DP = 100.f;
    static float EXPANDED_HEIGHT_DP = 100.f;
    static float SHADOW_SIZE_DP = 1.f;
    /**
     * These are fractions of the screen width and height that mark where the icon's centre goes.
     * createPosition subtracts half the icon size from that point.
     */
    static float HORIZONTAL_POS_FACTOR = 0.5f;
    static float VERTICAL_POS_FACTOR = 0.9f;
    static int NORMAL_TINT_COLOR = Color.WHITE;
    /**
     * This tint is applied to both the background and the icon while hover state is on;
     * NORMAL_TINT_COLOR is used otherwise.
     */
    static int HOVER_TINT_COLOR = Color.parseColor("#E53C37");
    /**
     * This is the glow colour drawn around both bitmaps, with a thickness of mShadowSize pixels.
     */
    static int SHADOW_COLOR = Color.parseColor("#99000000");

    /**
     * These are pixel sizes for the normal and hover states. setSize and setHoverSize replace
     * them, but a shown view only picks up the change on the next applyState or show.
     */
    private Size mSize;
    private int mColor;
    private Size mHoverSize;
    private int mHoverColor;
    private int mShadowSize;
    boolean mEnableHoverState;
    /**
     * It is read and written inside mShowMutex in isShowing, show, hide and moveTo.
     */
    private volatile boolean mIsShowing = false;
    private Object mShowMutex;
    Context mContext;
    View.OnClickListener mOnClickListener;

    WindowManager mWinManager;
    ViewGroup mContentView;
    /**
     * Each show call recreates this through createView, and hide keeps it. setOnClickListener,
     * getBounds and applyState therefore act on the last view created.
     */
    ImageView mIconView;
    private WindowManager.LayoutParams mOverlayLayoutParams;

    /**
     * mContext is set first because both loadDefaults and initWinManager read it.
     */
    public CancelOverlay(Context context)
    {
        mContext = context;
        mShowMutex = new Object();
        loadDefaults();
        initWinManager();
    }

    /**
     * Resets sizes, colours and the hover flag, which discards values given earlier to setSize,
     * setColor and the other setters. Each dp value passes through DisplayHelper.dpToPx and is
     * truncated to int.
     */
    public void loadDefaults()
    {
        mSize = new Size((int) DisplayHelper.dpToPx(mContext, WIDTH_DP), (int) DisplayHelper.dpToPx(mContext, HEIGHT_DP));
        mHoverSize = new Size((int) DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP), (int) DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP));
        mShadowSize = (int) DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);
        mColor = NORMAL_TINT_COLOR;
        mHoverColor = HOVER_TINT_COLOR;
        mEnableHoverState = false;
    }

    public void initWinManager()
    {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // Both types need overlay permission; without it addView fails when show is called. From
        // Android O on, apps may only use TYPE_APPLICATION_OVERLAY above other apps.
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the windows below. FLAG_NOT_TOUCH_MODAL passes
        // touches outside this window through to the windows behind it.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWinManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner,
        // which is the form createPosition returns.
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
    }

    /**
     * The listener is stored so createView can attach it to views made by later show calls. It is
     * also set on the current icon view if one exists.
     */
    public void setOnClickListener(View.OnClickListener listener)
    {
        mOnClickListener = listener;
        if (mIconView != null)
        {
            mIconView.setOnClickListener(listener);
        }
    }

    public void setSize(Size size)
    {
        mSize = size;
    }

    public void setHoverSize(Size hoverSize)
    {
        mHoverSize = hoverSize;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    public void setHoverColor(int hoverColor)
    {
        mHoverColor = hoverColor;
    }

    /**
     * Returns the on-screen rectangle of the current icon view as computed by
     * ViewHelper.getBoundsOnScreen. It follows the size last set by applyState.
     */
    public Rect getBounds()
    {
        return ViewHelper.getBoundsOnScreen(mIconView);
    }

    /**
     * applyState only runs when the flag actually changes, so repeated calls with the same value
     * neither resize nor redraw.
     */
    public void enableHoverState(boolean enable)
    {
        if (mEnableHoverState != enable)
        {
            mEnableHoverState = enable;
            applyState();
        }
    }

    public boolean isHoveringStateEnabled()
    {
        return mEnableHoverState;
    }

    public boolean isShowing()
    {
        synchronized (mShowMutex)
        {
            return mIsShowing;
        }
    }

    public void show()
    {
        synchronized (mShowMutex)
        {
            // A second show while showing returns here, so only one window is ever added at a
            // time.
            if (mIsShowing) return;

            // The flag is cleared before createView so that updateGraphics inside it draws the
            // normal tint. applyState is not called, because the new view is already built at
            // mSize.
            mEnableHoverState = false;
            mContentView = createView();
            Point pos = createPosition(mSize.width, mSize.height);
            mOverlayLayoutParams.x = pos.x;
            mOverlayLayoutParams.y = pos.y;
            mWinManager.addView(mContentView, mOverlayLayoutParams);
            mIsShowing = true;
        }
    }

    public void hide()
    {
        synchronized (mShowMutex)
        {
            if (mIsShowing)
            {
                // Only the content view is dropped; mIconView stays referenced until the next show
                // replaces it.
                mWinManager.removeView(mContentView);
                mContentView = null;
                mIsShowing = false;
            }
        }
    }

    private ViewGroup createView()
    {
        // mIconView is assigned before updateGraphics because updateGraphics draws into it.
        FrameLayout vg = new FrameLayout(mContext);
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(mSize.width, mSize.height);
        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        updateGraphics();

        vg.addView(mIconView, ivParams);
        // Making the view clickable lets it receive clicks even before any listener is set.
        mIconView.setClickable(true);
        if (mOnClickListener != null)
        {
            mIconView.setOnClickListener(mOnClickListener);
        }
        return vg;
    }

    /**
     * Reloads both drawables on each call so that a tint is always applied to an untinted copy.
     * Tinting uses mHoverColor in hover state and mColor otherwise.
     */
    public void updateGraphics()
    {
        Drawable bg = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
        Drawable ic = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

        if (mEnableHoverState)
        {
            bg = GraphicsHelper.tintDrawable(bg, mHoverColor);
            ic = GraphicsHelper.tintDrawable(ic, mHoverColor);
        }
        else
        {
            bg = GraphicsHelper.tintDrawable(bg, mColor);
            ic = GraphicsHelper.tintDrawable(ic, mColor);
        }

        // The background bitmap is rendered at the normal size mSize even in hover state, while
        // the icon overload gets no target size. CENTER_INSIDE then fits the icon inside the view.
        Bitmap bgBitmap = GraphicsHelper.addGlow(bg, SHADOW_COLOR, mShadowSize, mSize.width, mSize.height);
        Bitmap icBitmap = GraphicsHelper.addGlow(ic, SHADOW_COLOR, mShadowSize);

        bg = new BitmapDrawable(mContext.getResources(), bgBitmap);
        ic = new BitmapDrawable(mContext.getResources(), icBitmap);

        ViewHelper.setBackground(mIconView, bg);
        mIconView.setImageDrawable(ic);
    }

    /**
     * Returns the top-left corner that centres a box of the given size on the anchor point.
     * Example: on a 1080×1920 screen with a 100×100 box, x = 540 − 50 = 490 and y = 1728 − 50 =
     * 1678. The integer division of width / 2 drops the odd pixel.
     */
    public Point createPosition(int width, int height)
    {
        Size screenSize = DisplayHelper.getScreenSize(mContext);

        int x = (int) (screenSize.width * HORIZONTAL_POS_FACTOR - (width / 2));
        int y = (int) (screenSize.height * VERTICAL_POS_FACTOR - (height / 2));
        return new Point(x, y);
    }

    /**
     * Picks the hover or normal size, resizes the icon, then moves the window so the icon stays
     * centred on the same anchor, and redraws with the matching tint.
     */
    public void applyState()
    {
        int width;
        int height;

        if (mEnableHoverState)
        {
            width = mHoverSize.width;
            height = mHoverSize.height;

        }
        else
        {
            width = mSize.width;
            height = mSize.height;
        }

        ViewHelper.resizeView(mIconView, width, height);
        Point pos = createPosition(width, height);
        // moveTo does nothing while hidden, so calling applyState then only resizes and redraws
        // the icon view.
        moveTo(pos.x, pos.y);
        updateGraphics();
    }

    public void moveTo(int x, int y)
    {
        // The lock keeps updateViewLayout from running against a view that hide is removing at the
        // same time.
        synchronized (mShowMutex)
        {
            if (mIsShowing)
            {
                mOverlayLayoutParams.x = x;
                mOverlayLayoutParams.y = y;
                mWinManager.updateViewLayout(mContentView, mOverlayLayoutParams);
            }
        }
    }
}
