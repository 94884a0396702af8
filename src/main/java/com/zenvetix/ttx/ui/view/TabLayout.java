/*
 * Most of the work happens in onDraw, which runs on every redraw. The first draw measures the free
 * width and fixes one spacer width. Each draw inserts at most one spacer, until one sits before
 * every original child. The draw then places the arrow at the x from offsetX and recolours the
 * titles. tabItemIndex is a child index that counts the spacers, and click listeners are only set
 * on LinearLayout children present at attach time.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;

/**
 * arrow tab layout.
 * An up arrow is drawn below the focused item, and the text of the focused
 * item is shown in the focus color.<p>
 * Every child that is an instance of LinearLayout acts as a clickable tab item;
 * a click moves the focus to it and notifies the listener with the ids of the
 * old and new items.
 */
public class TabLayout extends LinearLayout implements android.view.View.OnClickListener {

    /**
     * Arrow size in dp, scaled by screen density in init; UPARROW_Y is used as raw pixels.
     */
    private int UPARROWSIZE = 22;
    private int UPARROW_Y = 38;
    Bitmap bmp = null;
    float scaleFactor;
    int itemInterval = 0;// 初始化view之间的间隔
    /**
     * Next child index where a spacer goes; it steps by 2 to skip past each spacer and the tab
     * after it. For tabs A, B, C the draws give S A B C, then S A S B C, then S A S B S C. Then 6
     * is not below 6 and insertion stops.
     */
    int viewIndex = 0;
    /**
     * Child index including spacers; the default 1 points at the first tab once a spacer sits at
     * index 0.
     */
    int tabItemIndex = 1;
    int textUnfocusColor = 0;
    int textFocusColor = 0;
    private TabChangeLisener tabChangeListener;
    boolean isGetItemInterval = false;

    public TabLayout(Context context) {
        super(context);
        init();
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setTabChangeListener(TabChangeLisener listener) {
        tabChangeListener = listener;
    }

    public void setTabItemUnfocusColor(int color) {
        textUnfocusColor = color;
    }

    public void setTabItemFocusColor(int color) {
        textFocusColor = color;
    }

    private void setTabItemIndexInner(View v) {
        // The old index is read before it is overwritten so the listener gets both child ids.
        // Clicking the focused tab still notifies, with the same id twice.
        int preF = tabItemIndex;
        int newF = indexOfChild(v);
        tabItemIndex = newF;
        invalidate();

        if (tabChangeListener != null)
            tabChangeListener.onTabChanged(getChildAt(preF).getId(), getChildAt(newF).getId());
    }

    private void init() {
        scaleFactor = getContext().getResources().getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
        // The size is rounded down after scaling. For example, 1.5 gives 1.5 × 22 = 33 px.
        bmp = Bitmap.createScaledBitmap(bitmap, (int) (scaleFactor * UPARROWSIZE), (int) (scaleFactor * UPARROWSIZE), false);
        textUnfocusColor = getResources().getColor(R.color.font_4);
        textFocusColor = getResources().getColor(R.color.font_1);
        // A LinearLayout without a background skips onDraw, which draws the arrow and the colours.
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View sV = getChildAt(i);
            // Spacers added later are plain Views, so they never get this listener.
            if (sV instanceof LinearLayout) {
                sV.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Done on the first draw, when the children have been laid out and have widths.
        if (!isGetItemInterval) {
            itemInterval = getItemInterval();
            isGetItemInterval = true;
        }
        // 动态添加view
        if (viewIndex < getChildCount()) {
            View gap = new View(getContext());
            gap.setLayoutParams(new LayoutParams(itemInterval, 1));
            this.addView(gap, viewIndex);
            viewIndex += 2;
        }

        // The arrow is centred horizontally on the x from offsetX, with its top at the fixed
        // UPARROW_Y.
        canvas.drawBitmap(bmp, offsetX(tabItemIndex) - (bmp.getWidth() / 2), UPARROW_Y, new Paint());

        // change color according to new focused item index.
        setTitleColor(tabItemIndex);
    }

    /**
     * 获取每个tab之间的间隔宽度
     */
    private int getItemInterval() {
        // Splits the free width into count plus 1 equal gaps. For example, a width of 480 with
        // three 100-wide children gives (480 - 300) / 4 = 45.
        int cCount = getChildCount();
        int tempWidth = 0;
        if (cCount > 0) {
            for (int i = 0; i < cCount; i++) {
                if (getChildAt(i) != null) {
                    tempWidth += getChildAt(i).getWidth();
                }
            }
            tempWidth = getWidth() - tempWidth;
            tempWidth = tempWidth / (cCount + 1);
        }
        return tempWidth;
    }

    /**
     * Adds the widths of all children before tabIndex. Within that tab it adds the widths of the
     * children before its first TextView, plus half that TextView's width. For example, a 45
     * spacer and a tab with a 20 icon and a 60 label give offsetX(1) = 45 + 20 + 30 = 95.
     */
    private int offsetX(int tabIndex) {
        int ret = 0;
        if (getChildCount() > 0) {
            for (int i = 0; i < tabIndex + 1; i++) {
                if (getChildAt(i) instanceof LinearLayout) {
                    LinearLayout tab = ((LinearLayout) getChildAt(i));
                    if (i == tabIndex) {
                        for (int j = 0; j < tab.getChildCount(); j++) {
                            if (tab.getChildAt(j) instanceof TextView) {
                                ret += tab.getChildAt(j).getWidth() / 2;
                                break;
                            }
                            ret += tab.getChildAt(j).getWidth();
                        }
                    } else {
                        ret += tab.getWidth();
                    }
                } else {
                    ret += getChildAt(i).getWidth();
                }
            }
        }
        return ret;
    }

    // 设置选中标题与其他标题的颜色
    private void setTitleColor(int tabItemIndex) {
        // Every TextView inside each LinearLayout child is recoloured; other children are skipped.
        if (getChildCount() > 0) {
            int cCount = getChildCount();
            for (int i = 0; i < cCount; i++) {
                if (getChildAt(i) instanceof LinearLayout) {
                    LinearLayout tab = ((LinearLayout) getChildAt(i));

                    if (i == tabItemIndex) {
                        for (int j = 0; j < tab.getChildCount(); j++) {
                            if (tab.getChildAt(j) instanceof TextView) {
                                TextView text = ((TextView) tab.getChildAt(j));
                                text.setTextColor(textFocusColor);
                            }
                        }
                    } else {
                        for (int j = 0; j < tab.getChildCount(); j++) {
                            if (tab.getChildAt(j) instanceof TextView) {
                                TextView text = ((TextView) tab.getChildAt(j));
                                text.setTextColor(textUnfocusColor);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        setTabItemIndexInner(v);
    }

    /**
     * Receives the ids of the previously focused child and the clicked child.
     */
    public interface TabChangeLisener {
        void onTabChanged(int oldId, int newId);
    }
}
