/*
 * Clips the normal ImageView drawing to a circle or a rounded rectangle. The shape and the corner
 * radius are read from the XML attributes once, in the constructor. The clip path is rebuilt from
 * the view's current size each time the view is drawn.
 */
package com.zenrotro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zenrotro.localstrip.R;

/**
 * An ImageView drawn as a circle (type circle) or with rounded corners of borderRadius (type
 * round).
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type;
	private int borderRadius;
	private Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		// If the type attribute is not set, the view is a circle; if borderRadius is not set, the
		// corners use 10dp converted to pixels.
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		if (type == TYPE_CIRCLE) {
			// The circle fits the shorter side and is centred, so a 200x100 view gets radius 50 at
			// (100, 50).
			path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		} else {
			path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, Path.Direction.CW);
		}
		// Saving and restoring keeps the clip from affecting anything the canvas draws after this
		// view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
