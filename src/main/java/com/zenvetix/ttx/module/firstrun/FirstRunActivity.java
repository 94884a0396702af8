/*
 * Shows a swipeable series of intro pages when started with the first-run action. The caller
 * passes the page layout ids as an int array extra. handleIntent inflates one view per id into
 * listViews, which the inner PagerAdapter serves by position. A tap on the last page finishes the
 * activity with no transition. The back key is swallowed, so that tap is the only exit. A slide
 * indicator tracks the current page only when there are two or more pages.
 */
package com.zenvetix.ttx.module.firstrun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FirstRunActivity extends CommonActivity {

    /**
     * Inflated pages in display order; rebuilt on each handled intent and read by FirstRunAdapter.
     */
    private List<View> listViews;

    private ViewPager viewPager;

    private int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent first because handleIntent reads getIntent(), which would
        // otherwise still return the launching intent.
        setIntent(intent);
        handleIntent();
    }

    protected void checkFirstRun() {
    }

    /**
     * Uses the inflated views themselves as page keys. instantiateItem attaches the view at a
     * position and returns it, destroyItem detaches it, and isViewFromObject compares by identity.
     */
    private class FirstRunAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    /**
     * Empty on purpose: pressing back does nothing, so the user has to tap through to the last
     * page.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void adjustFirstRun(View view) {
    }

    private void handleIntent() {
        Intent intent = getIntent();

        // For any other action nothing is inflated and no content view is set.
        if ("com.fenvovel.ttx.action.goto.firstrun".equals(intent.getAction())) {

            int[] firstRunResIDs = intent.getIntArrayExtra("extra.firstrun.res.id");
            // The array length fixes the page count: three ids give pages 0 to 2, and only page 2
            // gets the finishing click listener.
            totalCount = firstRunResIDs.length;

            setContentView(R.layout.first_run_viewpager);

            LayoutInflater inflater = getLayoutInflater();
            listViews = new ArrayList<View>();
            View view = null;
            for (int i = 0; i < totalCount; i++) {
                view = inflater.inflate(firstRunResIDs[i], null);
                adjustFirstRun(view);
                listViews.add(view);

                if (i == totalCount - 1) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                            // Called right after finish() so the activity closes without the
                            // default exit animation.
                            overridePendingTransition(0, 0);
                        }
                    });
                }
            }

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            FirstRunAdapter pagerAdapter = new FirstRunAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);

            // With a single page the pager cannot change pages, so the indicator view is hidden
            // instead of initialised.
            if (totalCount > 1) {
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Moves the indicator to the page the user just landed on; it starts at
                        // page 0 below.
                        ViewUtil.showSlideIndicator(FirstRunActivity.this, position);
                    }
                });

                ViewUtil.initSlideIndicator(this, totalCount);
                ViewUtil.showSlideIndicator(this, 0);
            } else {
                findViewById(R.id.indicator).setVisibility(View.GONE);
            }
        }
    }
}
