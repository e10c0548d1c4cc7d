/*
 * Turns a View into a movable, resizable selection rectangle that sits inside a RelativeLayout
 * parent. The translucent fill, outline and four round handles are drawn into an off-screen
 * bitmap, and onDraw copies that bitmap to the screen. DragOnTouchListener receives every touch
 * and first offers it to each ResizingHandler. A handler that claims the touch moves or resizes
 * the view, and the listener switches the outline colour on down and up. Any other touch drags the
 * whole view through moveView, which keeps it within the parent. onSizeChanged rebuilds the sizes,
 * the bitmap and the drawing, in that order.
 */
package com.welnodor.taflib.ui.components.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Simple class for selecting an area on screen.
 */
public class RectSelectorView extends View {

    public String TAG = RectSelectorView.class.getSimpleName();

    private Context mContext;

    int mBgColor;

    /**
     * Off-screen bitmap holding the finished drawing. onSizeChanged rebuilds it, updateGridColor
     * redraws into it, and onDraw only copies it.
     */
    private Bitmap background;
    int mHeight;
    int mWidth;

    int mNormalGridColor;
    int mActiveGridColor;
    /**
     * Colour currently used for the outline. The touch listener switches it between
     * mNormalGridColor and mActiveGridColor.
     */
    int mGridColor;


    /**
     * Default side length of selection handles
     */
    int mHandlerLength;


    /**
     * Raw touch position minus the view's position in its parent, captured on a body ACTION_DOWN.
     * moveView subtracts it so the point under the finger stays under it during a drag.
     */
    private int mStartMovingX;
    private int mStartMovingY;

    private Paint mMainPaint;
    private Paint mBgPaint;
    private Paint mRectPaint;
    private Canvas mBackgroundCanvas; // canvas for double buffered drawing

    ArrayList<ResizingHandler> mHandlers;
    private DragOnTouchListener mDragOnTouchListener;

    int mTouchPadding;
    int mRectStrokeWidth;


    /**
     * Shared by regenerateBackground and drawBackground, so the bitmap is not copied to the screen
     * while it is being cleared and redrawn.
     */
    private Object mDrawMutex = new Object();

    /**
     * Set by a body ACTION_DOWN and cleared on ACTION_UP. Only while it is set do ACTION_MOVE
     * events move the view.
     */
    private volatile boolean mIsMoving = false;

    /**
     * Constructor invoked by LayoutInflater.
     *
     * @param ctx
     * @param attrs
     */
    public RectSelectorView(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;

        init();
    }

    /**
     * Constructor for creating the view from code.
     *
     * @param ctx
     */
    public RectSelectorView(final Context ctx) {
        super(ctx);
        mContext = ctx;

        init();
    }


    /**
     * Constructor with a default style attribute.
     *
     * @param ctx
     * @param attrs
     */
    public RectSelectorView(final Context ctx, final AttributeSet attrs, int defStyleRes) {
        super(ctx, attrs, defStyleRes);
        mContext = ctx;

        init();
    }


