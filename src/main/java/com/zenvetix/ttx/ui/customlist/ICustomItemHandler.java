package com.zenvetix.ttx.ui.customlist;

import android.view.View;

import java.util.Vector;

public interface ICustomItemHandler {

    /**
     * Called once for each newly inflated row, with its position and the full backing list.
     */
    public <T> void initCustomItem(View view, int position, Vector<T> itemList);
}
