/*
 * Singleton that handles chat messages for the signed-in user. It sends them over the network,
 * keeps each conversation in its own table in IChatMessageStorage and takes in messages from
 * MessageDownloadChannel, both pushed one at a time and polled in batches. It also tracks unread
 * counts per sender and posts system notifications. open() must run first: it registers this
 * object as listener and request control, then queues loading of the latest received time and the
 * unread counts. Storage writes, count changes and listener callbacks mostly go through
 * SingleThreadPoolExecutor. setCurrentTalkUser picks which sender's messages go straight to the
 * session listener instead of being counted as unread and notified.
 */
package com.zenvetix.ttx.module.im.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.MainApplication;
import com.zenvetix.ttx.app.SingleThreadPoolExecutor;
import com.zenvetix.ttx.app.services.LocalNotificationHandler;
import com.zenvetix.ttx.module.im.model.TTXImChatSnapshot;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.ImSendRequest;
import com.zenvetix.ttx.network.protocal.ImSendResponse;
import com.zenvetix.ttx.network.protocal.TTXUnReadMsgRequest;
import com.zenvetix.ttx.network.protocal.TTXUnReadMsgResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.SoundUtil;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.ChatMessage;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.message.IMessage;
import com.fenvovel.ttx.data.message.Message;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.data.protocol.beans.TTXMessageListBean;
import com.fenvovel.ttx.data.user.UserInfo;
import com.fenvovel.ttx.data.util.StringUtil;
import com.fenvovel.ttx.framework.message.TNMessageCenter;
import com.fenvovel.ttx.messenger.IMessageDownloadListener;
import com.fenvovel.ttx.messenger.IMessageSessionListener;
import com.fenvovel.ttx.messenger.MessageDownloadChannel;
import com.fenvovel.ttx.messenger.store.IChatMessageStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The channel manages the whole TTXIM application's data about the messages,for
 * example send,receive,delete,query,etc.
 */
public class TTXImMessageChannel implements IMessageDownloadListener, MessageDownloadChannel.IMessageRequestControl {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final TTXImMessageChannel instance = new TTXImMessageChannel();
    /**
     * Outcome of the latest unread poll. It is set true before the request, set false on a non-200
     * response, then returned by prepareMessageDownloadRequest.
     */
    private boolean unReadMsgResponseStatus;
    /**
     * Peer id kept as a string, because incoming sender ids are compared as strings. It is null
     * until setCurrentTalkUser runs, and generateMessage uses it as the only receiver.
     */
    private String currentTalkTarget;
    private IMessageSessionListener listener;

    /**
     * Highest creation time given to a received message, which keeps received times
     * non-decreasing. -1 means not loaded, so initLastestReceivedMessageTime scans storage only
     * while it is still <= 0.
     */
    private long lastestReceiverMessageCreateTime = -1;

    /**
     * Unread count keyed by sender id string. The number of keys decides whether a notification
     * names one sender or sums over several.
     */
    private HashMap<String, Integer> unReadMessageCountMap = new HashMap<String, Integer>();

    public static final TTXImMessageChannel getInstance() {
        return instance;
    }

    /**
     * Registers listener and request control before opening the channel. The two init steps are
     * only queued on the executor, so they have not finished when open returns.
     */
    public void open() {
        MessageDownloadChannel.getInstance().addListener(this);
        MessageDownloadChannel.getInstance().setMessageRequestControl(this);
        MessageDownloadChannel.getInstance().openChannel();
        initLastestReceivedMessageTime();
        initUnReadMessageCount();
    }

    public void close() {
    }

    /**
     * Every deferred storage update, unread count change and listener callback in this class goes
     * through this executor.
     */
    public void postRunInMessageThread(Runnable r) {
        SingleThreadPoolExecutor.getInstance().execute(r);
    }

    /**
     * A conversation's table is named after the peer, so sent and received messages with one
     * friend share a table.
     */
    private String findTableName(IChatMessage message) {
        String talkerUID = findTalkerUID(message.getSenderId(), message.getReceiverId());
        return findTableName(talkerUID);
    }

    private String findTableName(String senderId, String receiverId) {
        String talkerUID = findTalkerUID(senderId, receiverId);
        return findTableName(talkerUID);
    }

    /**
     * Example: peer 42 gives the table message_store_42.
     */
    private String findTableName(String talkerUID) {
        return "message_store_" + talkerUID;
    }

