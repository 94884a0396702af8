/*
 * A ScrollView that places added views into two columns, always appending to the shorter one, and
 * holds new views back while the user scrolls. Any scroll change marks scrolling and starts a
 * background thread that checks every 500 ms. Once the offset stops changing, the thread posts
 * flush to the UI thread, which places every queued item. reset must run before items are added,
 * because it looks up the two column containers by id. Listener callbacks report reaching the
 * bottom, the first downward scroll past 1000 pixels, and each finished flush.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvetix.ttx.R;

import java.util.ArrayList;

public class WaterfallScrollView extends ScrollView {

    /**
     * The two column containers, looked up in reset.
     */
    LinearLayout[] waterfall = new LinearLayout[2];
    /**
     * Running totals of the heights passed to addItem for each column, not measured heights.
     * Item.add compares them to pick a column.
     */
    int[] waterfallHeight = new int[2];
    /**
     * Set on the UI thread by onScrollStart and cleared by CheckScrollThread. While it is true,
     * addItem only queues.
     */
    boolean isScrolling;
    private int lastScrollY;
    OnScrollListener listener;
    boolean isFirstScroll = true;

    /**
     * queue holds items waiting for the next flush, and items holds those already placed.
     */
    ArrayList<Item> queue = new ArrayList<Item>();
    ArrayList<Item> items = new ArrayList<Item>();

    public WaterfallScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterfallScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        lastScrollY = t;
        onScrollStart();

        int height = getHeight();
        // Being within 20 pixels of the end of the scroll range counts as the bottom. onBottom
        // fires on every scroll change while there, and the first-scroll check is skipped in that
        // case.
        if (listener != null && t + height + 20 >= computeVerticalScrollRange()) {
            listener.onBottom();
        } else if (t > oldt) {
            // reset does not restore isFirstScroll, so onFirstScroll fires at most once for the
            // life of the view.
            if (isFirstScroll && t > 1000) {
                isFirstScroll = false;
                if (listener != null) {
                    listener.onFirstScroll();
                }
            }
        }
    }

    public void reset() {
        waterfall[0] = (LinearLayout) findViewById(R.id.waterfall_container_1);
        waterfall[0].removeAllViews();
        waterfall[1] = (LinearLayout) findViewById(R.id.waterfall_container_2);
        waterfall[1].removeAllViews();

        waterfallHeight[0] = 0;
        waterfallHeight[1] = 0;
        isScrolling = false;
        lastScrollY = 0;
        queue.clear();
        items.clear();
    }

    /**
     * Synchronized with flush, which runs later on the UI thread. Without scrolling, the item is
     * placed immediately. Otherwise it waits for the flush posted when scrolling stops.
     */
    public synchronized void addItem(View view, int height) {
        Item item = new Item(view, height);
        queue.add(item);
        if (!isScrolling) {
            flush();
        }
    }

    private void onScrollStart() {
        if (!isScrolling) {
            isScrolling = true;
            // The thread starts from the current offset, so scrolling is considered finished only
            // after a whole 500 ms pass with no change.
            new CheckScrollThread(lastScrollY).start();
        }
    }

    private synchronized void flush() {
        for (Item item : queue) {
            item.add();
            items.add(item);
        }
        queue.clear();
        if (listener != null) {
            listener.onFlushFinished();
        }

    }

    class Item {

        int index;
        int yStart;
        View view;
        int height;

        Item(View view, int height) {
            this.view = view;
            this.height = height;
        }

        void add() {
            index = 0;
            // Ties go to column 0. Totals of 300 and 300 choose column 0, while 400 and 300 choose
            // column 1.
            if (waterfallHeight[0] > waterfallHeight[1]) {
                index = 1;
            }
            yStart = waterfallHeight[index];
            waterfall[index].addView(view);
            waterfallHeight[index] += height;
        }

        @Override
        public String toString() {
            return "[index:" + index + ",yStart:" + yStart + "]";
        }
    }

    class CheckScrollThread extends Thread {

        int oldY;

        public CheckScrollThread(int oldy) {
            this.oldY = oldy;
        }

        public void run() {
            // Each pass sleeps 500 ms and then compares offsets. Movement updates oldY and keeps
            // polling. No movement clears isScrolling, which also ends the loop.
            while (isScrolling) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (lastScrollY == oldY) {
                    isScrolling = false;
                    Runnable run = new Runnable() {

                        @Override
                        public void run() {
                            flush();
                        }
                    };
                    // post runs flush on the UI thread, where views may be added to the columns.
                    post(run);
                } else {
                    oldY = lastScrollY;
                }
            }
        }
    }

    public interface OnScrollListener {

        public void onBottom();

        public void onFirstScroll();

        public void onFlushFinished();
    }
}
