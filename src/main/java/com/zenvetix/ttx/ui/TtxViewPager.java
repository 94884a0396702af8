/*
 * Makes a ViewPager loop over a list of page generators. The adapter reports 1000 virtual pages
 * (or one page when the list has a single entry) and starts in the middle. Every virtual position
 * is mapped back onto the list with a modulo. An internal page-change listener converts positions
 * to list indices before forwarding them to the caller's listener. It also moves the pager back
 * near the middle when scrolling stops close to either end. setViews is the only way to supply
 * content, since setAdapter throws.
 */
package com.zenvetix.ttx.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TtxViewPager extends ViewPager {

    /**
     * Virtual page count the adapter reports whenever there is more than one view.
     */
    private static final int PAGE_COUNT = 1000;
    /**
     * Position 500. calculateCurrentPageRealIndex measures distance from here, so this position
     * shows list index 0.
     */
    private static final int START_INDEX = PAGE_COUNT / 2;
    private LayoutInflater layoutInflater;
    private ArrayList<IViewGenerater> views = new ArrayList<IViewGenerater>();
    private OnPageChangeListener pageChangeListener;

    public TtxViewPager(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        initPageChangeListenr();
    }

    public TtxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        initPageChangeListenr();
    }

    public int getViewPageCount() {
        return views.size();
    }

    /**
     * Replaces the generator list and rebuilds the adapter, which also returns the pager to
     * START_INDEX (the first view). The list must be non-empty, because every position lookup
     * takes a modulo by its size.
     */
    public void setViews(ArrayList<IViewGenerater> list) {
        this.views = list;
        resetPageAdapter();
    }

    private void resetPageAdapter() {
        PagerAdapter viewPageAdapter1 = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // With a single view there is nothing to loop over, so exactly one page is
                // reported.
                return views.size() == 1 ? 1 : PAGE_COUNT;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int index = calculateCurrentPageRealIndex(position);
                // A new view is generated for every instantiated position. With two views, the
                // off-screen pages 499 and 501 both map to index 1 and are generated separately.
                View view = views.get(index).generateNewView(layoutInflater);
                container.addView(view);
                return view;
            }
        };
        // Calls super because this class's own setAdapter throws.
        super.setAdapter(viewPageAdapter1);
        super.setCurrentItem(START_INDEX);
    }

    private void initPageChangeListenr() {
        // Registers on super, because the overridden setOnPageChangeListener only stores the
        // caller's listener for forwarding.
        super.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (null != pageChangeListener) {
                    pageChangeListener.onPageSelected(calculateCurrentPageRealIndex(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (null != pageChangeListener) {
                    pageChangeListener.onPageScrolled(calculateCurrentPageRealIndex(position), positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    int position = getCurrentItem();
                    int count = views.size();
                    // When idle within count pages of either end, moves to the same list index
                    // next to START_INDEX. Example with 3 views: idle at 998 (998 >= 997) gives
                    // (498 % 3 + 3) % 3 = 0, so the pager moves to 500.
                    if (position < count || position >= PAGE_COUNT - count) {
                        TtxViewPager.super.setCurrentItem(START_INDEX + calculateCurrentPageRealIndex(position));
                    }
                }
                if (null != pageChangeListener) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Signed distance from START_INDEX, wrapped into the view count. With 3 views, position 502
     * gives 2, and position 498 gives 1.
     */
    private int calculateCurrentPageRealIndex(int position) {
        // The added size before the last modulo turns Java's negative remainder into a valid
        // index: (498 - 500) % 3 = -2, then -2 + 3 = 1, and 1 % 3 = 1.
        return ((position - START_INDEX) % views.size() + views.size()) % views.size();
    }

    @Override
    @Deprecated
    public void setAdapter(PagerAdapter adapter) {
        // Rejects outside adapters, which would bypass the looping page count and the index
        // mapping.
        throw new UnsupportedOperationException("use [setViews] to update inner ui.");
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only stores the listener. The internal listener registered in the constructor stays
        // attached to ViewPager and forwards converted positions here.
        this.pageChangeListener = listener;
    }
}
