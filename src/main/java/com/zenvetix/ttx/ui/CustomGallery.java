/*
 * Gallery that turns a fast horizontal swipe into a single one-item step instead of the Gallery's
 * own fling scrolling. onDown records the selected position when a touch starts, and onFling acts
 * only if the selection has not moved since then and the finger stayed within 250 px vertically.
 * It then replays a DPAD_RIGHT or DPAD_LEFT key press through onKeyDown. refresh() is forwarded to
 * an optional RefreshListener and does nothing when none is set.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

// support fling; refresh() forwards to the registered refresh listener
public class CustomGallery extends Gallery {
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private RefreshListener refreshListener;
	private int customSelectedIndex = 0;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Refuse the gesture if the selection already changed during this touch, or if the
			// finger drifted too far vertically for a horizontal swipe.
			if (customSelectedIndex != getSelectedItemPosition()
					|| Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// horizontal swipe moves one item right or left
			if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// A finger moving left, e.g. from x=300 to x=250, gives 50 > 20, so the gallery
				// steps right to the next item.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(
							KeyEvent.ACTION_DOWN, 0));

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(
							KeyEvent.ACTION_DOWN, 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.onFling is never called, so even a swipe too short or slow to step never starts
		// the Gallery's own momentum scroll.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Snapshot that onFling compares with the current selection to tell whether this touch
		// already moved the gallery.
		customSelectedIndex = getSelectedItemPosition();
		return super.onDown(e);
	}

	/**
	 * Set the refresh listener
	 * 
	 * @param refreshListener
	 *            the refresh listener
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface RefreshListener {

		void refresh();
	}

	public void refresh() {
		if (refreshListener != null) {
			refreshListener.refresh();
		}
	}
}
