/*
 * Shows a two-tab message page, broadcasts and reminders, with each tab a pull-refresh list owned
 * by its own list model. init inflates both page views into listViews in tab order. It feeds them
 * to a ViewPager and keeps a custom tab host in step with the pager through listeners on both.
 * switchTab refreshes a tab's model on its first visit and marks reminders read. onStart reloads
 * both models and onStop stores both message managers. The onStartDelegate and onStopDelegate
 * hooks let a subclass change that behaviour.
 */
package com.zenvetix.ttx.module.message;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.TTXInnerMsgManager;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.message.model.AbstractMessageListModel;
import com.zenvetix.ttx.module.message.model.BroadcastMessageListModel;
import com.zenvetix.ttx.module.message.model.RemindsMessageListModel;
import com.zenvetix.ttx.ui.PullRefreshHeader;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.ui.view.CustomizeTabHost24;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for Message page
 * 
 */
public class MyMessageActivity extends CommonActivity {

    /**
     * The tab constants also serve as page positions in listViews. initBroadcastView must
     * therefore run before initRemindsView.
     */
    private static final int MESSAGE_BROADCAST = 0;

    private static final int MESSAGE_REMINDS = 1;

    /**
     * Holds the current tab. The reminders refresh callback reads it when a refresh completes.
     */
    private int tabIndex = MESSAGE_BROADCAST;

    private List<View> listViews;

    private CustomizeTabHost24 tabManager;

    private ViewPager viewPager;

    /**
     * Null in a subclass that never calls initBroadcastView, so onResume checks it first.
     */
    BroadcastMessageListModel broadcastModel;

