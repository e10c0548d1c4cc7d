/*
 * A frame layout that paints a blurred drop shadow behind its children and hides the shadow while
 * pressed. When the size changes, it allocates a bitmap the size of the view. regenerateBackground
 * clears that bitmap and, when not pressed, draws a rectangle or oval shadow inset by the padding.
 * onDraw copies the bitmap onto the canvas before the children draw. dispatchTouchEvent and an
 * OnTouchListener both set mIsPressed, and each calls updateUI to repaint the bitmap and
 * invalidate. updateUI draws into mBackgroundCanvas, which exists only after a size change with a
 * positive width and height.
 */
package com.welnodor.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welnodor.taflib.helpers.GraphicsHelper;
import com.welnodor.taflib.helpers.LangHelper;
import com.welnodor.taflib.helpers.LogHelper;

import stylistapp.killapps.appclosestopper.R;

public class ShadowWrapper extends FrameLayout {

    /**
     * Values for setShape. Any value other than SHAPE_OVAL draws a rectangle.
     */
    public static int SHAPE_RECT = 0;
    public static int SHAPE_OVAL = 1;
    public static int SHAPE_MAX = 1;

    /**
     * An alpha of 0x99 makes this black about 60 percent opaque.
     */
    public static int DEFAULT_SHADOW_COLOR = Color.parseColor("#99000000");
    public static int DEFAULT_SHAPE = SHAPE_RECT; // 0 : Rect, 1 : Ellipse

    public static String TAG = "ShadowWrapper";

    Paint mDropShadowPaint;
    float mDropShadowSize;

    private int mShape;
    private int mShadowColor;

    private Paint backgroundPaint;
    Bitmap mBackground;
    Canvas mBackgroundCanvas;

    int mWidth;
    /**
     * -1 means not measured yet. onSizeChanged replaces both values through initSizes.
     */
    int mHeight = -1;
    boolean mIsPressed = false;


    public ShadowWrapper(Context context) {
        super(context, null);
        mWidth = -1;
        init();
    }

    public ShadowWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidth = -1;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowWrapper);
        int N = a.getIndexCount();
        int i = 0;
        for (i = 0; i < N; ++i) {
            a.getIndex(i);
        }
        a.recycle();

        init();
    }

    public void init() {

        setWillNotDraw(false);
        // A clickable view receives the whole touch sequence, including up and cancel, not only
        // the down event.
        setClickable(true);
        mShadowColor = DEFAULT_SHADOW_COLOR;

        mDropShadowPaint = new Paint();
        mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDropShadowPaint.setDither(true);
        mDropShadowPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);


        this.setOnTouchListener(new OnTouchListener() {
            // Setting on Touch Listener for handling the touch
            // inside Layout
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LogHelper.log(TAG, "onTouch");

                // The second branch only takes ACTION_CANCEL, since ACTION_DOWN is handled first.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsPressed = true;
                    ShadowWrapper.this.updateUI();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIsPressed = false;
                    ShadowWrapper.this.updateUI();
                }

                return false; // return false to processed touched event by children
            }
        });
    }


    /**
     * A new shape or color shows only at the next regenerateBackground, which runs on a size
     * change or a touch. These setters do not redraw.
     */
    public void setShape(int shape) {
        mShape = shape;
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        LogHelper.log(ShadowWrapper.TAG, "Override");

        // Down hides the shadow; up or cancel brings it back.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIsPressed = true;
            updateUI();

        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsPressed = false;
            updateUI();
        }

        // The pressed state is updated before passing the event on, so the shadow toggles even
        // when a child consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        LogHelper.log(TAG, "onSizeChanged" + w + ":" + h);

        // The measured size is already set by the layout pass when onSizeChanged runs.
        initSizes();

        // A zero width or height skips allocation, because Bitmap.createBitmap rejects a zero
        // dimension.
        if (mWidth > 0 && mHeight > 0) {
            initBackground();
            regenerateBackground();
        }
    }

    public void initSizes() {
        this.mWidth = getMeasuredWidth();
        this.mHeight = getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        LogHelper.log(TAG, "onDraw");

        // onDraw runs before the children are dispatched, so the shadow bitmap ends up beneath
        // them.
        drawBackground(canvas);
    }

    /**
     * The bitmap is repainted before invalidate, so the next onDraw copies the new pressed state.
     */
    private void updateUI() {
        regenerateBackground();
        invalidate();
    }

    private void drawBackground(Canvas canvas) {

        if (mBackground == null) {
            LogHelper.logw(TAG, "Background not created");
        } else {
            canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
        }
    }

    private void regenerateBackground() {
        // clear the previous background
        mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // refresh background
        if (!mIsPressed) {
            dropShadow(mBackgroundCanvas);
        }
    }

    private void dropShadow(Canvas canvas) {

        // The largest padding is used as the blur radius and shadow inset; with no padding the
        // shadow fills the view unblurred, since a blur needs a positive radius.
        Integer maxPadding = LangHelper.max(new Integer[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()});
        RectF rect = new RectF();

        // Example: padding of 10 on every side gives maxPadding 10 and a 10 px inset per edge, so
        // a 200x100 view gets a shadow rect from 10,10 to 190,90 blurred by 10. With a left
        // padding of 20 and the rest 0, the left inset is 20 and the other three insets are 40.
        rect.set(maxPadding * 2 - getPaddingLeft(), maxPadding * 2 - getPaddingTop(), mWidth - (maxPadding * 2 - getPaddingRight()), mHeight - (maxPadding * 2 - getPaddingBottom()));

        mDropShadowPaint.setColor(mShadowColor);
        mDropShadowPaint.setMaskFilter(maxPadding > 0 ? new BlurMaskFilter(maxPadding, BlurMaskFilter.Blur.NORMAL) : null);

        if (mShape == SHAPE_OVAL) {
            canvas.drawOval(rect, mDropShadowPaint);
        } else {
            canvas.drawRect(rect, mDropShadowPaint);
        }
    }

    private void initBackground() {

        // The nested if has no braces, but the createBitmap line below still runs on every
        // version. The old bitmap is recycled only below Honeycomb; on newer versions it is simply
        // replaced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            if (mBackground != null) {
                mBackground.recycle();
            }
        mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(mBackground);
    }

    /**
     * Builds a radial gradient drawable for an oval, from opaque black at the center to fully
     * transparent grey at the edge.
     */
    public Drawable createShadow() {
        return GraphicsHelper.createRGradient(GraphicsHelper.SHAPE_OVAL, new int[]{Color.parseColor("#000000"), Color.parseColor("#00777777")}, new float[]{0f, 1f});
    }
}
