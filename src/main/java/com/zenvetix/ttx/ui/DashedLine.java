/*
 * View that paints a dashed line in a single colour, starting from a light grey resource. The line
 * runs horizontally through the middle when the view is wider than tall, and vertically otherwise.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetix.ttx.R;

public class DashedLine extends View {

	Paint paint;
	int color;

	public DashedLine(Context context) {
		super(context);
		init();
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DashedLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		color = getResources().getColor(R.color.style_light_grey);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setColor(color);
		if (w > h) {
			// Stroking along the vertical centre with width h fills the full height; the pattern
			// is 4 px on and 4 px off, with phase 1.
			int y = h >> 1;
			paint.setStrokeWidth(h);
			Path path = new Path();
			path.moveTo(0, y);
			path.lineTo(w, y);
			PathEffect effect = new DashPathEffect(
					new float[] { 4, 4, 4, 4 }, 1);
			paint.setPathEffect(effect);
			canvas.drawPath(path, paint);
		} else {
			// Half the width, rounded up, sets the dash scale: for w=3, x=2, so dashes are 4 px
			// long with 16 px gaps, and the path is inset by one dash at each end.
			int x = (w + 1) >> 1;
			int dash = x << 1;
			int interval = x << 3;
			paint.setStrokeWidth(h);
			Path path = new Path();
			path.moveTo(x, dash);
			path.lineTo(x, h - dash);
			PathEffect effect = new DashPathEffect(new float[] { dash, interval,
					dash, interval }, 1);
			paint.setPathEffect(effect);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Nothing is invalidated here, so the new colour shows at the next draw.
	 */
	public void setColor(int color) {
		this.color = color;
	}

}
