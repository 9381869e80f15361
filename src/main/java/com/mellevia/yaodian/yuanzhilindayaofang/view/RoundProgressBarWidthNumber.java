/*
 * Draws a ring-shaped progress bar itself instead of using ProgressBar's own drawing. It paints a
 * full background ring, then a progress arc over it, then the progress value as text centered
 * inside. The ring width and text size are fixed in dp: 10 for the ring and 36 for the text, each
 * scaled by screen density.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.mellevia.yaodian.yuanzhilindayaofang.R;

/**
 * 圆形进度条: a ring whose arc follows progress/max, with the progress number in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    private final int mRingColor, mProgressColor, mTextColor;

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingWidth = 10 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(36 * density);
        mRingColor = getResources().getColor(R.color.ring_background);
        mProgressColor = getResources().getColor(R.color.theme);
        mTextColor = getResources().getColor(R.color.text_dark);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The stroke is centered on the oval's edge, so insetting by half its width keeps the
        // whole ring inside the padding. At density 2 the ring is 20 px wide and the inset is 10
        // px.
        float half = mRingWidth / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        //底环
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(mRingColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        //进度
        mPaint.setColor(mProgressColor);
        // An angle of -90 starts the arc at 12 o'clock, and it sweeps clockwise. Progress 30 of
        // max 100 gives 108 degrees.
        canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
        //中间的数字
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        // ascent is negative, so this moves the baseline below the center by half the text height.
        // For example, ascent -30 and descent 8 put it 11 px below.
        float baseline = mOval.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(getProgress()), mOval.centerX(), baseline, mPaint);
    }
}