    /**
     * Order matters: loadDefaults must set mGridColor before the handlers are built, and mHandlers
     * must exist before initGraphicTools loops over it.
     */
    public void init() {
        mMainPaint = new Paint();
        mBgPaint = new Paint();
        mRectPaint = new Paint();
        mBackgroundCanvas = new Canvas();

        loadDefaults();
        setFocusable(true);
        setClickable(true);

        // Extra margin used by getAugmentedRect, scaled by screen density. At density 2 it is 50
        // px.
        mTouchPadding = (int) (DisplayHelper.getDensity(mContext) * 25);
        // Provisional value, since initSizes replaces it with 15 times the density once the view
        // has a size.
        mHandlerLength = 50;

        mHandlers = new ArrayList<ResizingHandler>();
        // List order (top, right, bottom, left) is the order in which the touch listener offers
        // events, and the first handler to claim one wins. Before layout getWidth returns 0, so
        // these bounds are only placeholders until initSizes calls updateSideLength.
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_TOP, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_RIGHT, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_BOTTOM, mHandlerLength, mGridColor));
        mHandlers.add(new ResizingHandler(this, ResizingHandler.POSITION_LEFT, mHandlerLength, mGridColor));


        initView();
        initGraphicTools();

    }

    private void loadDefaults() {

        mBgColor = Color.parseColor("#44000000");
        mNormalGridColor = Color.parseColor("#33ffffff");
        mActiveGridColor = Color.parseColor("#ffffff");

        // Default
        mGridColor = mNormalGridColor;
    }

    public void initView() {

        mDragOnTouchListener = new DragOnTouchListener(this);

        // Add touch listener
        setOnTouchListener(mDragOnTouchListener);

    }

    /**
     * Re-applies the colours after the setters below. initGraphicTools refreshes the paints and
     * handle colour, and updateGridColor redraws the bitmap with the normal outline colour.
     */
    public void setup() {
        initGraphicTools();
        updateGridColor(mNormalGridColor);
    }

    /**
     * Only stores the value. It appears on screen once setup() or another redraw rebuilds the
     * bitmap.
     */
    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setSelectorColor(int color) {
        mNormalGridColor = color;
    }

    public void setSelectorActiveColor(int color) {
        mActiveGridColor = color;
    }

    /**
     * Zeroing the grip offsets makes moveView treat posX and posY as the target top-left corner,
     * which is still clamped to the parent.
     */
    public void setPosition(int posX, int posY){
        mStartMovingX = 0;
        mStartMovingY = 0;
        moveView(posX,posY);

    }

    /**
     * getX and getY include any translation and are truncated to whole pixels.
     */
    public Point getPosition() {
        Point pos = new Point();
        pos.x = (int)getX();
        pos.y = (int)getY();
        return pos;
    }

    public Rect getSelectedArea() {

        return getAbsRect();
    }

    public Rect getSelected() {


        return new Rect(getLeft(),getTop(),getRight(),getBottom());

    }

    public Rect getRect() {

        return new Rect(getLeft(),getTop(),getRight(),getBottom());

    }

    /**
     * Window position from ViewHelper plus the current width and height, so it follows both moves
     * and resizes.
     */
    public Rect getAbsRect() {

        Point absLoc = ViewHelper.getLocationInWindow(this);

        return new Rect(absLoc.x,absLoc.y,absLoc.x + getWidth(),absLoc.y + getHeight());

    }

    /**
     * Pads each side of getAbsRect by mTouchPadding. With a padding of 50 px, a 200x100 area
     * becomes 300x200.
     */
    public Rect getAugmentedRect() {
        Rect abs = getAbsRect();
        return new Rect(abs.left - mTouchPadding, abs.top - mTouchPadding, abs.right + mTouchPadding, abs.bottom + mTouchPadding);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        initSizes();
        initBackground();
        regenerateBackground();

        invalidate();

    }

    /**
     * Called with the active colour on a handle ACTION_DOWN and the normal colour on ACTION_UP or
     * ACTION_CANCEL. Changing the paint alone is not enough, because onDraw only copies the cached
     * bitmap.
     */
    private void updateGridColor(int color) {
        mGridColor = color;
        mRectPaint.setColor(color);
        regenerateBackground();
        this.invalidate();
    }

    private void drawBackground(Canvas canvas) {

        // If the bitmap is missing, for example when a dimension was zero, nothing is drawn and
        // only a log line is written.
        if (background != null && !background.isRecycled()) {

            synchronized (mDrawMutex) {
                canvas.drawBitmap(background, 0, 0, mMainPaint);
            }


        } else {
            LogHelper.log(TAG, "Background not created");
        }
    }

    private void initGraphicTools() {
        mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setDither(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(mBgColor);


        mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setDither(true);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(mGridColor);

        // Handles always take the active colour, so only the outline changes with touch state.
        for (ResizingHandler currHandler : mHandlers) {
            currHandler.updateColor(mActiveGridColor);
        }

    }

    /**
     * Sets the view's top-left corner in its parent so that the view stays inside the parent,
     * whose size is read on every call.
     */
    private void moveView( int x, int y) {

        RelativeLayout par = (RelativeLayout)getParent();

        int parWidth = par.getWidth();
        int parHeight = par.getHeight();

        // mStartMovingX/Y hold the raw touch less the view's position in its parent, taken on
        // ACTION_DOWN, so the view keeps its grip point under the finger instead of jumping.
        int cX = Math.round(x - mStartMovingX);
        int cY = Math.round(y - mStartMovingY);


        // Left clamp first, then right. Example: parent width 1000, view width 300, cX 800. Since
        // 800+300 is not below 1000, cX becomes 700. If the view is wider than the parent, the
        // right clamp runs last and leaves cX negative.
        if (cX >= 0) {
            // Do nothing
        } else {
            cX = 0;
        }

        if (cX + getWidth() < parWidth) {
            // Do nothing
        } else {
            cX = parWidth - getWidth();
        }

        // The same two clamps on the vertical axis, with top then bottom.
        if (cY >= 0) {
            //Do nothing
        } else {
            cY = 0;
        }

        if (cY + getHeight() < parHeight) {
            // Do nothing
        } else {
            cY = parHeight - getHeight();
        }

        setX(cX);
        setY(cY);



    }


    /**
     * Example at density 2: the stroke is 2 px and the handles are 30 px. updateSideLength
     * re-measures each handle against the view's current size.
     */
    private void initSizes() {

        LogHelper.log("initSizes");

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        mRectStrokeWidth = (int) DisplayHelper.getDensity(mContext);
        mHandlerLength = 15 * mRectStrokeWidth;

        for (ResizingHandler currHandler : mHandlers) {
            currHandler.updateSideLength(mHandlerLength);
        }

        invalidate();
    }


    private void initBackground() {

        // Releases the previous bitmap before it is replaced. When either dimension is 0, no new
        // bitmap or canvas is made.
        ViewHelper.recycleBitmap(background);

        if (mWidth != 0 && mHeight != 0) {
            background = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mBackgroundCanvas = new Canvas(background);
        }
    }

    private void regenerateBackground() {
        synchronized (mDrawMutex) {
            // Clears to fully transparent first, so the translucent fill does not build up over
            // successive redraws.
            mBackgroundCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            drawBase(mBackgroundCanvas);
        }
    }


    /**
     * Fill, outline and handles, drawn in that order so the handles sit on top.
     */
    private void drawBase(Canvas c) {

        c.drawColor(mBgColor);

        // Insets the outline so it runs through the middle of the handles. With 30 px handles and
        // a 2 px stroke, offset = 15 + 1 = 16, so the rectangle spans 16 to width-16.
        int offset = (mHandlerLength / 2) + (mRectStrokeWidth / 2);

        float coord = offset;

        mRectPaint.setStrokeWidth(mRectStrokeWidth);
        c.drawRect(coord, coord, mWidth - offset, mHeight - offset, mRectPaint);

        for (ResizingHandler currHandler : mHandlers) {

            currHandler.draw(c);

        }
    }


    /**
     * This class will handle démarcation points for rectangle.
     *
     */
    private static class ResizingHandler {

        /**
         * Plain int constants compared with == in measure and processTouchEvent. A position
         * matching none of them gets no bounds.
         */
        public static int POSITION_TOP = 0;
        public static int POSITION_RIGHT = 1;
        public static int POSITION_BOTTOM = 2;
        public static int POSITION_LEFT = 3;


        private int mPosition;
        private int mSideLength;
        private Paint mHandlerPaint;
        private RectF mBounds;
        /**
         * Minimum size passed to ViewHelper.updateViewSize. It keeps the constructor's handler
         * length, because updateSideLength does not change it.
         */
        private int mTargetMinSize;
        private boolean mIsTouchDown;
        private Point mDownLocalPos;
        private Point mDownAbsPos;
        private View mTargetView;
        int mBgColor;


        public ResizingHandler(View targetView, int position, int handlerLength, int bgColor) {

            mTargetView = targetView;
            mPosition = position;
            mSideLength = handlerLength;

            // Taken from the handle length at construction time, which is 50 from init.
            mTargetMinSize = handlerLength;

            mBgColor = bgColor;

            setup();
        }

        public void updateSideLength(int sideLength) {
            mSideLength = sideLength;
            measure();
        }

        public void updateColor(int color) {
            mBgColor = color;
            mHandlerPaint.setColor(color);
        }

        /**
         * mDownLocalPos and mDownAbsPos are created here once and only mutated afterwards.
         */
        public void setup() {
            mDownLocalPos = new Point();
            mDownAbsPos = new Point();
            measure();

            mHandlerPaint = new Paint();
            mHandlerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mHandlerPaint.setDither(true);
            mHandlerPaint.setStyle(Paint.Style.FILL);
            mHandlerPaint.setColor(mBgColor);
        }

        public void draw(Canvas c) {



            c.drawOval(mBounds, mHandlerPaint);


        }

        /**
         * Try to resize parent accordingly to handler position
         *
         * @return true when the event was handled by this handler
         */
        public boolean processTouchEvent(MotionEvent event) {

            // A handler claims an event when the touch, in view-local coordinates, lies inside its
            // bounds, or when a drag it started is still active. This lets a resize continue after
            // the finger slides off the handle.
            int touchAbsX = (int) (event.getRawX());
            int touchAbsY = (int) (event.getRawY());

            // Check if the x and y position of the touch is inside the mBounds
            if (mBounds.contains((int) event.getX(), (int) event.getY()) || mIsTouchDown) {

                // Position of mTargetView in its parent, which setX and setY take
                Point absPos = new Point((int) mTargetView.getX(), (int) mTargetView.getY());


                // Raw screen position minus the view's position in its parent. On ACTION_DOWN this
                // is stored as the grip point that later setX and setY calls keep under the
                // finger.
                int touchLocalX = touchAbsX - absPos.x;
                int touchLocalY = touchAbsY - absPos.y;


                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    // Save these positions locally and absolutely
                    mDownLocalPos.x = touchLocalX;
                    mDownLocalPos.y = touchLocalY;

                    mDownAbsPos.x = touchAbsX;
                    mDownAbsPos.y = touchAbsY;

                    mIsTouchDown = true;



                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    mIsTouchDown = false;

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (mIsTouchDown) {


                        // The difference is measured from the previous event, not the first one,
                        // because mDownAbsPos is reset after each move. Each ACTION_MOVE therefore
                        // applies only the change since the last event.
                        int diffX = touchAbsX - mDownAbsPos.x;
                        int diffY = touchAbsY - mDownAbsPos.y;


                        // The top and left handles move the view's edge and grow it by the
                        // opposite amount, so the far edge stays put. Example: the finger moves up
                        // 20 px, so diffY = -20, deltaY = +20, and the view becomes 20 px taller.
                        // The right and bottom handles only change the size.
                        if (mPosition == POSITION_TOP) {

                            // Move parent to mouse position
                            mTargetView.setY(touchAbsY - mDownLocalPos.y);

                            int deltaX = 0;
                            int deltaY = -diffY;
                            ViewHelper.updateViewSize(mTargetView, deltaX, deltaY, mTargetMinSize);
                        } else if (mPosition == POSITION_RIGHT) {
                            int deltaX = diffX;
                            int deltaY = 0;
                            ViewHelper.updateViewSize(mTargetView, deltaX, deltaY, mTargetMinSize);

                        } else if (mPosition == POSITION_BOTTOM) {
                            int deltaX = 0;
                            int deltaY = diffY;
                            ViewHelper.updateViewSize(mTargetView, deltaX, deltaY, mTargetMinSize);


                        } else if (mPosition == POSITION_LEFT) {

                            // Move parent to mouse position

                            mTargetView.setX(touchAbsX - mDownLocalPos.x);


                            int deltaX = -diffX;
                            int deltaY = 0;
                            ViewHelper.updateViewSize(mTargetView, deltaX, deltaY, mTargetMinSize);
                        }

                        // Baseline for the next ACTION_MOVE.
                        mDownAbsPos.x = touchAbsX;
                        mDownAbsPos.y = touchAbsY;
                    }




                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIsTouchDown = false;
                }

                // Every claimed action returns true, including actions this handler ignores, so
                // the listener stops offering the event to later handlers.
                return true;
            }


            return false;

        }


        /**
         * Refresh the mains bonds
         */
        private void measure() {

            // Centres each handle on its side. Example: width 400, side 30 gives left 185 and
            // right 215, so the top handle spans (185, 0, 215, 30).
            int width = mTargetView.getWidth();
            int height = mTargetView.getHeight();

            int left = width / 2 - (mSideLength / 2);
            int right = width / 2 + (mSideLength / 2);


            int top = height / 2 - (mSideLength / 2);
            int bottom = height / 2 + (mSideLength / 2);

            if (mPosition == POSITION_TOP) {
                mBounds = new RectF(left, 0, right, mSideLength);
            } else if (mPosition == POSITION_RIGHT) {
                mBounds = new RectF(width - mSideLength, top, width, bottom);
            } else if (mPosition == POSITION_BOTTOM) {
                mBounds = new RectF(left, height - mSideLength, right, height);

            } else if (mPosition == POSITION_LEFT) {
                mBounds = new RectF(0, top, mSideLength, bottom);
            }

        }


        private void resize() {
        }


    }


    /**
     * Class that will handle onTouch events
     *
     */
    private static class DragOnTouchListener implements OnTouchListener {


        /**
         * A weak reference, so the listener alone does not keep the view alive. Once it is
         * cleared, every touch returns false.
         */
        WeakReference<RectSelectorView> outerPtr;

        public DragOnTouchListener(RectSelectorView currView) {
            outerPtr = new WeakReference<RectSelectorView>(currView);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            RectSelectorView parView = outerPtr.get();

            if (parView == null) {
                return false;
            }


            int touchAbsX = (int) (event.getRawX());
            int touchAbsY = (int) (event.getRawY());

            // A handler that claims the event consumes it for this call. The colour switches on
            // down and up, and body dragging is skipped.
            for (ResizingHandler currHandler : parView.mHandlers) {

                if (currHandler.processTouchEvent(event)) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LogHelper.log("ACTION_DOWN");
                        parView.updateGridColor(parView.mActiveGridColor);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        LogHelper.log("ACTION_UP or mNormalGridColor");
                        parView.updateGridColor(parView.mNormalGridColor);

                    }
                    return false;

                }

            }

            // A touch no handler claimed starts a body drag by recording the grip offset relative
            // to the view's position in its parent.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) parView.getLayoutParams();

                Point viewPos = parView.getPosition();

                // Raw finger position less the view's position in its parent, reused by moveView
                // during the drag.
                parView.mStartMovingX = touchAbsX - viewPos.x;
                parView.mStartMovingY = touchAbsY - viewPos.y;

                parView.mIsMoving = true;


                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                parView.mIsMoving = false;


            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {


                // Moves happen only after a body ACTION_DOWN has set mIsMoving, so a move that
                // began on a handle never reaches moveView.
                if (parView.mIsMoving) {


                    parView.moveView(touchAbsX,touchAbsY);


                }

                return false;

            }


            // Also reached for ACTION_UP and for any action not handled above, such as
            // ACTION_CANCEL.
            return false;

        }
    }

}