    /**
     * Picks the other party relative to the current user. With my id 7: sender 7 and receiver 42
     * give 42, and sender 42 and receiver 7 give 42. If neither id is mine, my own id comes back.
     */
    private String findTalkerUID(String senderId, String receiverId) {
        String myID = String.valueOf(ContextManager.getInstance().getCurrentUserId());
        return myID.equals(senderId) ? receiverId : (myID.equals(receiverId) ? senderId : myID);
    }

    private IChatMessageStorage getMessageStore() {
        return FriendManager.getInstance().getMessageStorage();
    }

    /**
     * Also calls openChannel again after switching the target, and stores the listener that will
     * receive that peer's messages.
     */
    public void setCurrentTalkUser(long receiver, IMessageSessionListener listener) {
        this.currentTalkTarget = String.valueOf(receiver);
        this.listener = listener;
        MessageDownloadChannel.getInstance().openChannel();
    }

    /**
     * The message is returned at once, before the server answers. Its status changes later in the
     * response handler.
     */
    public IChatMessage sendMessage(String content) {
        MessageBean messageBean = generateMessage();
        messageBean.setContent(content);
        // Type 1 wraps the bean built for the current talk target.
        final IChatMessage message = new ChatMessage(1, new Message(messageBean));
        sendMessage(message, true);
        return message;
    }

    /**
     * Resets the status to 1 and sends with isNew false, so the stored row is updated instead of
     * inserted a second time.
     */
    public void resendMessage(IChatMessage message) {
        message.setMessageStatus(1);
        sendMessage(message, false);
    }

    /**
     * Fixes the time and saves the snapshot on the calling thread, queues the store or update,
     * then sends. The response work is posted to the same executor, so it is queued after the
     * store task.
     */
    private void sendMessage(final IChatMessage message, final boolean isNew) {
        fixSendMessageTime(message);
        TTXImChatSnapShotManager.getInstance().saveChatSnapShot(message);
        postRunInMessageThread(new Runnable() {
            @Override
            public void run() {
                if (isNew) {
                    storeMessage(message);
                } else {
                    updateMessage(message);
                }
            }
        });
        final ImSendRequest request = new ImSendRequest(message.getMessageContent().getMessageBean());
        NetworkTask.execute(request, new IActionListener() {
            @Override
            public void actionFinished(final HttpRequest r, final HttpResponse response) {
                postRunInMessageThread(new Runnable() {
                    @Override
                    public void run() {
                        ImSendResponse imSendResponse = new ImSendResponse(response);
                        boolean succed = imSendResponse.isSuccess();
                        // Status 2 on success, 4 on failure. The status is saved, the snapshot
                        // refreshed and the send-finish notification posted with the Boolean
                        // before the listener is told.
                        message.setMessageStatus(succed ? 2 : 4);
                        updateMessage(message);
                        TTXImChatSnapShotManager.getInstance().saveChatSnapShot(message);
                        TNMessageCenter.defaultMessageCenter().postNotification(
                                "ttx.notification.push.service.message.send.finish", Boolean.valueOf(succed));
                        if (listener != null) {
                            if (succed) {
                                listener.onSuccedSendMessage(message);
                            } else {
                                listener.onFailSendMessage(message);
                            }
                        }

                    }
                });

            }
        });
    }

    /**
     * Each call opens the shared store for writing, selects the peer table, writes, and closes
     * again.
     */
    private void storeMessage(IChatMessage message) {
        IChatMessageStorage ms = getMessageStore();
        ms.openDB(true);
        ms.setOperateTable(findTableName(message));
        ms.storeMessages(message);
        ms.closeDB();
    }

    private void updateMessage(IChatMessage message) {
        IChatMessageStorage ms = getMessageStore();
        ms.openDB(true);
        ms.setOperateTable(findTableName(message));
        ms.updateMessage(message);
        ms.closeDB();
    }

    /**
     * Id and creation time both take the same current millisecond value. sendMessage then replaces
     * the creation time through fixSendMessageTime.
     */
    private MessageBean generateMessage() {
        MessageBean m = new MessageBean();
        long time = System.currentTimeMillis();
        m.setId(time);
        List<String> receiver = new ArrayList<String>();
        receiver.add(currentTalkTarget);
        m.setReceivers(receiver);
        m.setSender(String.valueOf(ContextManager.getInstance().getCurrentUserId()));
        m.setCreateTime(time);
        return m;
    }

