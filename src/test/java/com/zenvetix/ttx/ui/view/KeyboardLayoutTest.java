/*
 * Checks KeyboardLayout's keyboard detection by calling layout() with chosen sizes and recording
 * what its listener reports. Heights are scaled by the display density, so the dp distances hold
 * on any test screen.
 */
package com.zenvetix.ttx.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The soft keyboard state the sign-up and profile-edit screens re-layout on, read from the root's size changes. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutTest {

    @Test
    public void reportsShowAndHideOnlyForKeyboardSizedChanges() {
        KeyboardLayout layout = new KeyboardLayout(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<Integer>();
        layout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                states.add(state);
            }
        });
        // ceil keeps dp at least 1 on densities below 1.
        int dp = (int) Math.ceil(layout.getResources().getDisplayMetrics().density);

        layout.layout(0, 0, 480, 800 * dp);
        // A 50 dp drop from 800 must not count as the keyboard.
        layout.layout(0, 0, 480, 750 * dp);
        assertEquals(0, states.size());

        // A 300 dp drop reports show. The further 50 dp drop adds nothing, and returning to 800
        // reports hide, two events in all.
        layout.layout(0, 0, 480, 500 * dp);
        layout.layout(0, 0, 480, 450 * dp);
        layout.layout(0, 0, 480, 800 * dp);
        assertEquals(2, states.size());
        assertEquals(KeyboardLayout.KEYBOARD_STATE_SHOW, (int) states.get(0));
        assertEquals(KeyboardLayout.KEYBOARD_STATE_HIDE, (int) states.get(1));

        // A new width (rotation) takes the new height as full height, keyboard hidden.
        layout.layout(0, 0, 800, 400 * dp);
        // 400 dp is now the full height, so this 50 dp drop again reports nothing.
        layout.layout(0, 0, 800, 350 * dp);
        assertEquals(2, states.size());
    }
}
