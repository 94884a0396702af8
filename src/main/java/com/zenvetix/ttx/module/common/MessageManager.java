/*
 * Holds three lazily created message caches and fetches newer or older messages into them over the
 * network. Each query method reads a position from its cache and sends either a refresh request
 * from posLocalMax or a load request from posLocalMin, with a fixed constant tied to that cache.
 * On a reply it adds the returned messages to the cache's new or old end through addNew or addOld,
 * then reports how many arrived. Cache creation, store() and clear() are synchronized on the
 * single instance so they do not interleave. store() persists only caches that already exist, and
 * clear() drops them without storing.
 */
package com.zenvetix.ttx.module.common;

import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.MessageLoadRequest;
import com.zenvetix.ttx.network.protocal.MessageRefreshRequest;
import com.zenvetix.ttx.network.protocal.MessageRefreshResponse;
import com.fenvovel.ttx.data.protocol.beans.MessageBean;

import java.util.List;

public class MessageManager {

    public interface IMessageCallback {
        void success(int count);

        void fail();
    }


    /**
     * Created eagerly when the class loads, so getInstance needs no null check or lock.
     */
    private static MessageManager manager = new MessageManager();
    /**
     * Package-private and null until first requested through its getter, and again after clear().
     */
    MessageCache remindsCache;
    MessageCache poiInformsCache;
    MessageCache opInformsCache;

    private MessageManager() {

    }

    public static MessageManager getInstance() {
        return manager;
    }

    /**
     * Creates the cache on first use; synchronized so two threads cannot each build a separate
     * cache of the same kind.
     */
    public synchronized MessageCache getRemindsCache() {
        if (remindsCache == null) {
            remindsCache = new MessageCache(MessageCache.MESSAGE_REMINDS);
        }
        return remindsCache;
    }

    public synchronized MessageCache getPoiInformsCache() {
        if (poiInformsCache == null) {
            poiInformsCache = new MessageCache(MessageCache.MESSAGE_POI_INFORMS);
        }
        return poiInformsCache;
    }

    public synchronized MessageCache getOpInformsCache() {
        if (opInformsCache == null) {
            opInformsCache = new MessageCache(MessageCache.MESSAGE_OP_INFORMS);
        }
        return opInformsCache;
    }

    /**
     * A null field is skipped rather than created just to be stored.
     */
    public synchronized void store() {
        if (remindsCache != null) {
            remindsCache.store();
        }
        if (poiInformsCache != null) {
            poiInformsCache.store();
        }
        if (opInformsCache != null) {
            opInformsCache.store();
        }
    }

    public synchronized void queryNewReminds(final IMessageCallback callback) {
        final MessageCache cache = getRemindsCache();
        // Asks for messages past the highest position held locally; reminds use the constant 14
        // here and in queryOldReminds.
        MessageRefreshRequest request = new MessageRefreshRequest(cache.posLocalMax,
                14);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                MessageRefreshResponse messageRefreshResponse = new MessageRefreshResponse(
                        response);
                List<MessageBean> messages = messageRefreshResponse
                        .getMessages();
                // A null list means failure. The size is taken before the list goes to the cache,
                // so the count reported is the number received. Callbacks are called without a
                // null check, so callers must pass one.
                if (messages != null) {
                    int size = messages.size();
                    // The cache is fetched again through the getter instead of the captured one,
                    // so if clear() ran while the request was in flight the messages land in a new
                    // cache, not a dropped one.
                    getRemindsCache().addNew(messages);
                    callback.success(size);
                } else {
                    callback.fail();
                }
            }

        });
    }

    public synchronized void queryNewPoiInforms(final IMessageCallback callback) {
        final MessageCache cache = getPoiInformsCache();
        // Same flow as queryNewReminds, but against the poi informs cache with constant 15.
        MessageRefreshRequest request = new MessageRefreshRequest(cache.posLocalMax,
                15);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                MessageRefreshResponse messageRefreshResponse = new MessageRefreshResponse(
                        response);
                List<MessageBean> messages = messageRefreshResponse
                        .getMessages();
                if (messages != null) {
                    int size = messages.size();
                    getPoiInformsCache().addNew(messages);
                    callback.success(size);
                } else {
                    callback.fail();
                }
            }

        });
    }

    public synchronized void queryNewOpInforms(IMessageCallback callback) {
    }

    public synchronized void addWelcomeMessage(String title, boolean isNew) {
    }


    /**
     * Pages backwards: the request starts from the lowest position held locally and the reply goes
     * in through addOld. The reply is parsed with the same response class as refreshes.
     */
    public synchronized void queryOldReminds(final IMessageCallback callback) {
        final MessageCache cache = getRemindsCache();
        MessageLoadRequest request = new MessageLoadRequest(cache.posLocalMin,
                14);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                MessageRefreshResponse messageRefreshResponse = new MessageRefreshResponse(
                        response);
                List<MessageBean> messages = messageRefreshResponse
                        .getMessages();
                if (messages != null) {
                    int size = messages.size();
                    getRemindsCache().addOld(messages);
                    callback.success(size);
                } else {
                    callback.fail();
                }
            }

        });
    }

    public synchronized void queryOldPoiInforms(final IMessageCallback callback) {
        final MessageCache cache = getPoiInformsCache();
        MessageLoadRequest request = new MessageLoadRequest(cache.posLocalMin,
                15);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                MessageRefreshResponse messageRefreshResponse = new MessageRefreshResponse(
                        response);
                List<MessageBean> messages = messageRefreshResponse
                        .getMessages();
                if (messages != null) {
                    int size = messages.size();
                    getPoiInformsCache().addOld(messages);
                    callback.success(size);
                } else {
                    callback.fail();
                }
            }

        });
    }

    public synchronized void queryOldOpInforms(final IMessageCallback callback) {
        final MessageCache cache = getOpInformsCache();
        // Older op informs use the constant 16, with the same load-then-addOld flow.
        MessageLoadRequest request = new MessageLoadRequest(cache.posLocalMin,
                16);
        NetworkTask.execute(request, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                MessageRefreshResponse messageRefreshResponse = new MessageRefreshResponse(
                        response);
                List<MessageBean> messages = messageRefreshResponse
                        .getMessages();
                if (messages != null) {
                    int size = messages.size();
                    getOpInformsCache().addOld(messages);
                    callback.success(size);
                } else {
                    callback.fail();
                }
            }

        });
    }

    /**
     * Drops all three caches without persisting them, so call store() first to keep their
     * contents; the next getter call builds a new cache.
     */
    public synchronized void clear() {
        remindsCache = null;
        poiInformsCache = null;
        opInformsCache = null;
    }


}
