/*
 * Pull-to-refresh header whose height is driven from outside through setRealHeight, which is
 * applied as an exact measure spec. The threshold is the inner container's current height. The
 * arrow flips when the pulled height crosses it and flips back below it. Each height change is
 * forwarded to an optional listener, and the label switches to a last-updated time once one is
 * set.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.TextUtil;

public class PullRefreshHeader extends LinearLayout {

	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private LayoutInflater inflater;
	private TextView refreshViewText;
	private ImageView refreshViewImage;
	private String lastUpdated;
	int thresholdHeight;
	int realHeight;
	private View refreshViewContainer;
	private String timeStr;

	private IHeaderHeightChangeListener headerHeightChangeListener;

	public PullRefreshHeader(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Both rotations pivot on the arrow's centre and keep their end angle (fill after), so the
		// arrow stays flipped between calls.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(100);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(100);
		reverseFlipAnimation.setFillAfter(true);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout refreshView = (LinearLayout) inflater.inflate(
				R.layout.pull_refresh_header, this, false);

		refreshViewText = (TextView) refreshView
				.findViewById(R.id.pull_refresh_text);
		refreshViewImage = (ImageView) refreshView
				.findViewById(R.id.pull_refresh_image);
		refreshViewContainer = refreshView
				.findViewById(R.id.pull_refresh_header);
		addView(refreshView);
		lastUpdated = context.getResources().getString(
				R.string.pull_refresh_last_updated);
	}

	boolean isArrowReversed = false;

	/**
	 * Does not request layout itself; the caller must do so for the new height to take effect.
	 * isArrowReversed makes each animation start only on a crossing, not on every call.
	 */
	void setRealHeight(int height) {
		thresholdHeight = refreshViewContainer.getHeight();
		if (timeStr == null) {
			refreshViewText.setText(R.string.pull_refresh_label);
		}

		// Example with a threshold of 60: going from 40 to 70 flips, 70 to 65 does nothing, 65 to
		// 50 flips back, and a height equal to 60 changes nothing.
		if (height > thresholdHeight && !isArrowReversed) {
			isArrowReversed = true;
			refreshViewImage.clearAnimation();
			refreshViewImage.startAnimation(flipAnimation);
		} else if (height < thresholdHeight && isArrowReversed) {
			isArrowReversed = false;
			refreshViewImage.clearAnimation();
			refreshViewImage.startAnimation(reverseFlipAnimation);
		} else if (height == 0) {
			refreshViewImage.clearAnimation();
		}
		realHeight = height;
		if (headerHeightChangeListener != null) {
			headerHeightChangeListener.onHeightChange(height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = View.MeasureSpec.makeMeasureSpec(realHeight,
				View.MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, height);
	}

	/**
	 * The label becomes the last-updated prefix plus TextUtil's description of the time; once
	 * timeStr is set, setRealHeight stops resetting it to the pull label.
	 */
	public void setLastUpdated(long time) {
		timeStr = TextUtil.getTimeDesc(time);
		refreshViewText.setText(lastUpdated + timeStr);
	}

	public void setLastUpdated() {
		setLastUpdated(System.currentTimeMillis());
	}

	public void setHeaderHeightChangeListener(
			IHeaderHeightChangeListener headerHeightChangeListener) {
		this.headerHeightChangeListener = headerHeightChangeListener;
	}

	public interface IHeaderHeightChangeListener {
		void onHeightChange(int newHeight);
	}
}
