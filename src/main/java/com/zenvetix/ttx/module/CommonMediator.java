/*
 * Base PureMVC mediator that gives every screen a shared set of notification handlers and a
 * four-slot tab bar helper. listNotificationInterests and handleNotification are final. They
 * always subscribe to and consume three common names (hide popup, toast and network error) and
 * pass every other name to the subclass delegates, so subclasses extend behaviour only through the
 * two abstract methods. All view work is posted to the owning CommonMvcActivity's UI thread. Tab
 * views must be bound with initTabButton before setMessageNum4Tab or showTabButton read the
 * arrays.
 */
package com.zenvetix.ttx.module;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.util.ViewUtil;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public abstract class CommonMediator extends Mediator {

    /**
     * Slots 0..3 map to the layout's tab_button_1..4 (and likewise for arrows, texts and numbers);
     * they are filled only by initTabButton and stay null until then.
     */
    protected View[] tabButtons = new View[4];
    private View[] tabArrows = new View[4];
    protected TextView[] tabTexts = new TextView[4];
    private TextView[] tabNums = new TextView[4];
    protected CommonMvcActivity activity;
    /**
     * Static, so the five-second network error throttle is shared by every mediator in the
     * process; starting at 0 means the first error is always shown.
     */
    private static long lastNetworkErrorTime = 0;

    public CommonMediator(CommonMvcActivity activity, String mediatorName) {
        super(mediatorName, null);
        this.activity = activity;
    }

    public CommonMediator(CommonMvcActivity activity) {
        super(null, null);
        this.activity = activity;
    }

    /**
     * post in ui thread
     *
     * @param action
     */
    public void postOnUIThread(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * Common names always come first, followed by the subclass names in their order. For example,
     * a delegate returning two names gives a five-element array with the common ones at indexes 0
     * to 2. A null or empty delegate result yields just the three common names, and duplicates are
     * kept as they are.
     */
    public final String[] listNotificationInterests() {
        String[] commonList =
            new String[]{
                CommonNotificationNames.HIDE_POPUP,
                CommonNotificationNames.SHOW_COMMON_NETWORK_ERROR,
                CommonNotificationNames.SHOW_COMMON_TOAST_MESSAGE,};

        String[] specialList = listNotificationInterestsDelegate();

        String[] finalList;
        if (specialList == null || specialList.length == 0) {
            finalList = commonList;
        } else {
            finalList = new String[commonList.length + specialList.length];
            System.arraycopy(commonList, 0, finalList, 0, commonList.length);

            System.arraycopy(specialList, 0, finalList, commonList.length,
                specialList.length);
        }
        return finalList;
    }

    /**
     * The three common names are handled here and never reach handleNotificationDelegate, even if
     * the subclass also lists them.
     */
    public final void handleNotification(final INotification notification) {
        String notificationName = notification.getName();

        if (CommonNotificationNames.HIDE_POPUP.equals(notificationName)) {
            postOnUIThread(new Runnable() {
                public void run() {
                    if (activity.loadingDialog != null
                        && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                }
            });

        } else if (CommonNotificationNames.SHOW_COMMON_TOAST_MESSAGE
            .equals(notificationName)) {
            postOnUIThread(new Runnable() {
                public void run() {
                    Object obj = notification.getBody();
                    // A String body is shown as text. Any other body is cast to Integer and passed
                    // to the Toast overload that takes a string resource id, so senders must
                    // supply either a String or a resource id.
                    if (obj instanceof String) {
                        String msg = (String) obj;
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                            .show();
                    } else {
                        int msg = ((Integer) obj).intValue();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                            .show();
                    }
                }
            });
        } else if (CommonNotificationNames.SHOW_COMMON_NETWORK_ERROR
            .equals(notificationName)) {

            // The body and activity are read before posting so the runnable captures them as final
            // locals; a null body selects the generic network error message below.
            final String errorMessage = (String) notification.getBody();
            final Activity context = getActivity();
            postOnUIThread(new Runnable() {
                public void run() {
                    // The loading dialog is dismissed on every error, even when the toast itself
                    // is suppressed by the throttle.
                    if (activity.loadingDialog != null) {
                        activity.loadingDialog.dismiss();
                    }
                    long now = System.currentTimeMillis();
                    // At most one error is shown per 5000 ms: errors at 1000, 4000 and 7000 ms are
                    // shown at 1000, skipped at 4000 (gap 3000) and shown at 7000 (gap 6000). The
                    // timestamp only advances when a message is actually shown.
                    if (now - lastNetworkErrorTime > 5000) {
                        if (errorMessage != null) {
                            Toast.makeText(context, errorMessage,
                                Toast.LENGTH_SHORT).show();

                        } else {
                            ViewUtil.showNetworkErrorMessage(activity);
                        }
                        lastNetworkErrorTime = now;
                    }
                }
            });
        } else {
            handleNotificationDelegate(notification);
        }
    }

    public abstract String[] listNotificationInterestsDelegate();

    public abstract void handleNotificationDelegate(INotification notification);

    /**
     * find view by id
     *
     * @param id resource id of view
     */
    protected View findViewById(int id) {
        return activity.findViewById(id);
    }

    protected CommonMvcActivity getActivity() {
        return activity;
    }

    /**
     * Both loading helpers do nothing if the current layout has no common_screen_loading view.
     */
    protected void hideScreenLoading() {
        View view = findViewById(R.id.common_screen_loading);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showScreenLoading() {
        View view = findViewById(R.id.common_screen_loading);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void initTabButton(CommonMvcActivity activity, int count) {
        tabButtons[0] = activity.findViewById(R.id.tab_button_1);
        tabButtons[1] = activity.findViewById(R.id.tab_button_2);
        tabButtons[2] = activity.findViewById(R.id.tab_button_3);
        tabButtons[3] = activity.findViewById(R.id.tab_button_4);

        tabArrows[0] = activity.findViewById(R.id.tab_arrow_1);
        tabArrows[1] = activity.findViewById(R.id.tab_arrow_2);
        tabArrows[2] = activity.findViewById(R.id.tab_arrow_3);
        tabArrows[3] = activity.findViewById(R.id.tab_arrow_4);

        tabTexts[0] = (TextView) activity.findViewById(R.id.tab_text_1);
        tabTexts[1] = (TextView) activity.findViewById(R.id.tab_text_2);
        tabTexts[2] = (TextView) activity.findViewById(R.id.tab_text_3);
        tabTexts[3] = (TextView) activity.findViewById(R.id.tab_text_4);

        tabNums[0] = (TextView) activity.findViewById(R.id.tab_num_1);
        tabNums[1] = (TextView) activity.findViewById(R.id.tab_num_2);
        tabNums[2] = (TextView) activity.findViewById(R.id.tab_num_3);
        tabNums[3] = (TextView) activity.findViewById(R.id.tab_num_4);

        // Tabs from index count upward are hidden; with count 2, the third and fourth buttons
        // become GONE, and a count of 4 hides nothing.
        for (int i = count; i < tabButtons.length; i++) {
            tabButtons[i].setVisibility(View.GONE);
        }
    }

    protected void setMessageNum4Tab(int tab, int num) {
        setMessageNum4Tab(tab, num, true);
    }

    protected void setMessageNum4Tab(int tab, int num, boolean onlyEllipsize) {
        // tab is a zero-based index into the number views bound by initTabButton; formatting of
        // the badge is left to ViewUtil.setBadgeCount.
        ViewUtil.setBadgeCount(tabNums[tab], num);
    }

    protected void showTabButton(int index) {
        // Only the selected tab's arrow is VISIBLE; the others become INVISIBLE rather than GONE,
        // so they keep their layout space. An index outside 0..3 hides every arrow, and null
        // arrows are skipped.
        for (int i = 0; i < tabArrows.length; i++) {
            if (tabArrows[i] != null) {
                if (i == index) {
                    tabArrows[i].setVisibility(View.VISIBLE);
                } else {
                    tabArrows[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
