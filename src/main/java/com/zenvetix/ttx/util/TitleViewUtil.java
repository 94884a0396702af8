/*
 * Drives the title drop-down on one activity's views, looking them up by id on every call, so the
 * class holds no state of its own. The pop layout's visibility is the only state: VISIBLE means
 * open. isTitlePopShown reads it to decide whether a button tap opens or closes the pop, and
 * whether a back press is used up. Opening sets VISIBLE and then plays the entering animation.
 * Closing plays the leaving animation and sets GONE only when it ends. prepareDropDownBox needs
 * the content with these ids already in place.
 */
package com.zenvetix.ttx.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMvcActivity;

/**
 * The drop-down box in the screen title: a title button (R.id.title_dropdown_button) showing the
 * current choice, and a pop (R.id.title_pop_layout, holding the list R.id.title_pop_list) that the
 * button opens and closes. The pop comes from R.layout.common_title_dropdown_layout, which
 * CommonActivity lays over the content when isAddTitleDropdown is set, and starts GONE.
 */
public class TitleViewUtil {

    /**
     * Fills the pop list with the string array and wires the title button to open and close it.
     * A tap on the pop outside the list closes it. The item listener does not close the pop by
     * itself; it can call hideTitlePop.
     */
    public static void prepareDropDownBox(final CommonMvcActivity activity, int arrayResId,
            AdapterView.OnItemClickListener listener) {
        String[] items = activity.getResources().getStringArray(arrayResId);
        ListView listView = (ListView) activity.findViewById(R.id.title_pop_list);
        // Each row shows the string at its position in items. The position the listener gets
        // indexes the same array, so it can be passed to setDropdownButtonLabel with the same
        // arrayResId.
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.common_title_dropdown_pop_item, items));
        listView.setOnItemClickListener(listener);

        activity.findViewById(R.id.title_dropdown_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, so a pop closed by other code opens again on the
                // next tap.
                if (isTitlePopShown(activity)) {
                    hideTitlePop(activity);
                } else {
                    showTitlePop(activity);
                }
            }
        });

        activity.findViewById(R.id.title_pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTitlePop(activity);
            }
        });
    }

    /**
     * Shows entry position of the string array on the title button.
     */
    public static void setDropdownButtonLabel(CommonMvcActivity activity, int arrayResId, int position) {
        String[] items = activity.getResources().getStringArray(arrayResId);
        TextView button = (TextView) activity.findViewById(R.id.title_dropdown_button);
        // position must lie between 0 and items.length - 1, or the array access throws.
        button.setText(items[position]);
    }

    /**
     * Closes the pop with its animation. Does nothing when it is not shown.
     */
    public static void hideTitlePop(CommonMvcActivity activity) {
        hidePop(activity);
    }

    /**
     * Closes the pop if it is shown.
     * 
     * @return true when the pop was shown and is now closing, so a back press is used up.
     */
    public static boolean forceCloseTitlePop(Activity activity) {
        if (isTitlePopShown(activity)) {
            // Returns true as soon as the closing animation starts, though the pop stays visible
            // until that animation ends.
            hidePop(activity);
            return true;
        }
        return false;
    }

    /**
     * Puts the pop back to closed at once, without animation; for example when the screen comes
     * back to the front. Screens without the pop are left alone.
     */
    public static void resetTitlePop(Activity activity) {
        View pop = activity.findViewById(R.id.title_pop_layout);
        if (pop != null) {
            // clearAnimation stops any opening or closing animation, so the pop goes to GONE at
            // once instead of finishing one.
            pop.clearAnimation();
            pop.setVisibility(View.GONE);
        }
    }

    private static boolean isTitlePopShown(Activity activity) {
        View pop = activity.findViewById(R.id.title_pop_layout);
        return pop != null && pop.getVisibility() == View.VISIBLE;
    }

    private static void showTitlePop(Activity activity) {
        View pop = activity.findViewById(R.id.title_pop_layout);
        // VISIBLE is set before the animation starts, so a second tap during the opening animation
        // already sees the pop as shown and closes it.
        pop.setVisibility(View.VISIBLE);
        pop.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.title_pop_visible));
    }

    /**
     * The pop stays VISIBLE while its closing animation runs and is set GONE when it ends.
     */
    private static void hidePop(Activity activity) {
        final View pop = activity.findViewById(R.id.title_pop_layout);
        // While a close is running, the pop is still VISIBLE, so a repeated call starts the
        // leaving animation again.
        if (pop == null || pop.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.title_pop_invisible);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only here does the pop become GONE, which also takes it out of layout and touch
                // handling.
                pop.setVisibility(View.GONE);
            }
        });
        pop.startAnimation(animation);
    }
}
