package com.zenvetix.ttx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvetix.ttx.R;

/**
 * This view is created for poi list's icon. The view contains filled oval background (settable color) with an image in
 * it.
 * <p>
 * To change background color, use {@link RoundBgImageView#setColor(int)}
 * <p>
 * To change the image, use {@link #setImageResource(int)} or {@link #setImageDrawable(Drawable)} or similar methods.
 */
public class RoundBgImageView extends ImageView {

    Paint paint;
    int color = 0;

    public RoundBgImageView(Context context) {
        super(context);
        init();
    }

    public RoundBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // this default color will be used if there is no way to decide the color for the poi.
        color = getContext().getResources().getColor(R.color.style_poi_icon_default_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getWidth();
        int h = getHeight();
        // draw a filled circle
        paint.setColor(color);
        //to avoid adding new resource in ad-hoc problems, we use arc to draw circle
        RectF arcRect = new RectF(0, 0, h, h);
        canvas.drawArc(arcRect, 0, 360, true, paint);

        // lazy loading the image.
        if (getDrawable() == null) {
            setImageResource(R.drawable.poi_cat_default);
        }
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
