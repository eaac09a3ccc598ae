/*
 * Draws a ring whose arc shows the remaining share of a maximum and whose centred text shows the
 * amount done. setProgress stores max minus progress, clamped at 0, and triggers a redraw. For
 * example, with max 100, setProgress(25) stores 75, draws a 270° arc and prints "25". All geometry
 * is scaled from an 85-unit design onto the smaller side of the view.
 */
package com.evritra.bi_ma_wen_android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

	private final float STROKE_WIDTH = 7.5f;
	private final int ORIGINAL_W_H = 85; // 原始单位
	private RectF mDrawRect;
	private Paint mPaint;

	private int mMaxProgress = 100;
	private int mProgress = 100;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mDrawRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 绘图区宽高
		final float VIEW_W_H = Math.min(getWidth(), getHeight());

		// 图形绘制区
		mDrawRect.left = 8.75f * VIEW_W_H / ORIGINAL_W_H;
		// The arc's bounding square runs from 8.75 to 76.25 design units on both axes, so with a
		// 170-pixel side it spans 17.5 to 152.5 pixels.
		mDrawRect.top = 8.75f * VIEW_W_H / ORIGINAL_W_H;
		mDrawRect.right = 76.25f * VIEW_W_H / ORIGINAL_W_H;
		mDrawRect.bottom = 76.25f * VIEW_W_H / ORIGINAL_W_H;

		// 画弧线
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.argb(240, 195, 198, 205));
		mPaint.setStrokeWidth(STROKE_WIDTH * VIEW_W_H / ORIGINAL_W_H);
		mPaint.setStyle(Paint.Style.STROKE);
		// Android measures angles clockwise from three o'clock, so starting at 90 minus the sweep
		// makes every arc end at the bottom of the ring.
		canvas.drawArc(mDrawRect, 90.0f - 360.0f * mProgress / mMaxProgress,
				360.0f * mProgress / mMaxProgress, false, mPaint);

		// 画文字
		final float FONT_HEIGHT = VIEW_W_H / 3;
		// With the default max, this equals the value last passed to setProgress, up to the max.
		final String progress = mMaxProgress - mProgress + "";
		float TEXT_WIDTH;

		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(FONT_HEIGHT);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		TEXT_WIDTH = mPaint.measureText(progress, 0, progress.length());
		mPaint.setColor(Color.argb(240, 218, 114, 141));
		// Horizontal centring uses the measured text width. The baseline is half of side plus font
		// height (minus 10) to centre the text roughly vertically.
		canvas.drawText(progress, (VIEW_W_H - TEXT_WIDTH) / 2,
				(VIEW_W_H + FONT_HEIGHT - 10) / 2, mPaint);
	}

	/**
	 * 获取进度的最大值
	 * 
	 * @return
	 */
	public int getMaxProgress() {
		return mMaxProgress;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param maxProgress
	 */
	public void setMaxProgress(int maxProgress) {
		// mProgress is not recomputed or redrawn here, so set the maximum before calling
		// setProgress.
		mMaxProgress = maxProgress;
	}

	/**
	 * 设置当前进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		mProgress = mMaxProgress - progress;
		if (mProgress < 0)
			mProgress = 0;
		invalidate();
	}
}
