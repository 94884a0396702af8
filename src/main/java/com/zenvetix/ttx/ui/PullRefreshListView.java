/*
 * Adds pull-down-to-refresh to a ListView. While the list sits at its top, dispatchTouchEvent
 * turns a downward drag into height for the header view. On release, ScrollUpThread shrinks the
 * header back to zero, and refresh() runs if the height reached the header's threshold. refresh()
 * sets the loading state, records the time and calls the listener. The caller then ends loading
 * with onLoadingFinished, onLoadingHistoryFinished or onLoadingError. Each of these posts back to
 * the UI thread to refresh the adapter and return to idle. onLoadingFinished expects a header view
 * to be set.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;

public class PullRefreshListView extends ListView {
	public static interface OnRefreshListener {
		public void onRefresh();
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;

	PullRefreshHeader headerView;
	TextView infoView;
	AlphaAnimation hideInfoAnimation;
	int state;
	private OnRefreshListener onRefreshListener;

	/**
	 * Time of the last accepted refresh, used both for the 2000 ms gap between refreshes and for
	 * the 30000 ms loading timeout.
	 */
	long lastRefreshTime;
	
	/**
	 * to user to stop the list view from updating.
	 */
	private boolean isDisabled = false;

	int currentTouchDownY;
	/**
	 * Touch Y where the pull started; Integer.MIN_VALUE means no pull is anchored yet.
	 */
	int lastTouchY = Integer.MIN_VALUE;
	boolean isEverShownHeader = false;
	/**
	 * Set after the first pull event has been shifted past the touch slop, so the shift happens
	 * only once per gesture.
	 */
	boolean isEverHacked = false;

	int touchSlop;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public PullRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * to user to stop the list view from updating.
	 * 
	 * @param isDisabled
	 */
	public void setDisabled(boolean isDisabled){
		this.isDisabled = isDisabled;
	}
	
	/**
	 * check if the listview is not allowed to update.
	 * 
	 * @return
	 */
	public boolean isDisabled() {
		return this.isDisabled;
	}

	public void setHeaderView(PullRefreshHeader headerView) {
		this.headerView = headerView;
	}

	public void setInfoView(TextView infoView) {
		this.infoView = infoView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	private void init() {
		state = STATE_IDLE;
		// Fades the info text from opaque to transparent over 1500 ms; fill-after keeps it hidden
		// until refresh() clears the animation.
		hideInfoAnimation = new AlphaAnimation(1, 0);
		hideInfoAnimation.setFillAfter(true);
		hideInfoAnimation.setInterpolator(new AccelerateInterpolator(30));
		hideInfoAnimation.setDuration(1500);

		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean doConsume = false;

		/*
		 * because this list view can be disable after set up, we need to check it here before performing any update operation
		 * to the view.
		 */
		if(isDisabled){
			doConsume =  super.dispatchTouchEvent(ev);
		}else{

			// While the header is collapsing, every event is consumed and never reaches the list.
			if (scrollUpThread != null && scrollUpThread.isAlive()) {
				doConsume = true;
			}else if(state==STATE_LOADING){
				 // A loading state older than 30000 ms is dropped on the next finger release, so
				 // pulling works again even if no finish call arrived.
				 if(System.currentTimeMillis()-lastRefreshTime>30000 && ev.getAction()==MotionEvent.ACTION_UP){
					 
					state = STATE_IDLE;
				 }
				 
				 doConsume =  super.dispatchTouchEvent(ev);
			} else {
				
	
				int currentTouch = (int) ev.getY();
				
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isEverHacked =false; 
					
					if (headerView != null) {
						// A pull is anchored only when the first row is visible and its top is at
						// the list's top edge; otherwise the sentinel is stored.
						if (getFirstVisiblePosition() == 0
								&& getScrollY() <= headerView.getBottom()
								&& (getChildCount() == 0 || getChildAt(0).getTop() == 0)) {
							lastTouchY = currentTouch;
						} else {
							lastTouchY = Integer.MIN_VALUE;
						}
					}
					
					currentTouchDownY = currentTouch;
					isEverShownHeader=false;
					break;

				case MotionEvent.ACTION_MOVE:
					if (headerView != null && getFirstVisiblePosition() == 0
							&& getScrollY() <= headerView.getBottom()
							&& (getChildCount() == 0 || getChildAt(0).getTop() == 0)) {

						if (lastTouchY == Integer.MIN_VALUE) {
							lastTouchY = currentTouch;
						}

						// Header height is half the drag distance plus the header's current
						// bottom; e.g. anchor 100, touch 300, bottom 0 gives 100.
						int headerHeight = (currentTouch - lastTouchY + headerView.getBottom()) / 2;
						int verticalDisrance =  currentTouch - currentTouchDownY;
						
						
						// on the first pull, move the event past the touch slop so the list reacts at once
						if(!isEverHacked && verticalDisrance> touchSlop/2){
							
							// Moving the event down by touchSlop puts the gesture past the slop,
							// so the list treats it as a scroll at once.
							ev.setLocation(0, touchSlop + currentTouch);
							isEverHacked=true;
							setHeaderHeight(headerHeight);
							return super.dispatchTouchEvent(ev);
						}
						
							/*
							 * allow to show an empty list header if the user
							 * decides to drag with a small movement and then
							 * pull down the listview
							 */
							if ((currentTouch - currentTouchDownY) < touchSlop + 10 && !isEverShownHeader) {
								return super.dispatchTouchEvent(ev);
							} else {
								setHeaderHeight(headerHeight);
								doConsume = true;										
							}
						
						
					} else if (isEverShownHeader) {
						doConsume = true;
					}

					break;

				case MotionEvent.ACTION_UP:
					if (headerView != null) {
						// Any visible header height starts the collapse and consumes the release;
						// a refresh also runs when the height meets thresholdHeight.
						int headerHeight = headerView.realHeight;
						if (headerHeight > 0) {
							scrollUpThread = new ScrollUpThread();
							scrollUpThread.start();

							if (headerHeight >= headerView.thresholdHeight) {
								refresh();
							}

							doConsume = true;
						}
					}
					break;
				}

				if (!doConsume) {
					doConsume = super.dispatchTouchEvent(ev);
				}
			}
	}
		
		return doConsume;
	}

	private void setHeaderHeight(int headerHeight) {
		// Negative heights and unchanged heights are ignored, which avoids a layout pass that
		// changes nothing.
		if (headerHeight >= 0 && headerHeight != headerView.realHeight) {
			isEverShownHeader = true;
			headerView.setRealHeight(headerHeight);
			headerView.requestLayout();
		}
	}

	public void onLoadingFinished(final String info) {
		post(new Runnable() {
			public void run() {
				ListAdapter adapter = getAdapter();
				// When header or footer views exist, the list wraps its adapter, so it is
				// unwrapped to reach the BaseAdapter to notify.
				if(adapter instanceof HeaderViewListAdapter){
					HeaderViewListAdapter wraped = ((HeaderViewListAdapter)adapter);
					adapter = wraped.getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}

				invalidateViews();
				headerView.setLastUpdated();
				if(infoView!=null){
					if (info != null) {
						infoView.setText(info);
					}
					infoView.startAnimation(hideInfoAnimation);
				}
				state = STATE_IDLE;
			}
		});

	}
	public void onLoadingHistoryFinished() {
		post(new Runnable() {
			public void run() {
				ListAdapter adapter = getAdapter();
				if(adapter instanceof HeaderViewListAdapter){
					HeaderViewListAdapter wraped = ((HeaderViewListAdapter)adapter);
					adapter = wraped.getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}

				invalidateViews();
				state = STATE_IDLE;
			}
		});

	}

	public void onLoadingError() {
		onLoadingFinished(null);
	}

	public boolean isReadyToRefresh() {
		// Refreshes closer than 2000 ms to the last one are refused; refresh() checks this again,
		// so manualRefresh cannot bypass it.
		return System.currentTimeMillis() - lastRefreshTime > 2000;
	}

	public void manualRefresh() {
		if (isReadyToRefresh()) {
			setSelection(0);
			refresh();
		}
	}

	private void refresh() {
		if (isReadyToRefresh()) {
			state = STATE_LOADING;
			lastRefreshTime = System.currentTimeMillis();

			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}

			if(infoView!=null){
				infoView.clearAnimation();
				infoView.setText(R.string.pull_refresh_info_loading);
				infoView.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		// Children are laid out only while a header is set and fully collapsed, so rows keep their
		// places as the header grows or shrinks.
		if(headerView!=null && headerView.realHeight==0){
			super.layoutChildren();
		}
	}

	ScrollUpThread scrollUpThread;

	/**
	 * Runs off the UI thread and posts each height step to the header, so the shrink does not
	 * block drawing.
	 */
	private class ScrollUpThread extends Thread {

		@Override
		public void run() {
			final int startHeight = headerView.realHeight;
			int interval = 0;

			for (int i = 15; i >= 0; --i) {
				interval++;
				// Sixteen steps from 15/16 down to 0/16 of the start height; e.g. 160 gives 150,
				// 140 … 0. Sleeps grow from 1 to 16 ms, for 136 ms in total.
				final int newHeight = startHeight * i / 16;

				Runnable runnable = new Runnable() {
					public void run() {
						headerView.setRealHeight(newHeight);
						headerView.requestLayout();
					}
				};
				headerView.post(runnable);
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
