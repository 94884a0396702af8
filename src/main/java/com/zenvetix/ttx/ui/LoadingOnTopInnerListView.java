/*
 * Lays out its rows only while a header is set and collapsed to height 0, so rows stay in place
 * while the header expands during a load.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LoadingOnTopInnerListView extends ListView {

	LoadingOnTopHeader loadingOnTopHeader;

	public LoadingOnTopInnerListView(Context context) {
		super(context);
	}

	public LoadingOnTopInnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingOnTopInnerListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void layoutChildren() {
		if (loadingOnTopHeader != null && loadingOnTopHeader.realHeight == 0) {
			super.layoutChildren();
		}
	}

}
