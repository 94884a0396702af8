/*
 * Every size change goes through onSizeChanged. A width change resets the baseline; any other
 * change raises the baseline to the tallest height seen and compares the shortfall with a
 * density-scaled threshold. The listener hears only transitions, as KEYBOARD_STATE_SHOW or
 * KEYBOARD_STATE_HIDE, and hears nothing on a reset. The listener may be set at any time; changes
 * that happen before it is set are tracked but not reported.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard showing and hiding. With the window resized for the
 * input method, the keyboard shows up as this layout getting shorter, so the state is read from
 * its size changes.
 */
public class KeyboardLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;

    public static final int KEYBOARD_STATE_HIDE = -2;

    /**
     * The layout must shrink by more than this many dp below its full height to count as the
     * keyboard showing, so small resizes do not count.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private onKybdsChangeListener listener;

    /**
     * The greatest height seen at the current width, taken as the height without keyboard.
     */
    private int fullHeight;

    private boolean isKeyboardShown;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any previous listener. With null the state is still tracked but nothing is
     * reported.
     */
    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width (first layout, rotation) starts over with this height as the full height.
        if (w != oldw) {
            fullHeight = h;
            // Cleared without telling the listener, so a keyboard that was up before a rotation
            // gets no HIDE report.
            isKeyboardShown = false;
            return;
        }
        // Only grows until the next width change. If the layout first appears with the keyboard
        // already up, that short height becomes the baseline, and the keyboard is not reported
        // until it hides and shows again.
        fullHeight = Math.max(fullHeight, h);
        // Worked example: at density 2.0 the threshold is 200 px, and a full height of 1600 with a
        // new height of 1000 gives 600 > 200, so the keyboard counts as shown.
        int minKeyboardHeight = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // A shortfall of exactly the threshold still counts as hidden.
        boolean shown = fullHeight - h > minKeyboardHeight;
        // Only changes of state are reported.
        if (shown != isKeyboardShown) {
            isKeyboardShown = shown;
            if (listener != null) {
                listener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
            }
        }
    }

    public interface onKybdsChangeListener {
        /**
         * @param state
         *            KEYBOARD_STATE_SHOW (-3) or KEYBOARD_STATE_HIDE (-2).
         */
        void onKeyBoardStateChange(int state);
    }
}
