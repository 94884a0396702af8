/*
 * Collapsible header container whose height is dictated by realHeight rather than by its content.
 * It starts at 0, so it is hidden. After each measure, thresholdHeight holds the measured height
 * of the inner container, which LoadingOnTopListView animates towards.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.ttx.R;

public class LoadingOnTopHeader extends LinearLayout {
	int thresholdHeight;
	int realHeight;
	private View refreshViewContainer;

	public LoadingOnTopHeader(Context context) {
		super(context);
		init(context);
	}

	public LoadingOnTopHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.common_loading_on_top_list_view_header, null);
		refreshViewContainer = headerView
				.findViewById(R.id.loading_on_top_real_header);
		addView(headerView);
	}

	void setRealHeight(int height) {
		realHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = View.MeasureSpec.makeMeasureSpec(realHeight,
				View.MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, height);
		// This value is read on the animation thread as the target height, so it is valid only
		// after at least one measure pass.
		thresholdHeight = refreshViewContainer.getMeasuredHeight();
	}
}
