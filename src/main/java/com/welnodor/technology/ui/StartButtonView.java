/*
 * Draws a round start button with an optional drop shadow, a progress ring with a thumb and an
 * on/off icon, and turns taps inside the inner circle into click callbacks. Geometry is kept in
 * unit coordinates (0 to 1) and multiplied by the measured width when it is painted into an
 * offscreen bitmap; onDraw only copies the cached bitmaps. onMeasure records a square size, then
 * onSizeChanged builds geometry, allocates the bitmaps and renders them; after that, state,
 * progress and touch changes re-render the dynamic bitmap and invalidate. Rendering and copying
 * share one lock, and state changes post their redraw to a Handler made at construction.
 */
package com.welnodor.technology.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.ResHelper;
import com.welnodor.taflib.helpers.ViewHelper;

import stylistapp.killapps.appclosestopper.R;

public class StartButtonView extends View {
    String TAG = StartButtonView.class.getSimpleName();

    /**
     * Values held in mState; STATE_PROCESS makes onTouchDown ignore touches and greys the icon.
     */
    public static int STATE_OFF = 0;
    public static int STATE_ON = 1;
    public static int STATE_PROCESS = 2;

    public static int TYPE_POWER = 0;
    public static int TYPE_PLAY = 1;

    /**
     * Rim width as a share of the track diameter: with padding 0.05 the track is 0.9 wide, so the
     * rim is 0.09 and the track stroke 0.03.
     */
    private static final float PROGRESS_TRACK_WIDTH_COEFFICIENT = 0.1F;
    /**
     * Thumb radius as a multiple of the track stroke: 0.03 × 1.5 = 0.045 of the view width.
     */
    private static final float DEFAULT_KNOB_RADIUS_COEFFICIENT = 1.5F;

    /**
     * Kept here rather than in View, so clicks reach it only through onTouchUp and onClickAction.
     */
    private View.OnClickListener mOnClickListener;

    // Colors (with defaults)
    private int mShadowColor;
    private int mGlowColor;
    private int mProgressTrackBgColor;
    private int mProgressColor;
    private int mInnerBtnBgStartColor;
    private int mInnerBtnBgEndColor;
    private int mInnerDipBgStartColor;
    private int mInnerDipBgEndColor;

    // Icons
    private int mOnIconResID;
    private int mOffIconResID;

    boolean mEnableShadow = false;
    private RectF viewRect;

    /**
     * Held while a bitmap is drawn into and while onDraw copies it, so a half-rendered bitmap is
     * never shown.
     */
    private Object mDrawMutex = new Object();

    private Paint backgroundPaint;
    Handler mUiHandler;

    /**
     * Both bitmaps match the measured size and are made in initBackground, each with its own
     * Canvas; onDraw paints mBackground first, then mDynamicBG.
     */
    Bitmap mBackground;
    Bitmap mDynamicBG;
    Canvas mBackgroundCanvas;
    Canvas mDynamicBGCanvas;

    RectF mProgressRect;
    Paint mProgressPaint;
    Paint mProgressThumbPaint;
    Paint mPowerButtonPaint;
    Paint mDropShadowPaint;
    RectF mProgressTrackRect;
    Paint mProgressTrackPaint;

    // Inner button
    Paint mInnerRimOverlapPaint;
    RectF mInnerBtnShadowRect;
    Paint mInnerBtnShadowPaint;
    RectF mInnerBtnRect;
    Paint mInnerBtnPaint;
    Paint mInnerDipPaint;
    RectF mInnerDipRect;

    private Context mContext;
    /**
     * True from a DOWN inside the inner circle until UP or cancel; while set, the inner button is
     * inset and the shadow is skipped.
     */
    private boolean mIsPressed = false;
    private boolean mIsProgressing;
    private boolean mIsVisible = true;

    /**
     * -1 until onMeasure runs; isBackgroundReady treats any non-positive size as not ready.
     */
    int mHCenter = -1;
    int mVCenter = -1;
    int mWidth = -1;
    int mHeight = -1;
    private float mProgress = 0.0F;

    /**
     * volatile, so a state written on a worker thread is seen by the redraw posted to the UI
     * handler.
     */
    private volatile int mState = 0;

