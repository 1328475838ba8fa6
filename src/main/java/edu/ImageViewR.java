/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, with corners
 * of radius (default 5) in canvas units.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewR extends ImageView {
	public int radius=5;
	public Path clipPath;
	public RectF bounds;
	
	public ImageViewR(Context context) {
		this(context, null);
	}

	public ImageViewR(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewR(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clipPath=new Path();
		bounds=new RectF();
		
	}
	/**
	 * Bounds and path are rebuilt on every draw, so size changes are picked up; clipping before
	 * super.onDraw cuts the image itself.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		// addRoundRect appends to the path, so the path is emptied first for the current size.
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
	
		
	/**
	 * Only stores the value; it is read on the next onDraw.
	 */
	public void setRadius(int radius){
		this.radius=radius;
	}
}
