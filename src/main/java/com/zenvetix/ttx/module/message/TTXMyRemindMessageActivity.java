/*
 * A reminders-only page that reuses the parent's lifecycle but overrides init. It shows a single
 * reminders list under a title, with the model built with true where the tabbed page passes false.
 * broadcastModel stays unset, so the parent's onResume skips it. onStart reloads only reminders,
 * onStop does nothing, and onPause marks all reminders read and stores them.
 */
package com.zenvetix.ttx.module.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.common.TTXRemindMsgManager;
import com.zenvetix.ttx.module.message.model.RemindsMessageListModel;
import com.zenvetix.ttx.ui.PullRefreshHeader;
import com.zenvetix.ttx.ui.PullRefreshListView;
import com.zenvetix.ttx.util.ViewUtil;

public class TTXMyRemindMessageActivity extends MyMessageActivity {

    /**
     * The parent's tabs, pager and refresh button are not set up. Only the reminders view is added
     * to the content layout.
     */
    protected void init() {
        setContentView(R.layout.my_remind_message);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        contentLayout.addView(getRemindView());
        ViewUtil.setScreenTitle(this, R.string.remind);
    }

    private View getRemindView() {
        View remindsView = LayoutInflater.from(TTXMyRemindMessageActivity.this).inflate(
                R.layout.my_message_reminds, null);
        TextView infoArea_reminds = (TextView) remindsView
                .findViewById(R.id.reminds_refresh_info_area);
        PullRefreshListView remindsFeedList = (PullRefreshListView) remindsView
                .findViewById(R.id.pull_refresh_list);
        remindsFeedList.setInfoView(infoArea_reminds);
        remindsFeedList.setHeaderView((PullRefreshHeader) remindsView
                .findViewById(R.id.reminds_refresh_header));
        remindsFeedList.setDisabled(true);
        remindsModel = new RemindsMessageListModel(TTXMyRemindMessageActivity.this, remindsView,
                infoArea_reminds, remindsFeedList, true);
        return remindsView;
    }

    @Override
    protected void onStartDelegate() {
        remindsModel.reloadUI();
    }

    @Override
    protected void onStopDelegate() {
    }

    @Override
    protected void onPause() {
        // Reminders are marked read before storing, so the stored state includes the read flags.
        TTXRemindMsgManager.getInstance().setAllRead();
        TTXRemindMsgManager.getInstance().store();
        super.onPause();
    }
}
