/*
 * Stand-in for ArcProgress of the com.github.lzyzsd:circleprogress library, which is served only as
 * 1.1.0, and that lacks members the app calls. Only the called members, written from the callers:
 * an arc of 270 degrees, open at the bottom, filled to progress of max, with the progress and its
 * suffix in the middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;
    private static final int FINISHED_COLOR = 0xFF2196F3;
    private static final int UNFINISHED_COLOR = 0xFFBDBDBD;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mProgress = 0;
    private int mMax = 100;
    private String mSuffixText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    /**
     * Only the View attributes are read here, whereas the library's ArcProgress also reads its own
     * styled attributes, such as its colors.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size it takes where the parent leaves it open, as in a scrolling list.
        int minSize = (int) (100 * getResources().getDisplayMetrics().density);
        setMinimumWidth(minSize);
        setMinimumHeight(minSize);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(FINISHED_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSuffixText(String suffixText) {
        mSuffixText = suffixText;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A square as large as the view allows, centred, with the stroke inside it.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float left = (getWidth() - size + stroke) / 2f;
        float top = (getHeight() - size + stroke) / 2f;
        mRect.set(left, top, left + size - stroke, top + size - stroke);
        mArcPaint.setStrokeWidth(stroke);

        // Angles run clockwise from three o'clock, so 135 degrees is the lower left.
        float startAngle = 90f + (360f - ARC_ANGLE) / 2f;
        mArcPaint.setColor(UNFINISHED_COLOR);
        canvas.drawArc(mRect, startAngle, ARC_ANGLE, false, mArcPaint);
        if (mMax > 0) {
            float fraction = Math.max(0, Math.min(mProgress, mMax)) / (float) mMax;
            mArcPaint.setColor(FINISHED_COLOR);
            canvas.drawArc(mRect, startAngle, ARC_ANGLE * fraction, false, mArcPaint);
        }

        mTextPaint.setTextSize(size / 4f);
        float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mProgress + mSuffixText, mRect.centerX(), baseline, mTextPaint);
    }
}
