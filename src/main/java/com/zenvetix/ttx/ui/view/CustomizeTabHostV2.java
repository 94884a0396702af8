/*
 * The factory looks up four fixed button and text ids under the given root, hides the buttons past
 * tabCount, and keeps both arrays. After that, setTabOnClickListener and setTabText only index
 * into those arrays. No selection state is kept anywhere.
 */
package com.zenvetix.ttx.ui.view;

import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.R;

/**
 * A row of up to four filter buttons (slot i uses tab_button_(i+1) and tab_text_(i+1)). Unlike
 * CustomizeTabHost24 no tab is ever selected: a click only runs the listener set for that slot,
 * which usually opens a drop-down, and the slot's text shows the current choice.
 */
public final class CustomizeTabHostV2
{
    private static final int MAX_TAB_COUNT = 4;

    private View[] tabButtons = new View[MAX_TAB_COUNT];

    private TextView[] tabTexts = new TextView[MAX_TAB_COUNT];

    private CustomizeTabHostV2()
    {
    }

    /**
     * Slots from tabCount on are hidden, e.g. tabCount 3 hides the fourth slot when the layout has
     * one.
     */
    public static CustomizeTabHostV2 createTabHost(View rootView, int tabCount)
    {
        CustomizeTabHostV2 tabHost = new CustomizeTabHostV2();

        // findViewById returns null for an id the layout lacks, so a layout with fewer than four
        // slots is accepted here.
        tabHost.tabButtons[0] = rootView.findViewById(R.id.tab_button_1);
        tabHost.tabButtons[1] = rootView.findViewById(R.id.tab_button_2);
        tabHost.tabButtons[2] = rootView.findViewById(R.id.tab_button_3);
        tabHost.tabButtons[3] = rootView.findViewById(R.id.tab_button_4);

        tabHost.tabTexts[0] = (TextView) rootView.findViewById(R.id.tab_text_1);
        tabHost.tabTexts[1] = (TextView) rootView.findViewById(R.id.tab_text_2);
        tabHost.tabTexts[2] = (TextView) rootView.findViewById(R.id.tab_text_3);
        tabHost.tabTexts[3] = (TextView) rootView.findViewById(R.id.tab_text_4);

        for (int i = 0; i < MAX_TAB_COUNT; i++)
        {
            // Skips slots that the layout does not have.
            if (tabHost.tabButtons[i] != null)
            {
                // A tabCount of 0 or less hides every slot present, and a tabCount above 4 shows
                // them all.
                tabHost.tabButtons[i].setVisibility(i < tabCount ? View.VISIBLE : View.GONE);
            }
        }
        return tabHost;
    }

    /**
     * Replaces the slot's previous listener.
     */
    public void setTabOnClickListener(int index, View.OnClickListener listener)
    {
        // The index must be 0 to 3 and the slot must be present in the layout; otherwise this
        // throws ArrayIndexOutOfBoundsException or NullPointerException.
        tabButtons[index].setOnClickListener(listener);
    }

    public void setTabText(int index, String text)
    {
        // Same rule as setTabOnClickListener; the text of a hidden slot can still be set.
        tabTexts[index].setText(text);
    }
}
