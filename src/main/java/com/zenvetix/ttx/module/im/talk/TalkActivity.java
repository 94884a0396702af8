/*
 * Runs a one-to-one chat screen with the friend whose id arrives in the extra.talk.receiver extra.
 * A MessengerSession is created and started in onResume, then stopped and cleared in onPause.
 * Incoming messages from that friend are posted to the UI thread and appended as rows. Text is
 * sent from the input box, and POI or coupon attachments picked through the mimehistory action
 * come back in onActivityResult, which starts the session before sending them. New rows get their
 * sender's logo, all time labels are refreshed and the scroll view is pushed to the bottom after a
 * delay; tapping a POI or coupon row opens its detail screen.
 */
package com.zenvetix.ttx.module.im.talk;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.ActivityNames;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.im.talk.view.MessageContentTag;
import com.zenvetix.ttx.module.im.talk.view.MessageItemHelper;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.messenger.IMessageSessionListener;
import com.fenvovel.ttx.messenger.MessengerSession;
import com.fenvovel.ttx.messenger.store.IChatMessageStorage;

import java.util.List;

public class TalkActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Null outside resume-to-pause; startSessionIfNeeded creates it and onPause stops and clears
     * it.
     */
    MessengerSession session;

    /**
     * Message storage from FriendManager, set first in onCreate so it exists before history rows
     * are built; used to write back message status changes.
     */
    IChatMessageStorage storage;

    private UserInfo targetUser;

    /**
     * Friend id of this chat; stays 0 when the intent has no extra.talk.receiver.
     */
    private long receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStorage();

        setContentView(R.layout.im_session);

        if (getIntent().getExtras().containsKey("extra.talk.receiver")) {
            receiver = getIntent().getExtras().getLong("extra.talk.receiver");
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        FriendManager.getInstance();
        // The title, the profile button and the message logos all use this friend record.
        targetUser = FriendManager.getInstance().findFriendById(receiver);

        TextView sessionTitle = (TextView) findViewById(R.id.im_session_title_text);
        sessionTitle.setText(targetUser.getUserInfoBean().getAliasPreferred());

        ImageButton sendBtn = (ImageButton) findViewById(R.id.im_send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = findInputBox().getText().toString();

                // sendMessage returns the sent message, which is drawn at once as the user's own
                // row, stamped with the current time.
                IChatMessage message = session.sendMessage(text);
                findInputBox().getText().clear();
                updateUIWithMessage(message, System.currentTimeMillis(), true);
            }
        });

        ImageButton clearBtn = (ImageButton) findViewById(R.id.im_close_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findInputBox().getText().clear();
            }
        });

        // After a 500 ms delay, which gives the soft keyboard time to appear, the attach button is
        // shown and the list scrolls to the bottom.
        findInputBox().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        afterSoftkeyboardShown();
                    }
                }, 500);
            }
        });
        
        
        // Dragging the message list hides the keyboard; returning false leaves the event to the
        // ScrollView, so scrolling still works.
        findViewById(R.id.im_message_scroll_view).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					forceCloseSoftkeyboard();
				}
				return false;
			}
		});

        findViewById(R.id.im_session_btn_view_profile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityFlowUtil.startUserProfile(TalkActivity.this, targetUser.getUserInfoBean());
            }
        });
        
        // Starts the picker by action with request code 0. Its POI or coupon result is read in
        // onActivityResult, which does not check the request code.
        findViewById(R.id.im_insert_attach).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setAction("com.fenvovel.ttx.action.im.mimehistory");
		        startActivityForResult(intent, 0);
			}
		});

        // Builds the history rows 200 ms later on the main thread rather than inside onCreate.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                constructHistoryMessage();
            }
        }, 200);

    }

    private EditText findInputBox() {
        return (EditText) findViewById(R.id.im_input_box);
    }

    /**
     * Adds a finished row and loads the current user's logo for own messages or the receiver's
     * otherwise. It then refreshes every row's time label and scrolls down.
     */
    private void appendText(View myItem, boolean myMsg) {
        LinearLayout itemParent = (LinearLayout) findViewById(R.id.im_content_parent);
        itemParent.addView(myItem);
        MessageItemHelper.loadUserLogo(myItem, myMsg ? ContextManager.getInstance().getCurrentUserId() : receiver);
        updateTimeLabel();

        postScrollDelay(itemParent);
    }

    /**
     * The 400 ms delay lets the new child be laid out before fullScroll, so the scroll reaches the
     * new last row.
     */
    private void postScrollDelay(View itemParent) {
        itemParent.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((ScrollView) findViewById(R.id.im_message_scroll_view)).fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 400);
    }

    private void afterSoftkeyboardShown() {
        findViewById(R.id.im_insert_attach).setVisibility(View.VISIBLE);
        ((ScrollView) findViewById(R.id.im_message_scroll_view)).fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
     */
    private void forceCloseSoftkeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(findInputBox().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        startSessionIfNeeded();
    }

    /**
     * A session is created only when none exists, but startSession is called on every pass,
     * including the one from onActivityResult before onResume.
     */
    private void startSessionIfNeeded() {
        if (session == null) {
            session = MessengerSession.newSession(ContextManager.getInstance().getCurrentUserId(), receiver, new IMessageSessionListener() {

                @Override
                public void onSuccedSendMessage(IChatMessage message) {
                }

                @Override
                public void onNewMessage(IChatMessage message) {
                    // Sender ids are compared as text, so the receiver id is turned into its
                    // decimal string; messages from anyone else go to pendingNotification instead
                    // of the screen.
                    if (message.getSenderId().equals(String.valueOf(receiver))) {
                        updateUIWithMessage(message, false);
                    } else {
                        pendingNotification(message);
                    }
                }

                @Override
                public void onFailSendMessage(IChatMessage message) {
                }
            });
        }

        MessengerSession.startSession(session, receiver);

        // Closes the keyboard 500 ms after the session starts, so the screen comes back without it
        // open.
        findInputBox().postDelayed(new Runnable() {

            @Override
            public void run() {
                forceCloseSoftkeyboard();
            }
        }, 500);
    }

    /**
     * Android calls this before onResume when the picker returns, after onPause has already
     * cleared the session, so the session is started here before anything is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        startSessionIfNeeded();

        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Only OK results carrying the mimehistory key are sent; other results are ignored.
            if (bundle.containsKey("result.im.mimehistory.data")) {
                Parcelable obj = bundle.getParcelable("result.im.mimehistory.data");
                sendAndAppendItem(obj);
            }
        }
    }

    private void pendingNotification(IChatMessage message) {
    }

    /**
     * Overload for received messages; it passes the create time of the message content as the
     * message time.
     */
    private void updateUIWithMessage(final IChatMessage message, boolean myselfSent) {
        updateUIWithMessage(message, message.getMessageContent().getCreateTime(), myselfSent);
    }

    /**
     * Builds and appends the row on the UI thread because session callbacks need not arrive there;
     * an own message is passed as not incoming through !myselfSent.
     */
    private void updateUIWithMessage(final IChatMessage message, final long msgTime, final boolean myselfSent) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                appendText(MessageItemHelper.constructItem(TalkActivity.this, message, !myselfSent, TalkActivity.this), myselfSent);
            }
        });
    }

    /**
     * Builds a history row. Ownership is decided by comparing the sender id with the current user
     * id as text, and unlike appendText it neither refreshes time labels nor scrolls.
     */
    private void appentItem(IChatMessage message) {
        boolean myMsg = (message.getSenderId().equals(String.valueOf(ContextManager.getInstance().getCurrentUserId())));
        LinearLayout itemParent = (LinearLayout) findViewById(R.id.im_content_parent);
        View myItem = MessageItemHelper.constructItem(TalkActivity.this, message, !myMsg, TalkActivity.this);
        itemParent.addView(myItem);

        MessageItemHelper.loadUserLogo(myItem, myMsg ? ContextManager.getInstance().getCurrentUserId() : receiver);
    }

    /**
     * Anything that is not a Poi is cast to Coupon. The item is sent as a mime message typed poi
     * or coupon with the object's id, then drawn as the user's own row with their logo and
     * scrolled into view.
     */
    private void sendAndAppendItem(Object obj) {
        if (obj instanceof Poi) {
            session.sendMimeMessage("poi", ((Poi) obj).getPoiBean().getId());
            LinearLayout itemParent = (LinearLayout) findViewById(R.id.im_content_parent);
            View myItem = MessageItemHelper.constructPoiItem(TalkActivity.this, (Poi) obj, false, TalkActivity.this);
            itemParent.addView(myItem);

            MessageItemHelper.loadUserLogo(myItem, ContextManager.getInstance().getCurrentUserId());
            postScrollDelay(itemParent);
        } else {
            session.sendMimeMessage("coupon", ((Coupon) obj).getCouponBean().getId());
            LinearLayout itemParent = (LinearLayout) findViewById(R.id.im_content_parent);
            View myItem = MessageItemHelper.constructCouponItem(TalkActivity.this, (Coupon) obj, false, TalkActivity.this);
            itemParent.addView(myItem);

            MessageItemHelper.loadUserLogo(myItem, ContextManager.getInstance().getCurrentUserId());
            postScrollDelay(itemParent);
        }

    }

    /**
     * Recomputes the time label of every child row through MessageItemHelper; appendText calls it
     * after each added row.
     */
    private void updateTimeLabel() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.im_content_parent);
        int len = layout.getChildCount();
        for (int cursor = 0; cursor < len; cursor++) {
            MessageItemHelper.updateTimeLabel(layout.getChildAt(cursor));
        }
    }

    /**
     * Stops the session and clears the reference, so the next onResume or onActivityResult creates
     * a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MessengerSession.stopSession(session);
        session = null;
    }

    private void initStorage() {
        storage = FriendManager.getInstance().getMessageStorage();
    }

    /**
     * Times the history build for the debug log: the total time, the time spent making rows and
     * the time spent writing status changes.
     */
    private void constructHistoryMessage() {
        long start = System.currentTimeMillis();
        List<IChatMessage> messages = null;
        Log.d("TTX", "searchMessageCost : " + (System.currentTimeMillis() - start));

        long constrctUIcost = 0;
        long updateDBCost = 0;
        if (messages != null) {
            int len = messages.size();
            // Walks from the last element to the first, so the element at index len-1 is added
            // first; with three messages the order is 2, 1, 0.
            for (int index = len - 1; index >= 0; index--) {
                long c1 = System.currentTimeMillis();
                IChatMessage msg = messages.get(index);
                appentItem(msg);
                constrctUIcost += System.currentTimeMillis() - c1;
                long c2 = System.currentTimeMillis();
                // A message with status 16 is switched to status 8 and written back through
                // storage while its row is built.
                if (msg.getMessageStatus() == 16) {
                    msg.setMessageStatus(8);
                    storage.updateMessage(msg);

                }
                updateDBCost += System.currentTimeMillis() - c2;
            }
        }

        Log.d("TTX", "construct UI cost " + (System.currentTimeMillis() - start) + "ui:" + constrctUIcost
                + ", updatedb:" + updateDBCost);
    }

    /**
     * Handles taps on message content views through their MessageContentTag. A POI tag opens the
     * POI detail with the tag id and tpid 0, clearing any activities above an existing instance. A
     * coupon tag passes its id through Long.valueOf to the coupon detail. Other tags and untagged
     * views do nothing.
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof MessageContentTag) {
            switch (((MessageContentTag) obj).getType()) {
            case TYPE_POI:
                Intent intent = new Intent();
                intent.setClassName(this, ActivityNames.SEARCH_POI_DETAIL);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra.detail.poi.pid", ((MessageContentTag) obj).getId());
                intent.putExtra("extra.detail.poi.tpid", 0);
                startActivity(intent);
                break;
            case TYPE_COUPON:
                ActivityFlowUtil.startCouponDetail(this, Long.valueOf(((MessageContentTag) obj).getId()), null);
                break;
            default:
                break;
            }
        }
    }
}
