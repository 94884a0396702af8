/*
 * Represents one chat between a sender and a receiver: it builds message beans, sends them through
 * the message service proxy and reports each outcome to an IMessageSessionListener. Each outgoing
 * message is kept in a map keyed by request id until one of the proxy's completion callbacks
 * removes it and notifies the listener. Incoming messages arrive through MessageDownloadChannel
 * once startSession registers the session there, and stopSession unregisters it. The static
 * activeCount tracks how many of those registrations succeeded.
 */
package com.fenvovel.ttx.messenger;

import com.fenvovel.ttx.data.message.ChatMessage;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.message.IMessage;
import com.fenvovel.ttx.data.message.Message;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.network.request.ITNHttpRequest;
import com.fenvovel.ttx.serviceproxy.DefaultServiceProxyFactory;
import com.fenvovel.ttx.serviceproxy.IErrorMessage;
import com.fenvovel.ttx.serviceproxy.IMessageProxy;
import com.fenvovel.ttx.serviceproxy.IServiceProxyCallback;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MessengerSession implements IMessageDownloadListener{

    private long sender;
    
    private long receiver;
    
    private IMessageSessionListener listener;
    
    /**
     * Pending sends keyed by request id; the finish, error, cancel and network-error callbacks
     * remove entries, while the start and progress callbacks leave them in place.
     */
    private Map<String, IChatMessage> reqIdMapToMsgId = new Hashtable<String, IChatMessage>();
    
    private MessengerSession(long senderId, long receiverId, IMessageSessionListener listener){
        this.sender = senderId;
        this.receiver = receiverId;
        // A null listener is replaced by FakeListener so the callbacks never need a null check.
        this.listener = listener == null ? new FakeListener() : listener;
    }
    
    /**
     * create send message session
     */
    public static MessengerSession newSession(long senderId, long receiverId, IMessageSessionListener listener){
        MessengerSession session = new MessengerSession(senderId, receiverId, listener);
        return session;
    }
    
    public IChatMessage sendMessage(String msgContent){
        MessageBean bean = newMessage();
        bean.setContent(msgContent);
        return sendMessage(bean);
    }
    
    public IChatMessage sendMimeMessage(String attachmentType, long attachmentId){
        MessageBean bean = newMessage();
        bean.setAttachmentType(attachmentType);
        bean.setAttachmentId(attachmentId);
        return sendMessage(bean);
    }
    
    /**
     * The message is recorded under its request id before the request is sent, so a callback that
     * arrives immediately still finds it. The returned object is the same instance later passed to
     * the listener.
     */
    IChatMessage sendMessage(MessageBean message){
        IMessageProxy proxy = DefaultServiceProxyFactory.getInstance().createMessageProxy();
        String jsonStr = JsonSerializer.getInstance().toJson(message);
        ITNHttpRequest request = proxy.createSendMessageRequest(jsonStr);
        IChatMessage msg = new ChatMessage(1, new Message(jsonStr));
        reqIdMapToMsgId.put(request.getRequestId(), msg);
        proxy.sendRequest(request, new IServiceProxyCallback(){

            @Override
            public void onTransactionStart(String requestId) {
                
            }

            @Override
            public void onTransactionFinish(String requestId) {
                // remove returns null for an unknown id, in which case the listener receives null.
                IChatMessage msg = reqIdMapToMsgId.remove(requestId);
                listener.onSuccedSendMessage(msg);
            }

            @Override
            public void onTransactionError(String requestId, IErrorMessage errorMessage) {
                IChatMessage msg = reqIdMapToMsgId.remove(requestId);
                listener.onFailSendMessage(msg);
            }

            @Override
            public void onTransactionCancel(String requestId) {
                IChatMessage msg = reqIdMapToMsgId.remove(requestId);
                listener.onFailSendMessage(msg);
            }

            @Override
            public void onProgressUpdate(String requestId, int progress) {
                
            }

            @Override
            public void onNetworkError(String requestId, IErrorMessage errorMessage) {
                IChatMessage msg = reqIdMapToMsgId.remove(requestId);
                listener.onFailSendMessage(msg);
            }
            
        });
        return msg;
    }
    
    /**
     * Id and create time both take the same current millisecond, so two messages created within
     * one millisecond share an id.
     */
    private MessageBean newMessage(){
        MessageBean bean = new MessageBean();
        long createTime = System.currentTimeMillis();
        bean.setId(createTime);
        List<String> receivers = new ArrayList<String>();
        receivers.add(String.valueOf(this.receiver));
        bean.setReceivers(receivers);
        bean.setSender(String.valueOf(this.sender));
        bean.setCreateTime(createTime);
        return bean;
    }
    
    
    /**
     * Counts successful registrations on the download channel; a session started twice counts
     * once, because the channel's listener set rejects duplicates.
     */
    private static int activeCount = 0;

    /**
     * get current active session.
     */
    public final static int getActiveSessionCount(){
        return activeCount;
    }
    
    /**
     * start listening for messages on the download channel.
     */
    public final static void startSession(MessengerSession session, long receiver){
        // The channel is opened on every start, which either launches its Worker or wakes the
        // waiting one.
        boolean succed = MessageDownloadChannel.getInstance().addListener(session);
        MessageDownloadChannel.getInstance().openChannel();
        if(succed){
            activeCount++;
        }
    }
    
    /**
     * stop listen contact message.
     */
    public final static void stopSession(MessengerSession session){
        boolean succed = MessageDownloadChannel.getInstance().removeListener(session);
        // Decrements only when the session was actually registered, so stopping the same session
        // twice lowers the count once.
        if(succed){
            activeCount--;
        }
    }

    @Override
    public void onMessageComes(IMessage message) {
        // Messages carrying a push message are dropped here; every other downloaded message
        // reaches this session's listener, with no filtering by sender or receiver.
        if(message.getPushMessage() != null){
        	return;
        }
        ChatMessage chatMessage = new ChatMessage(16, message);
        listener.onNewMessage(chatMessage);
    }
    
    
    private static class FakeListener implements IMessageSessionListener{
        public void onNewMessage(IChatMessage message) {}
        public void onSuccedSendMessage(IChatMessage message) {}
        public void onFailSendMessage(IChatMessage message) {}
    }
}
