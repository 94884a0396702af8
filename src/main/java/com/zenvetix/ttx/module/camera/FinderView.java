/*
 * Draws a mask over the camera preview: the padded inner area stays see-through and the rest is
 * filled with the barcode background color. Both bitmaps are built once, at first draw, using the
 * view's size at that moment. Building the frame bitmap also reports its rectangle to the
 * listener.
 */
package com.zenvetix.ttx.module.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.TTXLogger;

/** 取景框 **/
public class FinderView extends View {

	private IFinderViewListener viewListener;
	private Bitmap transparentBitmap;
	private Bitmap backgroundBitmap;

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 绑定监听者
	public void setFinderViewListener(IFinderViewListener listener) {
		// Must be set before the first draw, because building the frame calls the listener without
		// a null check.
		viewListener = listener;
	}

	// 创建取景框
	protected Bitmap makeTransparentBitmap(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 取景的方框
		int l = getPaddingLeft();
		int t = getPaddingTop();
		int r = w - getPaddingRight();
		int b = h - getPaddingBottom();

		Rect framePreview = new Rect(l, t, r, b);
		// The default paint is opaque, so only the frame area gets alpha, which the SRC_OUT pass
		// later punches out.
		c.drawRect(framePreview, p);
		TTXLogger.log("==camera==  finderView size: " + (b - t) + "x" + (r - l));

		// 通知监听者取景框的矩形
		viewListener.finderViewReady(framePreview);
		return bm;
	}

	// 创建背景遮罩
	protected Bitmap makeBackgroundBitmap(int w, int h) {
		Resources res = getResources();

		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(res.getColor(R.color.barcode_bg));

		c.drawRect(0.0F, 0.0F, w, h, p);
		return bm;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (this.transparentBitmap == null) {
			this.transparentBitmap = makeTransparentBitmap(w, h);
		}
		if (this.backgroundBitmap == null) {
			this.backgroundBitmap = makeBackgroundBitmap(w, h);
		}

		Paint p = new Paint();
		Paint.Style old = p.getStyle();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		canvas.drawBitmap(this.transparentBitmap, 0.0F, 0.0F, p);
		// SRC_OUT keeps the mask only where the frame bitmap left the canvas transparent, and
		// clears the frame area itself.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, p);
		p.setStyle(old);
		p.setXfermode(null);
	}
}