    /**
     * True only when the bean name equals the string "5". An exception while reading the bean is
     * printed and the message is treated as not IM.
     */
    private boolean isImMessage(IMessage mess) {
        boolean isImMessage = false;
        try {
            if (mess != null) {
                isImMessage = String.valueOf(5).equals(mess.getMessageBean().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isImMessage;
    }

    /**
     * The wording depends on how many senders have unread entries. Example: one sender with 3
     * unread gives the sender's name as title and send_some_messages filled with "3". Two senders
     * with 2 and 3 unread give the app name as title, "2" and "5" in the body, and a tap opens the
     * list.
     */
    private void postNotifacationMessageCome(IMessage mess) {
        //just send one newest message to user.
        int senderCount = unReadMessageCountMap.keySet().size();
        int allUnReadMessageCount = 0;

        String ticker = mess.getMessageBean().getSenderName();

        if (senderCount == 1) {
            // The ticker always fills friend_send_messages with the sender name and "1", whatever
            // the real count.
            ticker = StringUtil.processPattern(MainApplication.getInstance().getString(R.string.friend_send_messages), ticker, String.valueOf(1));
            
            Integer unReadMessageCountInteger = unReadMessageCountMap.get(mess.getSender());
            // A missing entry counts as 0 and falls into the many-messages wording with "0".
            int unReadMessageCount = unReadMessageCountInteger == null ? 0 : unReadMessageCountInteger;
            if (unReadMessageCount == 1) {
                postNotifacitionMessageCome(Long.parseLong(mess.getSender()), ticker, mess.getMessageBean().getSenderName(), mess.getMessageBean().getContent(), true);
            } else {
                String content = MainApplication.getInstance().getString(R.string.send_some_messages);
                content = StringUtil.processPattern(content, String.valueOf(unReadMessageCount));
                postNotifacitionMessageCome(Long.parseLong(mess.getSender()), ticker, mess.getMessageBean().getSenderName(), content, true);
            }
        } else {
            Collection<Integer> messageCounts = unReadMessageCountMap.values();
            for (Integer messageCount : messageCounts) {
                allUnReadMessageCount += (messageCount == null ? 0 : messageCount);
            }
            
            ticker = StringUtil.processPattern(MainApplication.getInstance().getString(R.string.friend_send_messages), ticker, String.valueOf(1));
            
            String title = MainApplication.getInstance().getString(R.string.app_name);
            String content = StringUtil.processPattern(MainApplication.getInstance().getString(R.string.some_friends_send_some_messages), String.valueOf(senderCount), String.valueOf(allUnReadMessageCount));
            postNotifacitionMessageCome(Long.parseLong(mess.getSender()), ticker, title, content, false);
        }
    }

    /**
     * Only the first message is used. From handleUnReadMessageComes the list is in ascending
     * creation time, so that is the earliest unhandled message.
     */
    private void postNotifacationMessagesCome(List<IMessage> mess) {
        if (mess != null && mess.size() > 0) {
            postNotifacationMessageCome(mess.get(0));
        }
    }

    /**
     * Any exception is printed and the rest is skipped, including sound and vibration.
     */
    private void postNotifacitionMessageCome(long senderId, String ticker, String title, String body, boolean messagesFromOneSender) {
        try {
            Context context = MainApplication.getInstance().getApplicationContext();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
            // The timeout releases the wake lock by itself after one second.
            mWakeLock.acquire(1000L);
            Notification notification = new Notification(R.drawable.ttx_logo_small, "", System.currentTimeMillis());
            Intent intent = new Intent(context, LocalNotificationHandler.class);

            // One sender: the tap opens that talk, with the sender id as extra. Otherwise the
            // extra only asks for the message list.
            if (messagesFromOneSender) {
                intent.putExtra("extra.talk.receiver", senderId);
                intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.talk");
            } else {
                intent.putExtra("extra.local.action", "com.fenvovel.ttx.action.im.list");
            }
            // Request code 1 and the same target class make each call reuse one PendingIntent.
            // FLAG_UPDATE_CURRENT swaps in the new extras.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, title, body, contentIntent);
            notification.tickerText = ticker;
            // Auto cancel removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 1 is shared by all messages, so the previous notification is
            // cancelled and replaced, never stacked.
            mNM.cancel(1);
            mNM.notify(1, notification);
            SoundUtil.getInstance().play(SoundUtil.TYPE_MESSAGE);
            SoundUtil.getInstance().vibrator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread with the store opened read-only. It queries the peer's table for
     * messages between the current user and senderId.
     */
    public List<IChatMessage> searchHistoryMessage(long senderId, int messageStatues, int pageSize, long queryMessageTime) {
        IChatMessageStorage ms = getMessageStore();
        ms.openDB(false);
        ms.setOperateTable(findTableName(String.valueOf(senderId)));
        List<IChatMessage> messages = ms.searchMessage(ContextManager.getInstance().getCurrentUserId(), senderId,
                messageStatues, queryMessageTime, pageSize, true);
        ms.closeDB();
        return messages;
    }

    /**
     * Drops the whole peer table. The snapshot and the unread map are left as they are.
     */
    public void clearHistoryMessage(long talk) {
        IChatMessageStorage ms = getMessageStore();
        ms.openDB(true);
        ms.setOperateTable(findTableName(String.valueOf(talk)));
        ms.dropCurrentTable();
        ms.closeDB();
    }

    /**
     * The snapshot moves from status 16 to 8 only when it is 16. Removing the map entry keeps this
     * sender out of later notification counts.
     */
    public void setAllMessageRead(long uuid) {
        TTXImChatSnapshot snapshot = TTXImChatSnapShotManager.getInstance().getUserSnapshot(uuid);
        if (snapshot != null && snapshot.getMessageStatus() == 16) {
            snapshot.setMessageStatus(8);
        }
        unReadMessageCountMap.remove(String.valueOf(uuid));
        IChatMessageStorage ms = getMessageStore();
        ms.openDB(true);
        ms.setOperateTable(findTableName(String.valueOf(uuid)));
        ms.setAllMessageRead(uuid, ContextManager.getInstance().getCurrentUserId());
        ms.closeDB();
    }

    /**
     * After deleting, it asks the store for one message of this sender and receiver pair and saves
     * it as the snapshot. If none is found, the snapshot is left unchanged.
     */
    public void deleteMessage(IChatMessage message) {
        IChatMessageStorage ms = getMessageStore();
        ms.openDB(true);
        ms.setOperateTable(findTableName(message));
        ms.deleteMessage(message);
        // Non-numeric ids throw here. The exception is printed and the store is still closed
        // below.
        try {
            long senderId = Long.parseLong(message.getSenderId());
            long receiveId = Long.parseLong(message.getReceiverId());
            List<IChatMessage> theLastMessage = ms.searchMessage(senderId, receiveId, -1, -1L, 1, true);

            if (theLastMessage != null && theLastMessage.size() == 1) {
                TTXImChatSnapShotManager.getInstance().saveChatSnapShot(theLastMessage.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ms.closeDB();
    }

    /**
     * Queued on the executor. It walks every friend's table inside one open session and applies
     * the change for the current user.
     */
    public void setAllSendingMessageStatusToFail() {
        postRunInMessageThread(new Runnable() {
            @Override
            public void run() {
                List<UserInfo> users = FriendManager.getInstance().getAllFriends(true);
                if (users != null && users.size() > 0) {
                    IChatMessageStorage ms = getMessageStore();
                    ms.openDB(true);
                    for (UserInfo user : users) {
                        ms.setOperateTable(findTableName(String.valueOf(user.getUserInfoBean().getUserId())));
                        ms.setAllSendingMessageStatusToFail(ContextManager.getInstance().getCurrentUserId());
                    }
                    ms.closeDB();
                }
            }
        });
    }

    /**
     * Example: now 10000 and a channel delay time of 300 give a creation time of 9700.
     */
    private void fixSendMessageTime(final IChatMessage message) {
        MessageBean bean = message.getMessageContent().getMessageBean();
        long fixTime = System.currentTimeMillis() - MessageDownloadChannel.getInstance().getMessgeDelayTime();
        bean.setCreateTime(fixTime);
    }

    /**
     * Example: latest is 1000 and a message arrives at 900. It gets 1000, and latest becomes 1001,
     * so the next late message gets 1001. A message at 1200 keeps its time and latest becomes
     * 1200. An equal time is not shifted.
     */
    private void fixRecivedMessageTime(final IChatMessage message) {
        long messageCreate = message.getMessageTime();
        if (messageCreate < lastestReceiverMessageCreateTime) {
            messageCreate = lastestReceiverMessageCreateTime;
            lastestReceiverMessageCreateTime = messageCreate + 1;
            message.getMessageContent().getMessageBean().setCreateTime(messageCreate);
        } else {
            lastestReceiverMessageCreateTime = messageCreate;
        }
    }

    /**
     * Takes the maximum across friends' tables only. Tables of non-friends are never scanned, and
     * if there are no friends the value stays -1.
     */
    private void initLastestReceivedMessageTime() {
        postRunInMessageThread(new Runnable() {
            @Override
            public void run() {
                if (lastestReceiverMessageCreateTime <= 0) {
                    List<UserInfo> users = FriendManager.getInstance().getAllFriends(true);
                    if (users != null && users.size() > 0) {
                        IChatMessageStorage ms = getMessageStore();
                        ms.openDB(false);
                        for (UserInfo user : users) {
                            ms.setOperateTable(findTableName(String.valueOf(user.getUserInfoBean().getUserId())));
                            long lastestTime = ms.getLastestReceivedMessageTime(ContextManager.getInstance()
                                    .getCurrentUserId());
                            lastestReceiverMessageCreateTime = Math.max(lastestReceiverMessageCreateTime, lastestTime);
                        }
                        ms.closeDB();
                    }
                }
            }
        });
    }

    /**
     * Loads only while the map is empty, so a second open() keeps the counts already there. Zero
     * counts are not put into the map.
     */
    private void initUnReadMessageCount() {
        postRunInMessageThread(new Runnable() {
            @Override
            public void run() {
                if (unReadMessageCountMap.isEmpty()) {
                    List<UserInfo> users = FriendManager.getInstance().getAllFriends(true);
                    if (users != null && users.size() > 0) {
                        IChatMessageStorage ms = getMessageStore();
                        ms.openDB(false);
                        for (UserInfo user : users) {
                            long sender = user.getUserInfoBean().getUserId();
                            String senderIdString = String.valueOf(sender);
                            ms.setOperateTable(findTableName(senderIdString));
                            int unReadCount = ms.getUnReadMessageCount(sender);
                            if (unReadCount > 0) {
                                unReadMessageCountMap.put(senderIdString, unReadCount);
                            }
                        }
                        ms.closeDB();
                    }
                }
            }
        });
    }

    /**
     * A sender missing from the map starts at 1. The key is the same sender id string that
     * setAllMessageRead removes.
     */
    private void updateUnReadMessageCount(final IChatMessage receivedUnReadMessage) {
        String sender = receivedUnReadMessage.getSenderId();
        Integer unReadMessageCount = unReadMessageCountMap.get(sender);
        unReadMessageCountMap.put(sender, unReadMessageCount == null ? 1 : unReadMessageCount + 1);
    }

    /**
     * Reads the flag after executeSync has run the callback. Only a non-200 status makes it false,
     * and the storage work queued by handleUnReadMessageComes may still be pending.
     */
    @Override
    public boolean prepareMessageDownloadRequest() {
        unReadMsgResponseStatus = true;
        TTXUnReadMsgRequest request = new TTXUnReadMsgRequest(5, 5000);
        NetworkTask.executeSync(request, new IActionListener() {
            @Override
            public void actionFinished(HttpRequest r, HttpResponse response) {
                boolean error = response.getStatus() != 200;
                if (error) {
                    unReadMsgResponseStatus = false;
                } else {
                    TTXUnReadMsgResponse unReadMsgResponse = new TTXUnReadMsgResponse(response);
                    TTXMessageListBean messageListBean = unReadMsgResponse.getMessageListBean();
                    if (messageListBean != null) {
                        List<MessageBean> messageBeans = messageListBean.getMessageList();
                        handleUnReadMessageComes(messageBeans);
                    }
                }
            }
        });
        return unReadMsgResponseStatus;
    }

    /**
     * Both passes follow the sorted order, so times are fixed in creation order. Listener and talk
     * target are copied once, so the whole batch uses one routing even if setCurrentTalkUser runs
     * meanwhile.
     */
    private void handleUnReadMessageComes(final List<MessageBean> messageBeans) {
        if (messageBeans != null && messageBeans.size() > 0) {
            postRunInMessageThread(new Runnable() {
                @Override
                public void run() {
                    Comparator<MessageBean> beanByCreateTime = new Comparator<MessageBean>() {
                        @Override
                        public int compare(MessageBean lhs, MessageBean rhs) {
                            return Long.compare(lhs.getCreateTime(), rhs.getCreateTime());
                        }
                    };
                    // Sorts the caller's list in place.
                    Collections.sort(messageBeans, beanByCreateTime);
                    IMessageSessionListener l = listener;
                    String talk = currentTalkTarget;
                    IChatMessageStorage ms = getMessageStore();
                    ms.openDB(true);
                    List<IChatMessage> messages = new ArrayList<IChatMessage>();
                    for (int i = 0; i < messageBeans.size(); i++) {
                        MessageBean messageBean = messageBeans.get(i);
                        Message mess = new Message(messageBean);
                        boolean isHandleByMe = false;
                        // Messages from the current talk peer take status 8 and skip the unread
                        // count. All others stay at 16 and are counted.
                        if (l != null && talk != null && talk.equals(mess.getSender())) {
                            isHandleByMe = true;
                        }
                        IChatMessage imsg = new ChatMessage(16, mess);
                        if (isHandleByMe) {
                            imsg.setMessageStatus(8);
                        } else {
                            updateUnReadMessageCount(imsg);
                        }
                        fixRecivedMessageTime(imsg);
                        messages.add(imsg);
                        // Each message may belong to a different peer, so the table is switched
                        // per message inside a single open session.
                        ms.setOperateTable(findTableName(imsg));
                        ms.storeMessages(imsg);
                        TTXImChatSnapShotManager.getInstance().saveChatSnapShot(imsg);
                    }
                    ms.closeDB();

                    // Second pass: only messages from friends get a name and photo and are
                    // delivered or notified. Messages from others are stored but produce neither.
                    List<IMessage> unHandledMessage = new ArrayList<IMessage>();
                    for (IChatMessage message : messages) {
                        long localUID = Long.parseLong(message.getSenderId());
                        boolean isMyFriend = FriendManager.getInstance().isMyFriend(localUID);
                        if (isMyFriend) {
                            UserInfo user = FriendManager.getInstance().findFriendById(localUID);
                            message.getMessageContent().getMessageBean().setSenderName(user.getUserInfoBean().getAliasPreferred());
                            message.getMessageContent().getMessageBean().setSenderPhoto(user.getUserInfoBean().getPhoto());
                            boolean isHandleByMe = false;
                            if (l != null && talk != null && talk.equals(message.getSenderId())) {
                                isHandleByMe = true;
                            }
                            if (isHandleByMe) {
                                l.onNewMessage(message);
                            } else {
                                unHandledMessage.add(message.getMessageContent());
                            }
                        }
                    }
                    if (unHandledMessage.size() > 0) {
                        postNotifacationMessagesCome(unHandledMessage);
                    }
                    // Posted for every non-empty batch, even when nothing was delivered or
                    // notified.
                    TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.push.service.im.message.come", null);
                }
            });
        }
    }

    /**
     * Applies the same routing as the batch path to one pushed message. Messages that are not IM
     * are ignored.
     */
    @Override
    public void onMessageComes(final IMessage message) {
        if (isImMessage(message)) {
            postRunInMessageThread(new Runnable() {
                @Override
                public void run() {
                    String sender = message.getSender();
                    // A sender that is not numeric throws here and ends the task before anything
                    // is stored.
                    long senderId = Long.parseLong(sender);

                    IMessageSessionListener l = listener;
                    String talk = currentTalkTarget;
                    boolean isHandleByMe = false;
                    if (l != null && talk != null && talk.equals(sender)) {
                        isHandleByMe = true;
                    }
                    IChatMessage imsg = new ChatMessage(16, message);
                    fixRecivedMessageTime(imsg);
                    // Routing matches the batch: current peer gets status 8, any other sender is
                    // counted as unread.
                    if (isHandleByMe) {
                        imsg.setMessageStatus(8);
                    } else {
                        updateUnReadMessageCount(imsg);
                    }

                    // storeMessage opens and closes the store for this single message.
                    storeMessage(imsg);
                    TTXImChatSnapShotManager.getInstance().saveChatSnapShot(imsg);
                    boolean isMyFriend = FriendManager.getInstance().isMyFriend(senderId);
                    if (isMyFriend) {
                        UserInfo user = FriendManager.getInstance().findFriendById(senderId);
                        message.getMessageBean().setSenderName(user.getUserInfoBean().getAliasPreferred());
                        message.getMessageBean().setSenderPhoto(user.getUserInfoBean().getPhoto());
                        if (isHandleByMe) {
                            l.onNewMessage(imsg);
                        } else {
                            // Called only after updateUnReadMessageCount, so the counts it reads
                            // include this message.
                            postNotifacationMessageCome(message);
                        }
                    }
                    TNMessageCenter.defaultMessageCenter().postNotification("ttx.notification.push.service.im.message.come", null);
                }
            });
        }
    }

}
