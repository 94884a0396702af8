/*
 * A LinearLayout that swaps both its own oval background and the background of a separately
 * supplied view between pressed and normal drawables as a touch starts and ends. It then passes
 * every event on to LinearLayout's normal handling.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.ttx.R;

public class RoundBottomButton extends LinearLayout {

    /**
     * The view whose background changes along with this one. setExtraBackground must be called
     * before any touch arrives, because onTouchEvent uses this field without a null check.
     */
    private View extraBackground;

    public RoundBottomButton(Context context) {
        super(context);
    }

    public RoundBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExtraBackground(View view) {
        this.extraBackground = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // Touch-down sets the pressed drawables on both views, and up, outside or cancel restore
        // the normal ones. Move events change nothing, so sliding a finger off the button keeps
        // the pressed look until release.
        case MotionEvent.ACTION_DOWN:
            extraBackground.setBackgroundResource(R.drawable.bottom_bg_pressed);
            setBackgroundResource(R.drawable.solid_bg_oval_pressed);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_CANCEL:
            extraBackground.setBackgroundResource(R.drawable.bottom_bg_blur);
            setBackgroundResource(R.drawable.solid_bg_oval);
            break;
        }
        return super.onTouchEvent(event);
    }
}
