/*
 * Wraps one CustomizeTabHost24 made by the static factory. The private constructor makes
 * createTabHost the only way to get an instance, and every later call goes to the wrapped host
 * unchanged.
 */
package com.zenvetix.ttx.ui.view;

import android.view.View;

/**
 * The tab host of the screens that still name CustomizeTabHost. All the work is done by
 * CustomizeTabHost24 (same layout ids, same behaviour); this class only passes the calls on.
 */
public final class CustomizeTabHost
{
    /**
     * Set once in the constructor; every method delegates to it.
     */
    private final CustomizeTabHost24 tabHost;

    private CustomizeTabHost(CustomizeTabHost24 tabHost)
    {
        this.tabHost = tabHost;
    }

    /**
     * See CustomizeTabHost24.createTabHost(View, int, int).
     */
    public static CustomizeTabHost createTabHost(View rootView, int tabCount, int focusIndex)
    {
        // The arguments are passed through unchanged, so any checks on tabCount or focusIndex are
        // those of CustomizeTabHost24.
        return new CustomizeTabHost(CustomizeTabHost24.createTabHost(rootView, tabCount, focusIndex));
    }

    public void setTabText(int index, int resId)
    {
        tabHost.setTabText(index, resId);
    }

    /**
     * Takes this type's TabSelectListener, which extends the CustomizeTabHost24 one, so it can be
     * handed over as it is.
     */
    public void setTabSelectListener(TabSelectListener listener)
    {
        tabHost.setTabSelectListener(listener);
    }

    /**
     * Only records the index, see CustomizeTabHost24.setCurrentFocusIndex.
     */
    public void setCurrentFocusIndex(int index)
    {
        tabHost.setCurrentFocusIndex(index);
    }

    public void showTab(int index)
    {
        tabHost.showTab(index);
    }

    /**
     * Same callbacks as CustomizeTabHost24.TabSelectListener: beforeChange(oldIndex, newIndex)
     * and afterChange(currentIndex).
     */
    public static interface TabSelectListener extends CustomizeTabHost24.TabSelectListener
    {
    }
}
