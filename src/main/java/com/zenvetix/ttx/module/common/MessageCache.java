package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One named message list, kept newest first and persisted per sso token. posLocalMax and
 * posLocalMin track the highest and lowest ids seen and serve as paging cursors.
 */
public class MessageCache {
    public static final int REQUEST_COUNT = 50;
    public static final String MESSAGE_REMINDS = "message_reminds";
    public static final String MESSAGE_POI_INFORMS = "message_poi_informs";
    public static final String MESSAGE_OP_INFORMS = "message_op_informs";
    /**
     * With no messages seen, max stays at Long.MIN_VALUE and min at Long.MAX_VALUE.
     */
    long posLocalMax = Long.MIN_VALUE;
    long posLocalMin = Long.MAX_VALUE;

    private boolean hasMore;
    private List<MessageBean> messages = new ArrayList<MessageBean>();
    private boolean isDataChanged;
    String name;

    MessageCache(String name) {
        this.name = name;
        // Without a token there is no per-user key, so the cache starts empty.
        if (ContextManager.getInstance().getSsoToken() != null) {
            byte[] data = UrlCacheManager.getInstance().get(getKey());
            init(data);
        }
    }

    public List<MessageBean> getMessages() {
        return messages;
    }

    public boolean hasUnread() {
        for (MessageBean message : messages) {
            if (message.isNew()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMore() {
        return hasMore;
    }

    private void init(byte[] data) {
        if (data != null) {
            try {
                List list = JsonSerializer.getInstance().fromJsonString(new String(data, "UTF-8"), List.class);
                messages.clear();
                for (int i = 0; i < list.size(); i++) {
                    Map map = (Map) list.get(i);
                    MessageBean message = JsonSerializer.getInstance().fromJsonMapper(map, MessageBean.class);
                    updatePos(message);
                    messages.add(message);
                }
                // A full stored page means more may exist on the server.
                hasMore = list.size() >= REQUEST_COUNT;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePos(MessageBean message) {
        long pos = message.getId();
        if (pos > posLocalMax) {
            posLocalMax = pos;
        }
        if (pos < posLocalMin) {
            posLocalMin = pos;
        }
    }

    protected void store() {
        if (messages != null && isDataChanged) {
            List<MessageBean> storedMessages = new ArrayList<MessageBean>();
            // Only the first REQUEST_COUNT entries are written, so the newest 50 persist.
            for (int i = 0; i < REQUEST_COUNT && i < messages.size(); i++) {
                storedMessages.add(messages.get(i));
            }
            byte[] data = JsonSerializer.getInstance().toJson(storedMessages).getBytes();
            String ssoToken = ContextManager.getInstance().getSsoToken();
            if (ssoToken != null) {
                UrlCacheManager.getInstance().put(getKey(), data);
            }
            isDataChanged = false;
        }
    }

    /**
     * A full page of new messages replaces everything, because older ones may be missing between
     * it and the cache. A shorter page gets the cached messages appended after it. Either way, the
     * caller's list becomes the backing list and is mutated. hasMore is left unchanged.
     */
    protected void addNew(List<MessageBean> newMessages) {
        int size = newMessages.size();
        if (size >= REQUEST_COUNT) {
            isDataChanged = true;
            clear();
            messages = newMessages;
            for (MessageBean message : newMessages) {
                updatePos(message);
            }
        } else if (size > 0) {
            isDataChanged = true;
            for (MessageBean message : newMessages) {
                updatePos(message);
            }
            for (MessageBean message : messages) {
                newMessages.add(message);
            }
            messages = newMessages;
        }
    }

    protected void addOld(List<MessageBean> oldMessages) {
        int size = oldMessages.size();
        // hasMore is set even for an empty page, which ends paging.
        hasMore = (size >= REQUEST_COUNT);
        if (size > 0) {
            for (MessageBean message : oldMessages) {
                updatePos(message);
                // Older messages go to the end, keeping newest-first order.
                messages.add(message);
            }
        }
    }


    private String getKey() {
        return name + "_" + ContextManager.getInstance().getSsoToken();
    }

    protected void clear() {
        posLocalMax = Long.MIN_VALUE;
        posLocalMin = Long.MAX_VALUE;
        messages.clear();
    }

    public void delete(long messageId, boolean isRealDelete) {
        // The break right after remove keeps the for-each from throwing
        // ConcurrentModificationException.
        for (MessageBean message : messages) {
            if (message.getId() == messageId) {
                if (isRealDelete) {
                    messages.remove(message);
                } else {
                    message.setDeleted(true);
                }
                isDataChanged = true;
                break;
            }
        }
    }

    public void show(long messageId) {
        for (MessageBean message : messages) {
            if (message.getId() == messageId) {
                message.setNew(false);
                isDataChanged = true;
                break;
            }
        }
    }

    public int getUnreadCount() {
        int unreadCount = 0;
        for (MessageBean message : messages) {
            if (message.isNew()) {
                unreadCount++;
            }
        }
        return unreadCount;
    }
}
