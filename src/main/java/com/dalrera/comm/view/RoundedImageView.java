/*
 * Clips the image's drawing to a rounded rectangle whose corner radius is a tenth of the shorter
 * side; a 200x100 view gets a radius of 10.
 */
package com.dalrera.comm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：画图前把画布裁成圆角矩形（圆角为短边的十分之一）
 */
public class RoundedImageView extends ImageView {

	/**
	 * These are reused on every draw, so onDraw allocates nothing.
	 */
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 10f;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore keep the clip to the image itself, so later drawing on the same canvas
		// is not cut.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
