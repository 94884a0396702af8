/*
 * Shows short text in a small window that takes neither focus nor touches, and hides it one second
 * after the latest update. The constructor inflates the text view and posts the window add to a
 * Handler on the constructing thread, so that thread needs a Looper. updateHint makes the text
 * visible and restarts the one-second timer. forceClose hides it at once. The window itself stays
 * added, because hiding only toggles visibility.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvetix.ttx.R;

public class AutoCloseHint {

    private TextView mDialogText;
    private boolean mShowing;
    private final RemoveWindow mRemoveWindow = new RemoveWindow();
    /**
     * Bound to the constructing thread's Looper. Both the window add and the delayed hide run
     * there.
     */
    Handler mHandler = new Handler();
    private WindowManager mWindowManager;

    public AutoCloseHint(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogText = (TextView) inflate.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mHandler.post(new Runnable() {

            public void run() {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);

            }
        });

    }

    public void updateHint(final String text) {
        if (!mShowing) {
            mShowing = true;
            mDialogText.setVisibility(View.VISIBLE);
        }

        mDialogText.setText(text);

        // hide the hint again one second after the last update
        mHandler.removeCallbacks(mRemoveWindow);
        // Removing the pending hide before posting a new one means a stream of updates keeps the
        // hint visible until one second after the last.
        mHandler.postDelayed(mRemoveWindow, 1000);
    }

    public void forceClose() {
        removeWindow();
    }

    private void removeWindow() {
        // mShowing lets removeWindow run repeatedly without extra visibility changes, and lets
        // updateHint skip re-showing text that is already visible.
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A single instance is reused, so removeCallbacks in updateHint can find and cancel the
     * pending hide.
     */
    private final class RemoveWindow implements Runnable {

        public void run() {
            removeWindow();
        }
    }

}
