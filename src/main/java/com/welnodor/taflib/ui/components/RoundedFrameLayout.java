/*
 * A frame layout that clips its children to a rounded rectangle. Each dispatchDraw renders the
 * children into a fresh ARGB_8888 bitmap the size of the view. It then fills a round rect using
 * that bitmap as a shader, so pixels outside the corners are not painted. The corner radius comes
 * from the roundedCornerRadius attribute and stays 0 when no attributes are given. bounds is set
 * in onSizeChanged and must exist before the first draw.
 */
package com.welnodor.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import stylistapp.killapps.appclosestopper.R;

public class RoundedFrameLayout extends FrameLayout {

    private Paint drawPaint;
    private Paint roundPaint;
    private RectF bounds;

    private float mCornerRadius;

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        onInit(context, attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        onInit(context, attrs);
    }

    public RoundedFrameLayout(Context context) {
        super(context);

        onInit(context, null);
    }

    public void onInit(Context context, AttributeSet attrs) {

        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.RoundedFrameLayout,
                    0, 0);

            // The dimension comes back in pixels. A value of 0 gives square corners.
            mCornerRadius = a.getDimension(R.styleable.RoundedFrameLayout_roundedCornerRadius, 0);

            a.recycle();
        }

        // setup paint for pen/brush
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // setup paint for rounded corners
        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundPaint.setColor(Color.WHITE);

        // Clears the will-not-draw flag that view groups carry by default, so this view takes part
        // in drawing.
        setWillNotDraw(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {
            // bounds starts at 0,0 and matches the view size, so the offscreen bitmap and the
            // round rect both cover the whole view, including padding.
            bounds = new RectF(0, 0, w, h);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        // render the children into an offscreen bitmap
        Bitmap bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(bitmap);

        // Children draw into the offscreen canvas instead of the real one, so nothing reaches the
        // screen unclipped.
        super.dispatchDraw(bufferCanvas);

        // draw bitmap in rounded corners
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        // Equal x and y radii give circular corners. The children appear only where this shape is
        // filled.
        canvas.drawRoundRect(bounds, mCornerRadius, mCornerRadius, paint);
    }
}
