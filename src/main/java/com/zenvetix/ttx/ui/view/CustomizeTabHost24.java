/*
 * Drives a bar of up to four tabs whose views are looked up by fixed ids under one root view.
 * createTabHost fills the per-slot view arrays, hides slots beyond the requested count and wires
 * one click listener to every button. It then shows the starting tab. A click goes through
 * switchTab, which calls the listener's beforeChange, starts showTab's slide to the new tab,
 * stores the new index and calls afterChange. showTab works out the previous tab from which
 * focused label is visible, not from currentFocusIndex, so the two can differ after
 * setCurrentFocusIndex.
 */
package com.zenvetix.ttx.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ViewUtil;

public final class CustomizeTabHost24
{
    /**
     * Every array here is indexed by slot 0 to 3 and is filled by initTabButton, so the factory
     * must run before any other method reads them.
     */
    protected View[] tabButtons = new View[4];

    /**
     * The visibility of these labels is itself state: showTab treats the one that is VISIBLE as
     * the focused tab.
     */
    private TextView[] tabFocusedView = new TextView[4];

    protected TextView[] tabTexts = new TextView[4];

    /**
     * Shows the count for 1 to 9; counts above that switch to tabIndicators instead.
     */
    private TextView[] tabNums = new TextView[4];

    private View[] tabIndicators = new View[4];

    /**
     * The view animated between labels; it is made visible when a slide starts and invisible when
     * it ends.
     */
    private View tabSlidingView;

    private TabSelectListener tabChangeListener;

    /**
     * Index that clicks are compared with; switchTab ignores a click on this index.
     */
    private int currentFocusIndex;

    /**
     * Private so instances come only from createTabHost, which looks up the views first.
     */
    private CustomizeTabHost24()
    {
    };

    /**
     * tabCount from 0 to 4 hides slots tabCount through 3. focusIndex is not checked against
     * tabCount. A focusIndex outside 0 to 3 throws ArrayIndexOutOfBoundsException in showTab.
     */
    public static CustomizeTabHost24 createTabHost(View rootView, int tabCount, int focusIndex)
    {
        CustomizeTabHost24 tabHost = new CustomizeTabHost24();
        tabHost.initTabButton(rootView, tabCount);
        tabHost.currentFocusIndex = focusIndex;
        // If the layout already shows a focused label at another slot, this slides from it;
        // otherwise the label at focusIndex just appears.
        tabHost.showTab(tabHost.currentFocusIndex);

        return tabHost;
    }

    public static CustomizeTabHost24 createTabHost(Activity activity, int tabCount, int focusIndex)
    {
        // The activity's content must contain the common_tab_layout container holding all the tab
        // ids.
        return createTabHost(activity.findViewById(R.id.common_tab_layout), tabCount, focusIndex);
    }

    /**
     * Three ranges: num 0 or below hides both badges; 1 to 9 shows the digit, e.g. 7 shows "7"; 10
     * or above hides the number and shows the indicator instead. index must be 0 to 3.
     */
    public void setMessageNum4Tab(int index, int num)
    {

        if (num <= 0)
        {
            tabNums[index].setVisibility(View.GONE);
            tabIndicators[index].setVisibility(View.GONE);
        }

        else if (num <= 9)
        {
            tabNums[index].setVisibility(View.VISIBLE);
            tabNums[index].setText(String.valueOf(num));
            tabIndicators[index].setVisibility(View.GONE);
        }
        else
        {
            tabNums[index].setVisibility(View.GONE);
            tabIndicators[index].setVisibility(View.VISIBLE);
        }
    }

    public int getCurrentIndex()
    {
        return currentFocusIndex;
    }

    public void setTabText(int index, CharSequence text)
    {
        // Both labels get the same text so the focused label that replaces the plain one after a
        // slide reads the same.
        tabFocusedView[index].setText(text);
        tabTexts[index].setText(text);
        tabTexts[index].setVisibility(View.VISIBLE);
    }

    public void setTabText(int index, int resId)
    {
        tabFocusedView[index].setText(resId);
        tabTexts[index].setText(resId);
        tabTexts[index].setVisibility(View.VISIBLE);
    }

    public void setTabSelectListener(TabSelectListener listener)
    {
        this.tabChangeListener = listener;
    }

    /**
     * Looks up every slot's views whatever num is, so the layout must define all four sets of ids.
     * The casts assume the text and hint ids are TextViews.
     */
    private void initTabButton(View rootView, int num)
    {
        tabSlidingView = rootView.findViewById(R.id.tab_arrow);

        tabButtons[0] = rootView.findViewById(R.id.tab_button_1);
        tabButtons[1] = rootView.findViewById(R.id.tab_button_2);
        tabButtons[2] = rootView.findViewById(R.id.tab_button_3);
        tabButtons[3] = rootView.findViewById(R.id.tab_button_4);

        tabFocusedView[0] = (TextView) rootView.findViewById(R.id.tab_focused_text_1);
        tabFocusedView[1] = (TextView) rootView.findViewById(R.id.tab_focused_text_2);
        tabFocusedView[2] = (TextView) rootView.findViewById(R.id.tab_focused_text_3);
        tabFocusedView[3] = (TextView) rootView.findViewById(R.id.tab_focused_text_4);

        tabTexts[0] = (TextView) rootView.findViewById(R.id.tab_text_1);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.tab_text_2);
        tabTexts[2] = (TextView) rootView.findViewById(R.id.tab_text_3);
        tabTexts[3] = (TextView) rootView.findViewById(R.id.tab_text_4);

