/*
 * TextView that draws a filled pill behind its content whenever it is at least as wide as it is
 * tall. The pill is two rounded h-by-h squares at the ends, joined by a rectangle over the middle.
 * In ellipsize mode it then draws three small dots in the text colour and skips the text itself.
 * setEllipsize(true) also sets the text to "0", which the dots cover up.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * HintNumberTextView.java
 * If text is number, draw a round rect background when the text space >= it's height
 * If text is "0" with ellipsize mode, draw three dots instead.
 */
public class HintNumberTextView extends TextView {

    Paint paint;
    boolean isEllipsize;
    int color = 0xffffa400;

    public HintNumberTextView(Context context) {
        super(context);
        init();
    }

    public HintNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HintNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w >= h) {
            paint.setColor(color);
            // Corner radius h on an h-by-h square makes each end fully rounded; the middle rect
            // spans from one end's centre to the other's.
            float radius = h;
            float hr = h / 2f;
            RectF rect1 = new RectF(0, 0, h, h);
            canvas.drawRoundRect(rect1, radius, radius, paint);
            RectF rect2 = new RectF(hr, 0, w - hr, h);
            canvas.drawRect(rect2, paint);
            RectF rect3 = new RectF(w - h, 0, w, h);
            canvas.drawRoundRect(rect3, radius, radius, paint);
            if (isEllipsize) {
                paint.setColor(getCurrentTextColor());
                // Dots use radius h/16 and sit at height h/2: for h=32 the radius is 2, and the
                // dots fall at x≈10.67, w/2 and w−10.67.
                radius = radius / 16f;
                float hd = hr * 2f / 3;
                canvas.drawCircle(hd, hr, radius, paint);
                canvas.drawCircle(w / 2f, hr, radius, paint);
                canvas.drawCircle(w - hd, hr, radius, paint);
                return;
            }
        }
        // A view taller than wide gets no background, and its text draws normally even in
        // ellipsize mode.
        super.onDraw(canvas);
    }

    /**
     * No invalidate here; the new colour applies on the next draw.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setEllipsize(boolean isEllipsize) {
        if (isEllipsize) {
            setText("0");
        }
        this.isEllipsize = isEllipsize;
    }
}
