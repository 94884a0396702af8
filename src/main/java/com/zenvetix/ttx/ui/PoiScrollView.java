/*
 * On every draw, reports to a listener whether an observed view is visible on screen. When it is
 * visible, the listener hides the shadow tab. When it is not, the listener shows the tab and
 * receives the current scroll offset. The observed view is fetched from the listener once and
 * cached.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PoiScrollView extends ScrollView {

	public PoiScrollView(Context context) {
		super(context);
	}

	public PoiScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PoiScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private IPoiScrollListener listener;

	private View view;

	private Rect rect;

	@Override
	public void onDraw(Canvas canvas) {
		if (listener != null) {
			listener.initTabFrameMinHeight();
			if (view == null) {
				view = listener.getObservedView();
				rect = new Rect();
				rect.left = view.getLeft();
				rect.top = view.getTop();
				rect.right = view.getRight();
				rect.bottom = view.getBottom();
			}

			// getGlobalVisibleRect overwrites the rect and returns false when no part of the view
			// is on screen, so the initial rect values only serve as storage.
			boolean isShown = view.getGlobalVisibleRect(rect);
			if (isShown) {
				listener.hideShadowTab();
			} else {
				listener.showShadowTab();
				// 记录悬浮tab置顶时的ScrollView位移量。
				listener.setTopScrollY(getScrollY());
			}
		}
		super.onDraw(canvas);
	}

	public void setPoiScrollListener(IPoiScrollListener listener) {
		this.listener = listener;
	}

	public interface IPoiScrollListener {
		void initTabFrameMinHeight();

		void hideShadowTab();

		void showShadowTab();

		void setTopScrollY(int scrollY);

		View getObservedView();
	}
}
