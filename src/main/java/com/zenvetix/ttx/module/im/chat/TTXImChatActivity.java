/*
 * Shows a one-to-one chat with the user whose id comes in the launching intent, loading stored
 * messages page by page and appending live ones. Message-store work is posted to the message
 * channel's thread, and each result is handed back with runOnUiThread before the adapter is
 * touched. Between onStart and onStop the activity is registered as the channel's current talk
 * user, so send results and incoming messages reach it through the session listener; onStop clears
 * that registration. The receiver id is read first in onCreate, and every later query, menu action
 * and session check keys on it. Popup menus offer clearing the whole conversation, plus retry,
 * delete and copy for a single message.
 */
package com.zenvetix.ttx.module.im.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.im.chat.view.TTXImChatViewAdapter;
import com.zenvetix.ttx.module.im.control.TTXImChatSnapShotManager;
import com.zenvetix.ttx.module.im.control.TTXImMessageChannel;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.UserProfileRequest;
import com.zenvetix.ttx.network.protocal.UserProfileResponse;
import com.zenvetix.ttx.ui.LoadingOnTopListView;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.protocol.beans.UserInfoBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.messenger.IMessageSessionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements the adapter's long-click interface so that long presses on message text reach
 * onMessageTextLongClicked with the item's position and message.
 */
public class TTXImChatActivity extends CommonActivity implements TTXImChatViewAdapter.IOnMessageTextLongClickedListener {

    /**
     * Stays true while each history page comes back full (20 messages); once a shorter page
     * arrives, pull-to-load at the top stops triggering.
     */
    private boolean hasMoreHistory = true;

    private LoadingOnTopListView listView;

    private TTXImChatViewAdapter viewAdapter;

    /**
     * Null until the user is found among friends or the profile request returns; initUI renders a
     * placeholder in the meantime.
     */
    private UserInfoBean targetUser;

