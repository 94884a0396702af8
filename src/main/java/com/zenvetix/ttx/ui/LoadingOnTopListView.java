/*
 * Vertical layout with a LoadingOnTopHeader above an inner list. When scrolling stops with the
 * first row flush at the top and the callback's shouldStartLoading returns true, the state turns
 * to loading. A thread then grows the header in 16 UI-thread posts and calls startLoading. Touches
 * are swallowed until the caller reports completion through onLoadingFinished.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;

public class LoadingOnTopListView extends LinearLayout {
	private LoadingOnTopInnerListView listView;

	private LoadingOnTopHeader topView;

	private ILoadingOnTopCallback loadingOnTopCallback;

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;

	private int state = STATE_IDLE;

	private AbsListView.OnScrollListener onScrollListener;

	public LoadingOnTopListView(Context context) {
		super(context);
		init();
	}

	public LoadingOnTopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListView getInnerListView() {
		return listView;
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		topView = new LoadingOnTopHeader(getContext());
		listView = (LoadingOnTopInnerListView) LayoutInflater.from(getContext())
				.inflate(R.layout.common_loading_on_top_list_view_body, null);
		listView.loadingOnTopHeader = topView;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Scroll callbacks are forwarded to the caller's listener before the top check
					// runs.
					if (listView.getFirstVisiblePosition() == 0) {
						// 找出第0个child
						View firstChild = listView.getChildAt(0);
						// 如果第0个child在最顶部，并且loadingOnTopCallback告诉可以加载，则开始加载。
						if (firstChild != null && firstChild.getTop() == 0
								&& loadingOnTopCallback.shouldStartLoading()) {
							// Set before the thread starts, so dispatchTouchEvent blocks input
							// during the whole expansion.
							state = STATE_LOADING;
							scrollUpThread = new ScrollUpThread();
							scrollUpThread.start();
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
		addView(topView);
		addView(listView);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setLoadingOnTopCallback(
			ILoadingOnTopCallback loadingOnTopCallback) {
		this.loadingOnTopCallback = loadingOnTopCallback;
	}

	/**
	 * Collapses the header and re-sets the adapter so the inner list lays out again. The old first
	 * row is now at index addedCount, and placing it at the removed header's height keeps it in
	 * the same screen position.
	 */
	public void onLoadingFinished(int addedCount) {
		state = STATE_IDLE;
		int topViewHeight = topView.getHeight();
		topView.setRealHeight(0);
		topView.requestLayout();
		listView.setAdapter(listView.getAdapter());
		listView.setSelectionFromTop(addedCount, topViewHeight);
	}

	ScrollUpThread scrollUpThread;

	private class ScrollUpThread extends Thread {

		@Override
		public void run() {
			final int thresholdHeight = topView.thresholdHeight;
			int interval = 0;
			for (int i = 1; i <= 16; i++) {
				interval++;
				// Integer division steps the height linearly; with a threshold of 80, step 4 gives
				// 80*4/16 = 20 and step 16 gives 80.
				final int newHeight = thresholdHeight * i / 16;
				Runnable run = new Runnable() {
					public void run() {
						topView.setRealHeight(newHeight);
						topView.requestLayout();
					}
				};
				topView.post(run);

				// The sleep grows by 1 ms each step, 1 up to 16, about 136 ms in total.
				long l = interval;
				try {
					Thread.sleep(l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Called on this background thread, after the last height change has been posted but
			// possibly before it has run.
			loadingOnTopCallback.startLoading();
		}
	}

	public interface ILoadingOnTopCallback {
		boolean shouldStartLoading();

		void startLoading();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (state == STATE_LOADING) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