    /**
     * Constructor
     *
     * @param context - context in which button will appear
     */
    public StartButtonView(Context context) {
        super(context);
        mContext = context;
        // Unlike the attribute constructor, this path skips loadDefaultValues, so colors stay 0
        // (fully transparent) and icon ids stay 0 until the setters and setup() are called.
        init();
    }

    /**
     * Constructor
     *
     * @param context - context in which button will appear
     * @param attrs   - attributes for button
     */
    public StartButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Defaults must load before init(), because initDrawingTools copies the progress and track
        // colors into their paints when it creates them.
        loadDefaultValues();
        parseAttrs(attrs);
        init();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread building the view, which is where
     * every posted redraw runs.
     */
    public void init() {
        mIsProgressing = false;

        // custom handler for UI updates
        mUiHandler = new Handler();

        // Initialize tools for drawing the component
        initDrawingTools();
    }

    /**
     * Icon ids of 0 mean no icon: drawPowerButton returns early unless both are set.
     */
    private void loadDefaultValues() {
        mOnIconResID = 0;
        mOffIconResID = 0;

        mShadowColor = ResHelper.getResColor(mContext, R.color.taf_startButton_dropShadow_bc);
        mGlowColor = ResHelper.getResColor(mContext, R.color.taf_startButton_glow_bc);
        mProgressTrackBgColor = ResHelper.getResColor(mContext, R.color.taf_startButton_progressTrack_bc);
        mProgressColor = ResHelper.getResColor(mContext, R.color.taf_startButton_progress_bc);

        mInnerBtnBgStartColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerBtn_bc_start);
        mInnerBtnBgEndColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerBtn_bc_end);
        mInnerDipBgStartColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerDip_bc_start);
        mInnerDipBgEndColor = ResHelper.getResColor(mContext, R.color.taf_startButton_innerDip_bc_end);
    }

    public void parseAttrs(AttributeSet attrs) {
        // TODO: parse attributes
    }

    // -----------------------------------------------------------------------------------------------
    // Options
    // -----------------------------------------------------------------------------------------------
    public void setup() {
        // Recreates every Paint from the current color fields, so the progress and track colors
        // set since construction take effect here; the cached bitmap changes only at the next
        // regeneration.
        initDrawingTools();
        // The rects and stroke widths above start out empty; a view already sized gets them back.
        if (mWidth > 0 && mHeight > 0) initSizes();
    }

    /**
     * Sets progress track (background) color
     *
     * @param color - color in ARGB format
     */
    private void setProgressTrackBgColor(int color) {
        // Only stores the value; mProgressTrackPaint reads it in initDrawingTools, so setup() must
        // follow.
        mProgressTrackBgColor = color;
    }

    public void setDropShadowColor(int color) {
        // Read at each regeneration in drawInnerBtnShadow, so no setup() is needed.
        mShadowColor = color;
    }

    public void setOnIcon(int resID) {
        // Both icons must be non-zero for either to be drawn; the id is decoded at each
        // regeneration.
        mOnIconResID = resID;
    }
    public void setOffIcon(int resID) {
        mOffIconResID = resID;
    }

    /**
     * Sets progress color
     *
     * @param color - color in ARGB format
     */
    public void setProgressColor(int color) {
        // Goes into the progress and thumb paints only when initDrawingTools runs, so call setup()
        // afterwards.
        mProgressColor = color;
    }

    /**
     * Sets inner button background color
     *
     * @param startColor - start color for gradient
     * @param endColor - end color for gradient
     */
    public void setInnerBtnBgColors(int startColor, int endColor) {
        // Gradients are built at each regeneration from these fields, so the next redraw uses
        // them.
        mInnerBtnBgStartColor = startColor;
        mInnerBtnBgEndColor = endColor;
    }

    /**
     * Sets inner dip background color
     *
     * @param startColor - start color for gradient
     * @param endColor - end color for gradient
     */
    public void setInnerDipBgColors(int startColor, int endColor) {
        mInnerDipBgStartColor = startColor;
        mInnerDipBgEndColor = endColor;
    }

    /**
     * Enables shadow drawing for the component
     *
     * @param enable - whether to enable drop shadow
     */
    public void enableShadow(boolean enable) {
        // Even when enabled, the shadow is not drawn while pressed or progressing.
        mEnableShadow = enable;
    }

    /**
     * Starts progress
     */
    public void startProgress() {
        // Enters STATE_PROCESS, so touches are ignored, and resets progress; the track and thumb
        // appear on a later regeneration that sees mIsProgressing set.
        switchBusy();
        mProgress = 0;
        mIsProgressing = true;
    }

    /**
     * Sets button progress
     *
     * @param progress - new progress (0.0 - 1.0)
     */
    public void setProgress(float progress) {
        // Only stores the value; nothing is redrawn until updateProgress or another regeneration.
        mProgress = progress;
    }

    /**
     * Updates button progress and it's UI representation
     *
     * @param progress - new progress (0.0 - 1.0)
     */
    public void updateProgress(float progress) {
        // Renders on the calling thread under the lock, then posts invalidate; at 0.25 the arc
        // covers 90° clockwise from 12 o'clock.
        mProgress = progress;
        regenerateDynamicBG();
        invalidateOnUi();
    }

    /**
     * Finishes a progress operation (deactivates a component)
     *
     * @param activate - if TRUE, component will be activated, else just switched off
     */
    public void finishProgress(boolean activate) {
        // Clears the progress flags before switching, so the redraw that setState posts draws no
        // track or thumb.
        mProgress = 0;
        mIsProgressing = false;
        if (activate) {
            switchOn();
        } else {
            switchOff();
        }
    }

    /**
     * Activates the button (state - {@link StartButtonView#STATE_ON})
     */
    public void switchOn() {
        setState(STATE_ON);
    }

    /**
     * Deactivates the button (state - {@link StartButtonView#STATE_OFF})
     */
    public void switchOff() {
        setState(STATE_OFF);
    }

    /**
     * Sets button to state {@link StartButtonView#STATE_PROCESS}.
     * All user actions (click/touch) should be disabled when button is in that state.
     */
    public void switchBusy() {
        setState(STATE_PROCESS);
    }

    public boolean isOn() {
        return mState == STATE_ON;
    }

    public boolean isOff() {
        return mState == STATE_OFF;
    }

    public void setState(boolean state) {
        if (state)
            setState(STATE_ON);
        else
            setState(STATE_OFF);
    }

    public int getState() {
        return mState;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Not passed to super, so View's own click handling never calls this listener.
        mOnClickListener = listener;
    }

    public void notifyOnClickListeners(View view) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Performs touch event processing and registers touch for the button.
     *
     * @param event - pointer event representation
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared without masking, so pointer-down and pointer-up actions from
        // extra fingers match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Touch was cancelled or happened outside the view
                onCancelTouch();
        }
        // Consumes every event, so the view keeps getting the rest of the gesture, including the
        // UP that follows a DOWN outside the circle.
        return true;
    }

    private void onTouchDown(float x, float y) {
        // In STATE_PROCESS a new press cannot start, so no click can follow.
        if (getState() == STATE_PROCESS) return; // ignore all touch while processing
        if (isTouchIn(x, y)) {
            mIsPressed = true;
            regenerateDynamicBG();
            invalidate();
        }
    }

    private void onTouchUp(float x, float y) {
        // A click needs the press to have started inside and to end inside; an UP outside only
        // releases the pressed look.
        if (mIsPressed) {
            mIsPressed = false;
            regenerateDynamicBG();
            invalidate();

            // detect potential click
            if (isTouchIn(x, y))
                onClickAction();
        }
    }

    private void onCancelTouch() {
        mIsPressed = false;
        regenerateDynamicBG();
        invalidate();
    }

    public void onClickAction() {
        notifyOnClickListeners(this);
    }

    /**
     * Compares squared pixel distance from the inner circle's centre with its squared radius: at
     * width 200 the centre is (100,100) and the radius 72, so (150,150) gives 5000 < 5184 and
     * counts as inside.
     */
    private boolean isTouchIn(float x, float y) {
        return (Math.pow(x - mWidth * mInnerBtnRect.centerX(), 2) + Math.pow(y - mHeight * mInnerBtnRect.centerY(), 2) <
                Math.pow((mWidth * mInnerBtnRect.width()/2), 2));
    }


    /**
     * Posting lets worker threads request a redraw; invalidate then runs on the handler's thread.
     */
    private void invalidateOnUi() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private void setState(int state) {
        // The state is stored at once, but the re-render waits for the posted runnable on the
        // handler's thread.
        mState = state;

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateDynamicBG();
            }
        });
    }

    private void updateDynamicBG() {
        // Before the first sizing there is nothing to draw into, so the call is skipped quietly
        // instead of logging a warning.
        if (isBackgroundReady()) {
            regenerateDynamicBG();
            invalidateOnUi();
        }
    }

    // -----------------------------------------------------------------------------------------------
    // Drawing
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
    }

    /**
     * Paints take their colors only here, so color fields changed later need another call through
     * setup().
     */
    private void initDrawingTools() {
        // Arcs
        mProgressRect = new RectF();
        mProgressPaint = new Paint();
        mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setDither(true);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);

        mProgressThumbPaint = new Paint();
        mProgressThumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressThumbPaint.setDither(true);
        mProgressThumbPaint.setColor(mProgressColor);
        mProgressThumbPaint.setStyle(Paint.Style.FILL);

        mPowerButtonPaint = new Paint();
        mPowerButtonPaint.setFilterBitmap(true);

        // Drop shadow
        mDropShadowPaint = new Paint();
        mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDropShadowPaint.setDither(true);
        this.mDropShadowPaint.setStyle(Paint.Style.FILL);

        // Progress track
        mProgressTrackRect = new RectF();
        mProgressTrackPaint = new Paint();
        mProgressTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressTrackPaint.setDither(true);
        mProgressTrackPaint.setStyle(Paint.Style.STROKE);
        mProgressTrackPaint.setColor(mProgressTrackBgColor);

        // Inner rim overlapping
        mInnerRimOverlapPaint = new Paint();
        mInnerRimOverlapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerRimOverlapPaint.setDither(true);
        mInnerRimOverlapPaint.setColor(Color.rgb(61, 61, 61));
        mInnerRimOverlapPaint.setStyle(Paint.Style.FILL);

        mInnerBtnShadowRect = new RectF();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerBtnShadowPaint.setDither(true);
        mInnerBtnShadowPaint.setStyle(Paint.Style.FILL);

        mInnerBtnRect = new RectF();
        mInnerBtnPaint = new Paint();
        mInnerBtnPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerBtnPaint.setDither(true);
        mInnerBtnPaint.setStyle(Paint.Style.FILL);

        mInnerDipRect = new RectF();
        mInnerDipPaint = new Paint();
        mInnerDipPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerDipPaint.setDither(true);
        mInnerDipPaint.setStyle(Paint.Style.FILL);

        // Background and effects
        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);


        // In unit coordinates: padding 0.05 gives a track rect of (0.05, 0.05, 0.95, 0.95), a rim
        // of 0.09 and a stroke of 0.03. mPadding is a field initializer, so it is set before any
        // constructor body reaches this.
        mProgressTrackRect = new RectF(mPadding, mPadding, 1.0f - mPadding, 1.0f - mPadding);
        mOuterRimSize = mProgressTrackRect.width() * PROGRESS_TRACK_WIDTH_COEFFICIENT;
        mProgressTrackSize = mOuterRimSize / 3;
    }

    private void regenerateBackground() {
        synchronized (mDrawMutex) {
            // CLEAR wipes the previous pixels, leaving the bitmap fully transparent.
            mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float scale = getWidth();
            mBackgroundCanvas.save();
            mBackgroundCanvas.scale(scale, scale);
            mBackgroundCanvas.restore();
        }
    }

    private void regenerateDynamicBG() {
        synchronized (mDrawMutex) {
            if (isBackgroundReady()) {
                mDynamicBGCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                float scale = mWidth;

                // shadow
                drawInnerBtnShadow(mDynamicBGCanvas);

                // The shadow comes before the scale because it computes its own pixel coordinates;
                // everything between save and restore is drawn in unit coordinates scaled by the
                // width, stroke widths included.
                mDynamicBGCanvas.save();
                mDynamicBGCanvas.scale(scale, scale);

                // progress track is shown only while progressing
                if (mIsProgressing)
                    drawProgressTrack(mDynamicBGCanvas);

                // inner button canvas cleared, redraw it
                drawInnerBtn(mDynamicBGCanvas);
                drawProgress(mDynamicBGCanvas);

                // Restore comes before the icon because drawPowerButton places it in pixels.
                mDynamicBGCanvas.restore();

                // draw Power button
                drawPowerButton(mDynamicBGCanvas);
            } else {
                LogHelper.logw(TAG, "Background is not ready");
            }
        }
    }

    private void drawProgress(Canvas canvas) {
        // The arc starts at -90° (12 o'clock) and sweeps 360 × progress clockwise; at progress 0
        // the sweep is empty.
        canvas.drawArc(mProgressTrackRect, -90, 360 * mProgress, false, mProgressPaint);
        if (mIsProgressing) {
            // Half the track width: 0.9 / 2 = 0.45.
            float circleRadius = mProgressTrackRect.width()/2;
            // 0.03 × 1.5 = 0.045, used as the thumb radius.
            float knobRadiusOffset = mProgressTrackSize * DEFAULT_KNOB_RADIUS_COEFFICIENT;
            // calculate the thumb point on the progress track circle (unit coordinates, center at 0.5)
            PointF thumbPoint = new PointF();
            // x = radius * sin(progress * 2 * pi) + 0.5
            thumbPoint.x = (float) (circleRadius * Math.sin(mProgress * 2 * Math.PI)) + 0.5f;
            // y = 0.5 - radius * cos(progress * 2 * pi)
            thumbPoint.y = 0.5f - (float) (circleRadius * Math.cos(mProgress * 2 * Math.PI));

            // At progress 0.25, sin gives 1 and cos gives 0, so the thumb sits at (0.95, 0.5), the
            // 3 o'clock end of the arc.
            canvas.drawCircle(thumbPoint.x, thumbPoint.y, knobRadiusOffset, mProgressThumbPaint);
        }
    }

    private void drawProgressTrack(Canvas canvas) {
        canvas.drawArc(mProgressTrackRect, 0, 360, false, mProgressTrackPaint);
    }


    private void drawInnerBtnShadow(Canvas canvas) {
        int shadowColor = mShadowColor;
        // no shadow unless enabled, nor while pressed or progressing
        if (mEnableShadow && !mIsPressed && !mIsProgressing) {
            // Built in pixels from the unit shadow rect, since this runs before the canvas is
            // scaled.
            RectF shadowRect = new RectF();
            shadowRect.set(
                    mWidth * mInnerBtnShadowRect.left,
                    mHeight * mInnerBtnShadowRect.top,
                    mWidth * mInnerBtnShadowRect.right,
                    mHeight * mInnerBtnShadowRect.bottom);
            float radius = shadowRect.height()/2;
            // Both stops use the same color, so the fill is uniform; the soft edge comes from the
            // blur mask below.
            Shader shader = new RadialGradient(0.5f, 0.5f, radius, new int[] {shadowColor, shadowColor},
                    new float[]{0.5f, 1.0f}, Shader.TileMode.CLAMP);
            mInnerBtnShadowPaint.setShader(shader);
            // Blur radius in pixels: rim 0.09 × 0.25 = 0.0225, times width 200 gives 4.5, cast to
            // 4.
            mInnerBtnShadowPaint.setMaskFilter(new BlurMaskFilter((int)(mWidth * mShadowBigSize), BlurMaskFilter.Blur.NORMAL));

            canvas.drawOval(shadowRect, mInnerBtnShadowPaint);
        }
    }

    private void drawInnerBtn(Canvas canvas) {
        // Inner button
        Shader shader = new LinearGradient(0.5f, 0.0f, 0.5f, 1f, new int[] {mInnerBtnBgStartColor, mInnerBtnBgEndColor}, new float[] {0.0f, 1.0f}, Shader.TileMode.CLAMP);

        mInnerBtnPaint.setShader(shader);
        mInnerDipPaint.setShader(new LinearGradient(0.5f, 0.0f, 0.5f, 1f, new int[] {mInnerDipBgStartColor, mInnerDipBgEndColor}, new float[] {0.0f, 1.0f}, Shader.TileMode.CLAMP));

        // Copies, so the pressed inset changes only this frame and never the stored geometry.
        RectF innerBtnRect = new RectF(mInnerBtnRect);
        RectF innerDipRect = new RectF(mInnerDipRect);

        // Inner button pressed effect
        if (mIsPressed) {
            // Insets each side by 0.01 of the width (2 px at width 200), which makes the button
            // look pushed in.
            final float factor = 0.01f;
            innerBtnRect.top += factor;
            innerBtnRect.bottom -= factor;
            innerBtnRect.left += factor;
            innerBtnRect.right -= factor;

            innerDipRect.top += factor;
            innerDipRect.bottom -= factor;
            innerDipRect.left += factor;
            innerDipRect.right -= factor;
        }

        canvas.drawOval(innerBtnRect, mInnerBtnPaint);
        canvas.drawOval(innerDipRect, mInnerDipPaint);
    }

    Bitmap mPowerButtonBitmap = null;

    private void drawPowerButton(Canvas canvas) {
        // Without both icon ids no icon is drawn.
        if (mOnIconResID == 0 || mOffIconResID == 0) return;    // if icons are not defined

        // create and draw power button
        if (mPowerButtonBitmap != null) ViewHelper.recycleBitmap(mPowerButtonBitmap);
        // A new bitmap is decoded and scaled on every regeneration, chosen by the current state.
        Resources res = getContext().getResources();
        if (res != null) {
            if (mState == STATE_ON)
                mPowerButtonBitmap = BitmapFactory.decodeResource(res, mOnIconResID);
            else
                mPowerButtonBitmap = BitmapFactory.decodeResource(res, mOffIconResID);
        }

        // Icon side is a fifth of the width: at 200 it is 40, and the offset 100 − 20 = 80 centres
        // it with integer division.
        int imageSide = mWidth/5;
        float imageSideOffsetCenter = mHeight/2 - imageSide/2;
        // Replaces the decoded bitmap with a scaled copy of exactly imageSide pixels.
        mPowerButtonBitmap = scaleBitmap(mPowerButtonBitmap, imageSide, imageSide);

        // The paint is shared across regenerations, so the grey filter is added only for this
        // draw.
        if (mState == STATE_PROCESS) {
            addGrayscaleFilter(mPowerButtonPaint);
        }

        canvas.drawBitmap(mPowerButtonBitmap, imageSideOffsetCenter, imageSideOffsetCenter, mPowerButtonPaint);

        // Removing it again keeps later on or off icons in color.
        if (mState == STATE_PROCESS) {
            removeGrayscaleFilter(mPowerButtonPaint);
        }
    }

    /**
     * Rim width in unit coordinates, set in initDrawingTools; the track stroke is a third of it.
     */
    float mOuterRimSize;

    float mProgressTrackSize;
    /**
     * Derived in initSizes from the rim: 0.09 × 0.25 = 0.0225 extends the shadow below and sets
     * the blur, and 0.09 × 0.05 = 0.0045 extends it above.
     */
    float mShadowBigSize;
    float mShadowBigSizeFactor = 0.25f;
    float mShadowSmallSize;
    float mShadowSmallSizeFactor = 0.05f;

    /**
     * Gap between the view edge and the track, on each side, as a share of the width.
     */
    float mPadding = 0.05f;

    private boolean isBackgroundReady() {
        // Rendering needs a measured size and both bitmaps from initBackground.
        return mWidth > 0 && mHeight > 0 &&
                mBackground != null && mDynamicBG != null;
    }

    private void initBackground() {
        // recycle old bitmaps on pre-API 11 platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, bitmap memory is reclaimed by the garbage collector, so these
            // explicit recycles run only on older platforms.
            if (mBackground != null)
                mBackground.recycle();
            if (mDynamicBG != null)
                mDynamicBG.recycle();
        }

        // createBitmap throws IllegalArgumentException for a zero width or height, so this needs a
        // non-empty size; ARGB_8888 costs 4 bytes per pixel, 160,000 bytes at 200 × 200.
        mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(mBackground);

        mDynamicBG = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mDynamicBGCanvas = new Canvas(mDynamicBG);
    }

    public void initSizes() {
        // Needs initDrawingTools to have run first, because it reads the track rect and rim size.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mHCenter = mWidth/2;
        mVCenter = mHeight/2;

        // Strokes are in unit coordinates and the canvas scale turns them into pixels: 0.03
        // becomes 6 px at width 200.
        mProgressPaint.setStrokeWidth(mProgressTrackSize);
        mProgressTrackPaint.setStrokeWidth(mProgressTrackSize);

        // With rim 0.09 the inner button spans 0.14 to 0.86, and the shadow rect runs from 0.1355
        // to 0.8825 vertically.
        mShadowBigSize = mOuterRimSize * mShadowBigSizeFactor;
        mShadowSmallSize = mOuterRimSize * mShadowSmallSizeFactor;

        // smaller by rim width
        mInnerBtnRect.set(
                mProgressTrackRect.left + mOuterRimSize,
                mProgressTrackRect.top + mOuterRimSize,
                mProgressTrackRect.right - mOuterRimSize,
                mProgressTrackRect.bottom - mOuterRimSize
        );

        // don't extend left and right, extend only bottom part of the shadow
        mInnerBtnShadowRect.set(mInnerBtnRect.left, mInnerBtnRect.top - mShadowSmallSize, mInnerBtnRect.right, mInnerBtnRect.bottom + mShadowBigSize);

        // inner dip on the button
        // 20% smaller dip
        float dipFactor = 0.2f;
        // With an inner diameter of 0.72 the offset is 0.144 per side, so the dip spans 0.284 to
        // 0.716, a diameter of 0.432.
        float dipOffset = mInnerBtnRect.height() * dipFactor;
        mInnerDipRect.set(
                mInnerBtnRect.left + dipOffset,
                mInnerBtnRect.top + dipOffset,
                mInnerBtnRect.right - dipOffset,
                mInnerBtnRect.bottom - dipOffset
        );
    }

    private void drawBackground(Canvas canvas) {
        // Without both bitmaps (before the first onSizeChanged) nothing is drawn and a warning is
        // logged.
        if (mBackground != null && mDynamicBG != null) {
            synchronized (mDrawMutex) {
                canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
                canvas.drawBitmap(mDynamicBG, 0, 0, backgroundPaint);
            }
        } else {
            LogHelper.logw(TAG, "Background not created");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY and AT_MOST take the given size, UNSPECIFIED falls back to 100 raw pixels, then
        // the smaller side wins: 300 × 200 becomes 200 × 200.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //Must be this size
            width = widthSize;
        } else {
            //Default size
            width = 100;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            //Must be this size
            height = heightSize;
        } else {
            //Default size
            height = 100;
        }

        // always draw a circle
        width = Math.min(width, height);
        // width already holds the minimum, so this also gives the square side.
        height = Math.min(width, height);

        // Set measured dimensions
        setMeasuredDimension(width, height);

        if (width > 0) {
            this.mIsVisible = true;
        } else {
            this.mIsVisible = false;
        }
        viewRect = new RectF(0, 0, width, height);

        // Stored now, before onSizeChanged, so the size is known early; initSizes later reads the
        // measured values again.
        mWidth = width;
        mHeight = height;
    }

    private int chooseDimension(int mode, int size) {
        // Same rule as onMeasure, except the UNSPECIFIED fallback is 100 dp converted to pixels.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    // in case there is no size specified
    private int getPreferredSize() {
        // 100 dp becomes 100 px at mdpi density and 300 px at 3x density.
        return DisplayHelper.dpToPx(mContext, 100);
    }

    /**
     * Rebuilds geometry and both cached bitmaps on every size change; colors customized after this
     * runs apply through setup() at the next redraw.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Order matters: sizes set mWidth and mHeight for the bitmaps, and the bitmaps must exist
        // before isBackgroundReady lets the regeneration draw.
        initSizes();
        initBackground();
        regenerateBackground();
        regenerateDynamicBG();
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        // A non-positive target returns the input unchanged; otherwise bitmap must be non-null, as
        // its width and height are read.
        if (wantedWidth <= 0 || wantedHeight <= 0) return bitmap;

        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();

        // A 128 px icon scaled to 40 gives a factor of 0.3125 on each axis.
        float scaleWidth = (float) wantedWidth / bitmap.getWidth();
        float scaleHeight = (float) wantedHeight / bitmap.getHeight();
        m.setScale(scaleWidth, scaleHeight, 0, 0);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return output;
    }

    public void addGrayscaleFilter(Paint paint) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps every color to its grey level.
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public void removeGrayscaleFilter(Paint paint) {
        // Clears any color filter on the paint, not only the grey one.
        paint.setColorFilter(null);
    }
}
