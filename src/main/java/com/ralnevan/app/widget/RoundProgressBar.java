/*
 * Draws a ring in the largest square centred in the view. setProgress clamps the value to 0..max
 * and requests a redraw from any thread, and onDraw sweeps the arc by the stored fraction.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a grey ring with a coloured arc from the top, clockwise, for progress / max.
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float ringWidth;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringWidth = 3 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	public int getMax() {
		return max;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Insetting by half the stroke keeps the ring inside the square: a 100x60 view at density
		// 2 has a 6 px stroke and an oval from (23, 3) to (77, 57).
		float left = (getWidth() - size) / 2 + ringWidth / 2;
		float top = (getHeight() - size) / 2 + ringWidth / 2;
		oval.set(left, top, left + size - ringWidth, top + size - ringWidth);
		paint.setColor(0xFFDDDDDD);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF00B8D4);
		// -90 starts the arc at the top; progress 25 of 100 sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
