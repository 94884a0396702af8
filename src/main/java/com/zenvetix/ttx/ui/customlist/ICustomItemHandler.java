package com.zenvetix.ttx.ui.customlist;

import android.view.View;

import java.util.Vector;

public interface ICustomItemHandler {

    /**
     * Called for every row view the adapter hands out, whether newly inflated or recycled, with
     * its position and the full backing list.
     */
    public <T> void initCustomItem(View view, int position, Vector<T> itemList);
}
