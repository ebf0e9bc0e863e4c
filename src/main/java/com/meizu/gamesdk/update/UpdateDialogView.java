/*
 * Custom view that shows upgrade progress as a text label above a thin bar. setTextProgress stores
 * the percent, rebuilds the label and posts a redraw. onDraw then paints the label near the top, a
 * faint full-width track 50dp down, and an orange fill whose width is that percent of the view
 * width.
 */
package com.meizu.gamesdk.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class UpdateDialogView extends View {

	public float mProgress = 0;
	public String mProgressText = "";
	public int textHeight = 0;

	public Paint mPaint;
	public Rect rect = new Rect();

	public UpdateDialogView(Context context) {
		super(context);
		initPaint();
	}

	public UpdateDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(sp2px(16));
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		// The ascent is negative, so descent minus ascent is the full text height; onDraw uses it
		// as the baseline, which keeps the glyphs just inside the top edge.
		textHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 0.5);
		setTextProgress(0);
	}

	public int sp2px(float sp) {
		float scale = getResources().getDisplayMetrics().scaledDensity;
		// Rounds to the nearest pixel, e.g. 16sp at scaledDensity 2.0 gives 32.5, which becomes
		// 32.
		return (int) (sp * scale + 0.5f);
	}

	public int dip2px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(Color.parseColor("#80000000"));
		mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), rect);
		// Subtracting the text bounds' center from the view's center centers the label
		// horizontally.
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(mProgressText, x, textHeight, mPaint);

		int mProgressHeight = dip2px(2);
		int mProgressMarTop = dip2px(50);
		mPaint.setColor(Color.parseColor("#10000000"));
		canvas.drawRect(0, mProgressMarTop, getWidth(), mProgressMarTop
				+ mProgressHeight, mPaint);
		mPaint.setColor(Color.parseColor("#ca5427"));
		// Fill width scales with a 0 to 100 percent, e.g. width 600 and progress 40 fill to 240.
		canvas.drawRect(0, mProgressMarTop, getWidth() * mProgress / 100,
				mProgressMarTop + mProgressHeight, mPaint);
	}

	public final void setTextProgress(int progress) {
		mProgressText = "正在升级 " + progress + "%..";
		this.mProgress = progress;
		// postInvalidate rather than invalidate, because progress can arrive from the download
		// thread.
		postInvalidate();
	}

}
