/*
 * The owner sets an IViewObserver. On each scroll change the view asks the observer for a view,
 * tests that view's global visible rectangle, and calls handleNotification if any part of it is on
 * screen. The check runs only on scroll, so a view that is already visible before any scroll gets
 * no call until the user scrolls.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its observer when the observed view comes on screen. The check runs on
 * every scroll, so handleNotification is called again on each scroll while any part of the view
 * is visible.
 */
public class ObserverScrollView extends ScrollView {

    private IViewObserver observer;

    /**
     * Reused on every scroll so that the check allocates nothing; only the boolean result of
     * getGlobalVisibleRect is used.
     */
    private final Rect visibleRect = new Rect();

    public ObserverScrollView(Context context) {
        super(context);
    }

    public ObserverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setObserver(IViewObserver observer) {
        this.observer = observer;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (observer != null) {
            // getObserver is asked on every scroll, so the observer may change the watched view.
            View view = observer.getObserver();
            // getGlobalVisibleRect returns false when no part of the view is visible, for example
            // when it is scrolled out of the viewport or not shown.
            if (view != null && view.getGlobalVisibleRect(visibleRect)) {
                observer.handleNotification();
            }
        }
    }

    public interface IViewObserver {
        /**
         * The view to watch, a descendant of this scroll view.
         */
        View getObserver();

        /**
         * Called after a scroll that leaves some part of the watched view on screen.
         */
        void handleNotification();
    }
}
