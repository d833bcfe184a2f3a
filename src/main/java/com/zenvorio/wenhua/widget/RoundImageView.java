/*
 * Draws the image clipped to a rounded rectangle that fills the view. The path is rebuilt on each
 * draw from the current size and radius. A radius of zero or less draws the image normally,
 * without clipping.
 */
package com.zenvorio.wenhua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners of the radius given to setRectAdius (0 draws square
 * corners).
 */
public class RoundImageView extends ImageView {

	private float radius = 0;
	/**
	 * The path and the rect are reused on every draw, so onDraw does not allocate.
	 */
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 设置圆角半径（像素）
	public void setRectAdius(float radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The bounds span the whole view, padding included.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving before the clip and restoring to that count keeps the clip from affecting drawing
		// that follows.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