        tabNums[0] = (TextView) rootView.findViewById(R.id.tab_hint_1);
        tabNums[1] = (TextView) rootView.findViewById(R.id.tab_hint_2);
        tabNums[2] = (TextView) rootView.findViewById(R.id.tab_hint_3);
        tabNums[3] = (TextView) rootView.findViewById(R.id.tab_hint_4);

        tabIndicators[0] = rootView.findViewById(R.id.tab_indicator_1);
        tabIndicators[1] = rootView.findViewById(R.id.tab_indicator_2);
        tabIndicators[2] = rootView.findViewById(R.id.tab_indicator_3);
        tabIndicators[3] = rootView.findViewById(R.id.tab_indicator_4);

        for (int i = num; i < 4; i++)
        {
            tabButtons[i].setVisibility(View.GONE);
        }

        // Exactly one arrow view is made INVISIBLE, the one numbered num minus 1. For example, num
        // 3 hides tab_arrow_2. Counts other than 2, 3 or 4 leave every arrow as it is.
        if (num == 2)
        {
            rootView.findViewById(R.id.tab_arrow_1).setVisibility(View.INVISIBLE);
        }
        else if (num == 3)
        {
            rootView.findViewById(R.id.tab_arrow_2).setVisibility(View.INVISIBLE);
        }
        else if (num == 4)
        {
            rootView.findViewById(R.id.tab_arrow_3).setVisibility(View.INVISIBLE);
        }

        initTabSelectAction();
    }

    private void initTabSelectAction()
    {
        // A single listener maps the clicked button's id to its slot. Hidden buttons get it too
        // but cannot be clicked while GONE.
        View.OnClickListener listener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.tab_button_1:
                        switchTab(0);
                        break;

                    case R.id.tab_button_2:
                        switchTab(1);
                        break;

                    case R.id.tab_button_3:
                        switchTab(2);
                        break;

                    case R.id.tab_button_4:
                        switchTab(3);
                        break;

                    default:
                        break;
                }
            }
        };

        for (View tabBtn : tabButtons)
        {
            tabBtn.setOnClickListener(listener);
        }
    }

    /**
     * Order matters: beforeChange still sees the old index in currentFocusIndex, and afterChange
     * gets the new one. Re-clicking the focused tab fires neither callback.
     */
    private void switchTab(int newIndex)
    {
        if (newIndex == currentFocusIndex)
        {
            return;
        }

        if (tabChangeListener != null)
        {
            tabChangeListener.beforeChange(currentFocusIndex, newIndex);
        }

        if (newIndex != currentFocusIndex)
        {
            showTab(newIndex);
            currentFocusIndex = newIndex;
        }

        if (tabChangeListener != null)
        {
            tabChangeListener.afterChange(currentFocusIndex);
        }
    }

    /**
     * Only the field changes: no view is redrawn and no listener is called. A later showTab still
     * slides from whichever focused label is visible.
     */
    public void setCurrentFocusIndex(int index)
    {
        currentFocusIndex = index;
    }

    /**
     * Scans for a visible focused label; if several are visible, the highest slot wins. With none
     * visible, or the same slot, the label is shown at once. Otherwise the sliding view moves from
     * the old plain label to the new one.
     */
    public void showTab(final int index)
    {
        // -1 stands for "no focused label visible".
        int prevIndex = -1;
        for (int i = 0; i < tabFocusedView.length; i++)
        {
            if (tabFocusedView[i] != null
                    && tabFocusedView[i].getVisibility() == View.VISIBLE)
            {
                prevIndex = i;
            }
        }

        if (prevIndex >= 0 && prevIndex != index)
        {
            // Final copy so the anonymous animation listener can read the previous slot.
            final int prev = prevIndex;
            tabSlidingView.setVisibility(View.VISIBLE);
            ViewUtil.startSlideAnimation24(tabTexts[prevIndex], tabTexts[index], tabSlidingView,
                    new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            // The old focused label is hidden as the slide begins, so only the
                            // sliding view is seen moving.
                            tabFocusedView[prev].setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // The new focused label appears only once the sliding view has
                            // arrived.
                            tabFocusedView[index].setVisibility(View.VISIBLE);
                            // The sliding view is shown for the slide only.
                            tabSlidingView.setVisibility(View.INVISIBLE);
                        }
                    });

        }
        else
        {
            tabFocusedView[index].setVisibility(View.VISIBLE);
        }
    }

    public void hideTabButton(int index)
    {
        // GONE, not INVISIBLE, so the remaining buttons take up the freed space.
        tabButtons[index].setVisibility(View.GONE);
    }

    public void showTabButton(int index)
    {
        tabButtons[index].setVisibility(View.VISIBLE);
    }

    /**
     * beforeChange runs before any view changes, with both indices; afterChange runs after the
     * stored index is updated.
     */
    public static interface TabSelectListener
    {
        void beforeChange(int oldIndex, int newIndex);

        void afterChange(int currentIndex);
    }

}
