/*
 * Stand-in for DonutProgress of the com.github.lzyzsd:circleprogress library, which is served only
 * as 1.1.0, and that lacks setText(String) and setProgress(float). Only the called members, written
 * from the callers: a ring filled clockwise from the top to progress of max, with the text in the
 * middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

    private static final int FINISHED_COLOR = 0xFF2196F3;
    private static final int UNFINISHED_COLOR = 0xFFBDBDBD;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private float mProgress = 0;
    private int mMax = 100;
    private String mText = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * Only the View attributes are read here, whereas the library's DonutProgress also reads its
     * own styled attributes, such as its colors.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size it takes where the parent leaves it open.
        int minSize = (int) (100 * getResources().getDisplayMetrics().density);
        setMinimumWidth(minSize);
        setMinimumHeight(minSize);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(FINISHED_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A square as large as the view allows, centred, with the stroke inside it.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float left = (getWidth() - size + stroke) / 2f;
        float top = (getHeight() - size + stroke) / 2f;
        mRect.set(left, top, left + size - stroke, top + size - stroke);
        mRingPaint.setStrokeWidth(stroke);

        mRingPaint.setColor(UNFINISHED_COLOR);
        canvas.drawArc(mRect, 0f, 360f, false, mRingPaint);
        if (mMax > 0) {
            float fraction = Math.max(0f, Math.min(mProgress, mMax)) / mMax;
            mRingPaint.setColor(FINISHED_COLOR);
            canvas.drawArc(mRect, -90f, 360f * fraction, false, mRingPaint);
        }

        // The text is sized to fit inside the ring.
        mTextPaint.setTextSize(size / 6f);
        float inner = size - 3 * stroke;
        float width = mTextPaint.measureText(mText);
        if (width > inner && width > 0) {
            mTextPaint.setTextSize(size / 6f * inner / width);
        }
        float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, mRect.centerX(), baseline, mTextPaint);
    }
}