    RemindsMessageListModel remindsModel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    };

    protected void onResume() {
        // Only the broadcast list is reloaded on resume. The null check covers subclasses that
        // skip the broadcast tab.
        if (broadcastModel != null) {
            broadcastModel.reloadUI();
        }
        super.onResume();
    }

    protected void init() {
        setContentView(R.layout.my_message);

        // default tab
        if (TTXInnerMsgManager.getInstance().getUnReadMessageCount() == 0
                && TTXRemindMsgManager.getInstance().getUnReadMessageCount() > 0) {
            // Reminders open first only when there are no unread broadcasts and at least one
            // unread reminder. With 0 and 3 unread the reminders tab opens; with 1 and 3 the
            // broadcast tab opens.
            tabIndex = MESSAGE_REMINDS;
        } else {
            tabIndex = MESSAGE_BROADCAST;
        }

        listViews = new ArrayList<View>();
        initBroadcastView();
        initRemindsView();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter serves listViews, so both page views must already be added at this point.
        viewPager.setAdapter(new MyMessageAdapter());
        viewPager.setCurrentItem(tabIndex);

        // This listener reads tabManager, which is assigned further down. It is only used once the
        // user changes page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int id, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int id) {
                // A swipe moves the tab highlight, then runs switchTab for the refresh and read
                // handling.
                tabManager.setCurrentFocusIndex(id);
                tabManager.showTab(id);

                switchTab(id);
            }
        });

        // The tab count comes from the number of page views, which is two here.
        tabManager = CustomizeTabHost24.createTabHost(findViewById(R.id.my_message_screen),
                listViews.size(), tabIndex);

        tabManager.setTabText(MESSAGE_BROADCAST, R.string.my_message_broadcase);
        tabManager.setTabText(MESSAGE_REMINDS, R.string.my_message_reminds);
        tabManager.showTab(tabIndex);

        // The first switchTab call refreshes the default tab and, if that tab is reminders, marks
        // them read.
        switchTab(tabIndex);

        tabManager.setTabSelectListener(new CustomizeTabHost24.TabSelectListener() {
            @Override
            public void beforeChange(int currentSelectIndex, int newSelectIndex) {
            }

            @Override
            public void afterChange(int newSelectIndex) {
                tabIndex = newSelectIndex;
                // The pager jumps without animation. When the page actually changes,
                // onPageSelected runs switchTab.
                viewPager.setCurrentItem(tabIndex, false);
            }
        });

        initRefreshButton();

    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartDelegate();
    }

    protected void onStop() {
        super.onStop();
        onStopDelegate();
    }

    /**
     * A hook for subclasses: this version reloads both lists.
     */
    protected void onStartDelegate() {
        broadcastModel.reloadUI();
        remindsModel.reloadUI();

    }

    /**
     * Both message managers are stored when the page stops.
     */
    protected void onStopDelegate() {
        TTXInnerMsgManager.getInstance().store();
        TTXRemindMsgManager.getInstance().store();
    }

    private void initRefreshButton() {
        View refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button refreshes both lists, whichever tab is showing.
                refreshAll();
            }
        });
    }

    private void initBroadcastView() {
        View broadcastView = LayoutInflater.from(MyMessageActivity.this).inflate(
                R.layout.my_message_broadcast, null);
        listViews.add(broadcastView);
        TextView infoArea_broadcast = (TextView) broadcastView
                .findViewById(R.id.refresh_info_area);
        PullRefreshListView broadcastList = (PullRefreshListView) broadcastView
                .findViewById(R.id.pull_refresh_list);
        broadcastList.setInfoView(infoArea_broadcast);
        broadcastList.setHeaderView((PullRefreshHeader) broadcastView
                .findViewById(R.id.refresh_header));
        broadcastList.setDisabled(true);

        broadcastModel = new BroadcastMessageListModel(MyMessageActivity.this, broadcastView,
                infoArea_broadcast, broadcastList);

    }

    private void initRemindsView() {
        View remindsView = LayoutInflater.from(MyMessageActivity.this).inflate(
                R.layout.my_message_reminds, null);
        listViews.add(remindsView);
        TextView infoArea_reminds = (TextView) remindsView
                .findViewById(R.id.reminds_refresh_info_area);
        PullRefreshListView remindsFeedList = (PullRefreshListView) remindsView
                .findViewById(R.id.pull_refresh_list);
        remindsFeedList.setInfoView(infoArea_reminds);
        remindsFeedList.setHeaderView((PullRefreshHeader) remindsView
                .findViewById(R.id.reminds_refresh_header));
        remindsFeedList.setDisabled(true);

        remindsModel = new RemindsMessageListModel(MyMessageActivity.this, remindsView,
                infoArea_reminds, remindsFeedList, false);
        // After a successful reminders refresh, everything is marked read only if the reminders
        // tab is current at that moment. That covers messages fetched after the tab was opened.
        remindsModel.setMessageRefreshFinishedCallback(new AbstractMessageListModel.IMessageRefreshFinishedCallback() {
            @Override
            public void messageRefreshFinished(boolean success) {
                // tabIndex is read when the refresh completes, not when it started.
                if (success && tabIndex == MESSAGE_REMINDS) {
                    TTXRemindMsgManager.getInstance().setAllRead();
                }
            }
        });
    }

    private void refreshAll() {
        broadcastModel.manualRefresh();
        remindsModel.manualRefresh();
    }

    /***
     * refresh when click tab first time , set read flag when open list
     * 
     * @param id
     */
    private void switchTab(int id) {
        // tabIndex is also updated here for pager swipes, which do not go through the tab host
        // listener.
        tabIndex = id;
        switch (id) {
            case MESSAGE_BROADCAST:
                if (!broadcastModel.isSyncMessageDone) {
                    broadcastModel.manualRefresh();
                }
                break;
            case MESSAGE_REMINDS:
                if (!remindsModel.isSyncMessageDone) {
                    remindsModel.manualRefresh();
                }
                // Reminders are marked read on every visit to the tab, even while a refresh is
                // still running. The completion callback covers what arrives later.
                TTXRemindMsgManager.getInstance().setAllRead();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // Item id 1 goes to the broadcast model and id 2 to the reminders model. Any other id
        // falls back to the platform handler, whose result is returned.
        switch (item.getItemId()) {
            case 1:
                broadcastModel.handleContextMenuClick(item);
                break;
            case 2:
                remindsModel.handleContextMenuClick(item);
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /** inner class **/

    private class MyMessageAdapter extends PagerAdapter {

        /**
         * The view is only detached from the pager and stays in listViews. Each page view is
         * created once in init and reused.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        /**
         * The page view itself is the key object, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object currentview) {
            return view == currentview;
        }
    }

}
