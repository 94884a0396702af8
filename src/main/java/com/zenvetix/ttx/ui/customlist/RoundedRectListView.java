/*
 * Reads the corner radius once at construction, rebuilds a rounded-rectangle path whenever the
 * view's size changes, and clips all child drawing to that path. Only dispatchDraw is clipped, so
 * the list's own background, which is drawn before the children, is not cut to the corners.
 */
package com.zenvetix.ttx.ui.customlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zenvetix.ttx.R;

/**
 * ListView drawn inside a rectangle with rounded corners (R.dimen.common_round_corner_radius), so
 * the first and last rows and the dividers are cut to the rounded outline.
 */
public class RoundedRectListView extends ListView {

    private final Path clipPath = new Path();

    private final RectF clipRect = new RectF();

    private float cornerRadius;

    public RoundedRectListView(Context context) {
        super(context);
        init(context);
    }

    public RoundedRectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedRectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        cornerRadius = context.getResources().getDimension(R.dimen.common_round_corner_radius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is in the view's own coordinates, from 0,0 to the new width and height.
        clipRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The outline is fixed to the view, while the rows scroll under it.
        int saveCount = canvas.save();
        // Uses the path built in onSizeChanged, which runs during layout before the first draw.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restores the canvas so the clip does not reach anything drawn after the children, such
        // as the scroll bars.
        canvas.restoreToCount(saveCount);
    }
}
