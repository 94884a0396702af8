/*
 * Counts taps on the view passed to the constructor, up to a limit of six, so a caller can check
 * whether the limit was reached and clear the count with reset.
 */
package com.zenvetix.ttx.module.entry;

import android.view.View;

public class ChangeServerListener implements View.OnClickListener {

    private final int MAX_CLICK_COUNT = 6;

    private int clickCount = 0;

    public ChangeServerListener(View anchor) {

        if (anchor != null) {
            anchor.setOnClickListener(this);
        }

    }

    public void onClick(View v) {

        // Taps after the sixth are ignored, so the count stays at six and isClickCountFull stays
        // true until reset is called.
        if (clickCount == MAX_CLICK_COUNT) {
            return;
        }

        clickCount++;
    }

    public boolean isClickCountFull() {
        return clickCount == MAX_CLICK_COUNT;
    }

    public void reset() {
        clickCount = 0;
    }

}
