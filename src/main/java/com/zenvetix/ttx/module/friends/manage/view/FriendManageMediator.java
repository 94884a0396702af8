package com.zenvetix.ttx.module.friends.manage.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.common.CommonIntentAction;
import com.zenvetix.ttx.module.friends.manage.FriendManagerNotificationNames;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * The friend list screen: my friends by initial, then the users who invited me. A tap on a friend
 * opens the profile, or, when the screen was started to pick a friend, returns the friend's id
 * under "friendId". A tap on an inviter asks accept or refuse through the choice box, whose answer
 * comes back from FriendManageActivity.onActivityResult. A long press on a friend offers to delete
 * the friendship. Started for another user (EXTRA_TARGET_USER), it lists that user's friends only.
 */
public class FriendManageMediator extends CommonMediator implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    public static final String NAME = "FriendManageMediator";

    private static final int REQUEST_CODE_CHOOSE = 1;

    private SectionFriendAdapter adapter;

    private boolean isSelectFriend;

    /** The user whose friends are listed, or null for my own friends and requests. */
    private UserInfo targetUser;

    /** The target user's friends, as the server sent them. */
    private List<UserInfo> targetFriends = new ArrayList<UserInfo>();

    /** The inviter whose invitation the choice box is deciding. */
    private UserInfo choosingUser;

    public FriendManageMediator(CommonMvcActivity activity) {
        super(activity, NAME);
    }

    @Override
    public String[] listNotificationInterestsDelegate() {
        return new String[] {FriendManagerNotificationNames.SHOW_FRIEND_LIST,
            FriendManagerNotificationNames.EVENT_FRIEND_RELATION_CHANGES,
            FriendManagerNotificationNames.EVENT_SYNC_FRIEND_DONE,
            FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_DONE,
            FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_DONE,
            FriendManagerNotificationNames.EVENT_DELETE_FRIEND_DONE,
            FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_FAIL,
            FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_FAIL,
            FriendManagerNotificationNames.EVENT_DELETE_FRIEND_FAIL,
            FriendManagerNotificationNames.EVENT_CHOOSE_TO_ACCEPT,
            FriendManagerNotificationNames.EVENT_CHOOSE_TO_REFUSE,
            FriendManagerNotificationNames.EVENT_CHOOSE_CANCELED};
    }

    @Override
    public void handleNotificationDelegate(INotification notification) {
        String name = notification.getName();
        if (FriendManagerNotificationNames.SHOW_FRIEND_LIST.equals(name)) {
            initMain();
            showFriends();
        } else if (FriendManagerNotificationNames.EVENT_FRIEND_RELATION_CHANGES.equals(name)
                || FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_DONE.equals(name)
                || FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_DONE.equals(name)
                || FriendManagerNotificationNames.EVENT_DELETE_FRIEND_DONE.equals(name)) {
            // Sent on every resume and after each action: the relations have changed, here or
            // elsewhere, so both lists are fetched again.
            sendNotification(FriendManagerNotificationNames.CMD_SYNC_FRIEND);
        } else if (FriendManagerNotificationNames.EVENT_ACCEPT_FRIEND_FAIL.equals(name)
                || FriendManagerNotificationNames.EVENT_REFUSE_FRIEND_FAIL.equals(name)
                || FriendManagerNotificationNames.EVENT_DELETE_FRIEND_FAIL.equals(name)) {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showNetworkErrorMessage(activity);
                }
            });
        } else if (FriendManagerNotificationNames.EVENT_CHOOSE_TO_ACCEPT.equals(name)) {
            decide(FriendManagerNotificationNames.CMD_ACCEPT_FRIEND);
        } else if (FriendManagerNotificationNames.EVENT_CHOOSE_TO_REFUSE.equals(name)) {
            decide(FriendManagerNotificationNames.CMD_REFUSE_FRIEND);
        } else if (FriendManagerNotificationNames.EVENT_CHOOSE_CANCELED.equals(name)) {
            choosingUser = null;
        } else if (FriendManagerNotificationNames.EVENT_SYNC_FRIEND_DONE.equals(name)) {
            // FriendManager holds the lists the server sent; the target user's friends come as
            // the body.
            final Object body = notification.getBody();
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (body != null) {
                        targetFriends = (List<UserInfo>) body;
                    }
                    showFriends();
                }
            });
        }
    }

    private void initMain() {
        isSelectFriend = activity.getIntent().getBooleanExtra("is_select_friend", false);
        targetUser = activity.getIntent().getParcelableExtra(CommonIntentAction.EXTRA_TARGET_USER);
        activity.setContentView(R.layout.friends_manage);
        ViewUtil.setScreenTitle(activity, targetUser != null ? R.string.its_friends
                : isSelectFriend ? R.string.select_friend_title : R.string.my_friends);
        adapter = new SectionFriendAdapter();
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void showFriends() {
        if (adapter == null) {
            return;
        }
        List<UserInfo> inviters = targetUser != null ? new ArrayList<UserInfo>()
                : FriendManager.getInstance().getInviterList();
        adapter.updateData(targetUser != null ? targetFriends : FriendManager.getInstance().getAllFriends(true),
                inviters);
        // Picking offers friends only.
        if (!isSelectFriend && inviters.size() > 0) {
            adapter.addSection(activity.getString(R.string.friend_request), inviters);
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() == 0) {
            ViewUtil.showNoResultHint(activity.getWindow().getDecorView(),
                    activity.getString(R.string.no_my_friend_tip), R.drawable.no_result_sad);
        } else {
            ViewUtil.hideNoResultHint(activity.getWindow().getDecorView());
        }
    }

    private boolean isInviter(UserInfo user) {
        long userId = user.getUserInfoBean().getUserId();
        for (UserInfo inviter : FriendManager.getInstance().getInviterList()) {
            if (inviter.getUserInfoBean().getUserId() == userId) {
                return true;
            }
        }
        return false;
    }

    private void decide(String command) {
        UserInfo user = choosingUser;
        choosingUser = null;
        if (user != null) {
            sendNotification(command, user);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof UserInfo)) {
            return;
        }
        UserInfo user = (UserInfo) item;
        if (isSelectFriend) {
            Intent data = new Intent();
            data.putExtra("friendId", user.getUserInfoBean().getUserId());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (isInviter(user)) {
            choosingUser = user;
            Intent intent = new Intent(CommonIntentAction.ACTION_MAKE_CHOICE);
            intent.putExtra("extra.title.text", user.getUserInfoBean().getAliasPreferred());
            intent.putExtra("extra.first.button.res.id", R.string.accept_friend);
            intent.putExtra("extra.second.button.res.id", R.string.ignore_friend);
            activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE);
        } else {
            ActivityFlowUtil.startUserProfile(activity, user.getUserInfoBean());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (isSelectFriend || targetUser != null || !(item instanceof UserInfo) || isInviter((UserInfo) item)) {
            return false;
        }
        final UserInfo user = (UserInfo) item;
        new AlertDialog.Builder(activity).setTitle(user.getUserInfoBean().getAliasPreferred())
                .setMessage(R.string.cancel_friend_confirm)
                .setPositiveButton(R.string.delete_friend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendNotification(FriendManagerNotificationNames.CMD_DELETE_FRIEND, user);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        return true;
    }
}