    /**
     * Id of the other participant; findChatMessageInCurrentAdapter compares its string form with
     * message sender and receiver ids.
     */
    private long receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat);

        // Missing extras make getExtras return null, so getLong throws; the activity then finishes
        // and returns before any view or listener uses an unset receiver.
        try {
            Bundle bundle = getIntent().getExtras();
            receiver = bundle.getLong("extra.talk.receiver");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the posted notification with id 1 when the chat opens.
        manager.cancel(1);

        UserInfo userInfo = FriendManager.getInstance().findFriendById(receiver);
        targetUser = userInfo == null ? null : userInfo.getUserInfoBean();
        // For a non-friend the title starts empty; syncItsUserInfo later fills in the title and
        // the adapter's user info if the profile request succeeds.
        if (targetUser == null) {
            syncItsUserInfo();
        }

        ViewUtil.setScreenTitle(this, targetUser == null ? "" : targetUser.getAliasPreferred());
        viewAdapter = new TTXImChatViewAdapter(this);

        viewAdapter.setOnMessageTextLongClickedListener(this);

        listView = (LoadingOnTopListView) findViewById(R.id.loadingOnTopListView);
        // Order matters: initUI needs viewAdapter and listView assigned, and initRefreshAction
        // starts the first history query, which reads the adapter.
        initUI();
        initRefreshAction();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, the conversation is marked read and the session
        // listener is registered again.
        setAllMessageRead();
        startReceiveMessage();
    }

    @Override
    protected void onStop() {
        // Unregisters as the current talk user, so no session callbacks update this screen while
        // it is stopped.
        stopReceiveMessage();
        super.onStop();
    }

    private void initUI() {

        UserInfoBean userInfo_S = targetUser;
        // The placeholder carries only the user id, relationship type 0 and favorite protection,
        // so the adapter has a target before the real profile arrives.
        if(userInfo_S == null){
        	userInfo_S = new UserInfoBean();
        	userInfo_S.setUserId(receiver);
        	userInfo_S.setRelationShipType(0);
        	userInfo_S.setFavoriteProtected(true);
        }
        
        viewAdapter.setTalkTargetUserInfo(userInfo_S);
        listView.setAdapter(viewAdapter);
		// Always-scroll mode keeps the list pinned to the newest message as items are added.
		listView.getInnerListView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// With 50 items, resting at last visible index 48 gives 48 >= 48 and
					// auto-scroll resumes; resting at 47 disables it, so reading older messages is
					// not interrupted by new arrivals.
					if (view.getLastVisiblePosition() >= view.getCount() - 2) {
						listView.getInnerListView().setTranscriptMode(
								ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					} else {
						listView.getInnerListView().setTranscriptMode(
								ListView.TRANSCRIPT_MODE_DISABLED);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceCloseSoftkeyboard();
            }
        });

        
        findViewById(R.id.common_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettingMenu(v);
                
            }
        });
        
    }

    private void showSettingMenu(View mainLayout) {

		ViewUtil.startPopupMenu(this, mainLayout,
				new CommonPopupMenu.ICommonPopupMenuHandler() {

					@Override
					public void onMenuItemSelected(CommonPopupMenuItem clickedMenuItem) {

						// Item 0 clears the conversation; item 1 (cancel) falls through to default
						// and does nothing.
						switch(clickedMenuItem.getItemIndex()){
						case 0: //clear all chat message
							// The loading overlay stays up while history and the chat snapshot are
							// deleted on the message thread; the adapter is emptied only
							// afterwards, on the UI thread.
							showLoading("", true);
							TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {
								
								@Override
								public void run() {
									TTXImMessageChannel.getInstance().clearHistoryMessage(receiver);
									TTXImChatSnapShotManager.getInstance().removeChatSnapshot(receiver);
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoading();
											
											viewAdapter.removeAllItem();
											viewAdapter.notifyDataSetChanged();											
										}
									});
								}
							});
							
							break;
						default:
							//nothing to do.
						}
					}

					@Override
					public Vector<CommonPopupMenuItem> getMenuData(int titleId) {
						Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
						menuItems.add(new CommonPopupMenuItem(getString(R.string.clear_chat_message),0));
						menuItems.add(new CommonPopupMenuItem(getString(R.string.cancel),1));

						return menuItems;
					}
				});
	
	}
    
    /**
     * Set up loading of older history when the list is pulled at the top
     */
    private void initRefreshAction() {

        listView.setLoadingOnTopCallback(new LoadingOnTopListView.ILoadingOnTopCallback() {

            @Override
            public boolean shouldStartLoading() {
                // Returning false stops the list from starting another top load once history is
                // exhausted.
                return hasMoreHistory;
            }

            @Override
            public void startLoading() {
                // The query runs 500 ms after loading starts, on the message thread via
                // queryHistory.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        queryHistory(false);
                    }
                }, 500);

            }
        });

        //init query
        queryHistory(true);
    }

    private void queryHistory( final boolean isInit) {
        
        TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {
            
            @Override
            public void run() {
                // With an empty adapter, -1 is passed as the cutoff; otherwise the time of item 0,
                // the oldest shown, so the next page is older than anything displayed.
                long beforeTime = -1;
                if(viewAdapter.getCount()>0){
                    IChatMessage chatMessage = (IChatMessage) viewAdapter.getItem(0);
                    beforeTime =chatMessage.getMessageTime();

                }
                // hasMoreHistory later treats a result of exactly 20 messages as a full page.
                final List<IChatMessage> reults_1 = TTXImMessageChannel.getInstance().
                        searchHistoryMessage(receiver, 26, 20, beforeTime);
                // on the first query also load messages still sending (1) or failed (4)
                List<IChatMessage> reults_2 = null;
                if(isInit)
                reults_2 = TTXImMessageChannel.getInstance().searchHistoryMessage(receiver, 1, -1, -1);
                List<IChatMessage> reults_3 = null;
                if(isInit)
                reults_3 =TTXImMessageChannel.getInstance().searchHistoryMessage(receiver, 4, -1, -1);
                // The count covers only the history page, not the sending or failed extras: 20
                // history plus 3 failed gives hasMoreHistory true and inserts 23 items.
                final int messageCount = reults_1==null?0:reults_1.size();
                // A null page becomes an empty list; otherwise the page list itself is extended
                // with the extras.
                final List<IChatMessage> reults = reults_1==null?new ArrayList<IChatMessage>():reults_1;
                if (reults_2 != null && reults_2.size() > 0) {
                    reults.addAll(reults_2);
                }
                if(reults_3 != null && reults_3.size()>0){
                    reults.addAll(reults_3);
                }
                
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Inserting at position 0 places the loaded block above what is already
                        // shown, and onLoadingFinished receives the full inserted count.
                        hasMoreHistory = (messageCount == 20);
                        viewAdapter.insertChatMessageList(reults, 0);
                        viewAdapter.notifyDataSetChanged();
                        
                        listView.onLoadingFinished(reults.size());
                    }
                });
            }
        });
    }

    private void syncItsUserInfo() {
        UserProfileRequest request = new UserProfileRequest(receiver);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                // Runs as the network callback; the UI thread applies only a non-null profile,
                // otherwise the title stays empty and the placeholder remains.
                UserProfileResponse profileResponse = new UserProfileResponse(response);
                final UserInfoBean userInfoBean = profileResponse.getUserInfo();
                if (userInfoBean != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            targetUser = userInfoBean;
                            ViewUtil.setScreenTitle(TTXImChatActivity.this, targetUser.getAliasPreferred());
                            viewAdapter.setTalkTargetUserInfo(targetUser);
                            viewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks the input box up on every call instead of caching it.
     */
    private EditText findInputBox() {
        return (EditText) findViewById(R.id.im_input_box);
    }

    private void forceCloseSoftkeyboard() {
        // Hides the keyboard through the input box's window token whenever the list is clicked.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findInputBox().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setAllMessageRead() {
        // Marking read is store work, so it is posted to the message thread like the other
        // queries.
        TTXImMessageChannel.getInstance().postRunInMessageThread(new Runnable() {
            
            @Override
            public void run() {
                TTXImMessageChannel.getInstance().setAllMessageRead(receiver);                
            }
        });
    }

    /**
     * find message in memory by content id
     */
    private IChatMessage findChatMessageInCurrentAdapter(IChatMessage chatMessage) {
        //check it is in this session?
        int count = viewAdapter.getCount();
        // A message belongs to this chat only if the receiver appears as its sender or its
        // receiver, compared as strings; any other message yields null.
        String targetUserString = String.valueOf(receiver);
        if(!(targetUserString.equals(chatMessage.getReceiverId())||targetUserString.equals(chatMessage.getSenderId()))){
            return null;
        }
        
        long id = chatMessage.getMessageContent().getMessageId();
        // Linear scan matching the adapter's item id against the message content id; it returns
        // the adapter's own instance, so a status change on it shows up after
        // notifyDataSetChanged.
        for(int index=0;index<count;index++){
            if( viewAdapter.getItemId(index) == id){
                return (IChatMessage)viewAdapter.getItem(index);
            }
        }
        return null;
    }
    
    private void startReceiveMessage() {
        TTXImMessageChannel.getInstance().setCurrentTalkUser(receiver, new IMessageSessionListener() {
            @Override
            public void onSuccedSendMessage(final IChatMessage chatMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a successful send, the matching adapter item gets status 2; a message
                        // not found in this chat is ignored.
                        IChatMessage chatContent = findChatMessageInCurrentAdapter(chatMessage);
                        if(chatContent!=null){
                            chatContent.setMessageStatus(2);
                            viewAdapter.notifyDataSetChanged();
                        }
                    }
                });
               
            }

            @Override
            public void onNewMessage(final IChatMessage chatMessageReceive) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Incoming messages are appended at the end; whether the list follows them
                        // depends on the current transcript mode.
                        viewAdapter.addChatMessage(chatMessageReceive);
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailSendMessage(final IChatMessage chatMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IChatMessage chatContent = findChatMessageInCurrentAdapter(chatMessage);
                        if(chatContent!=null){
                            // Status 4 is what later makes the retry entry appear in the
                            // long-click menu.
                            chatContent.setMessageStatus(4);
                            viewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void stopReceiveMessage() {
        // Passing 0 and a null listener clears the current talk user set in startReceiveMessage.
        TTXImMessageChannel.getInstance().setCurrentTalkUser(0, null);
    }

    public void onSendButtonClicked(View view) {
        String text = findInputBox().getText().toString();
        // Empty input is ignored; otherwise the input is cleared and the message returned by
        // sendMessage is appended at once, and its status is later updated through the session
        // callbacks.
        if (text != null && text.length() > 0) {
            IChatMessage sendMessage = TTXImMessageChannel.getInstance().sendMessage(text);
            findInputBox().getText().clear();
            viewAdapter.addChatMessage(sendMessage);
            viewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMessageTextLongClicked(View view,final int postion,final IChatMessage chatMessage) {

		ViewUtil.startPopupMenu(this, view, new CommonPopupMenu.ICommonPopupMenuHandler() {

			@Override
			public void onMenuItemSelected(
					CommonPopupMenuItem clickedMenuItem) {
				switch (clickedMenuItem.getItemIndex()) {
				// Retry resends, then moves the message from its old position to the end of the
				// list.
				case 0:
					TTXImMessageChannel.getInstance()
							.resendMessage(chatMessage);
					viewAdapter.removeItem(postion);
					viewAdapter.addChatMessage(chatMessage);
					viewAdapter.notifyDataSetChanged();
					break;
				case 1:
					// Deletion runs on the message thread, and the row at the captured position is
					// removed only after the store call returns.
					showLoading("", true);
					TTXImMessageChannel.getInstance().postRunInMessageThread(
							new Runnable() {
								@Override
								public void run() {
									TTXImMessageChannel.getInstance()
											.deleteMessage(chatMessage);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoading();
											viewAdapter.removeItem(postion);
											viewAdapter.notifyDataSetChanged();
										}
									});
								}
							});
					break;
				case 2:
					// Copies the message content text to the clipboard.
					ViewUtil.copyTextToClipboard(
							TTXImChatActivity.this,
							chatMessage.getMessageContent().getContent());
					break;
				default:
				    //nothing to do.
				}
			}

			@Override
			public Vector<CommonPopupMenuItem> getMenuData(int titleId) {
				Vector<CommonPopupMenuItem> menuItems = new Vector<CommonPopupMenuItem>();
				// failed messages (4) can be retried
				if (chatMessage.getMessageStatus() == 4) {
					menuItems.add(new CommonPopupMenuItem(
							getString(R.string.retry), 0));
				}
				// messages still sending (1) cannot be deleted
				if (chatMessage.getMessageStatus() != 1) {
					menuItems.add(new CommonPopupMenuItem(
							getString(R.string.delete), 1));
				}
				menuItems.add(new CommonPopupMenuItem(
						getString(R.string.copy), 2));
				menuItems.add(new CommonPopupMenuItem(
						getString(R.string.cancel), 3));

				return menuItems;
			}
		});

        return true;
    }
 
}
