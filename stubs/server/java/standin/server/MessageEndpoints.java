/*
 * Stand-in for the app's backend, for tests and local runs only: message counts, unread messages
 * and the IM push stream of the stand-in server (see StandInServer).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

final class MessageEndpoints {

    /** How long one IM long-poll stays open; the app then reconnects. */
    static final long IM_HOLD_MILLIS = 60_000;

    private MessageEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/message/getMsgCountList", MessageEndpoints::counts);
        s.app("/message/getUnReadMsgList", MessageEndpoints::unread);
        s.app("/relationship/getInviteFriends", MessageEndpoints::invitations);
        s.path(StandInServer.IM, MessageEndpoints::imStream);
    }

    /**
     * GET /message/getMsgCountList: {"1": pending friend invitations, "14": unread reminders,
     * "16": unread inner messages, and any other type with unread rows} (int values). Zeros
     * without a token.
     */
    static Object counts(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.user();
        Map<String, Object> counts = new TreeMap<>();
        counts.put("1", 0);
        counts.put("14", 0);
        counts.put("16", 0);
        if (me != null) {
            for (Map<String, Object> m : st.unreadMessages(me.userId, null)) {
                String type = String.valueOf(m.get("name"));
                counts.put(type, (Integer) counts.getOrDefault(type, 0) + 1);
            }
            counts.put("1", st.invitations.count(i -> lng(i.get("_to")) == me.userId
                    && "pending".equals(i.get("_state"))));
        }
        return counts;
    }

    /**
     * GET /message/getUnReadMsgList?msgType&maxCount (0 = all): TTXMessageListBean {messageList
     * (oldest first, "new": true), feedList (the moments that reminders point to)}. What is served
     * is then marked read.
     */
    static Object unread(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.user();
        List<Map<String, Object>> messages = new ArrayList<>();
        List<Map<String, Object>> feeds = new ArrayList<>();
        if (me != null) {
            List<Map<String, Object>> rows = Store.page(st.unreadMessages(me.userId, r.p("msgType")), 0,
                    r.num("maxCount", 0));
            Map<Long, Map<String, Object>> feedById = new LinkedHashMap<>();
            for (Map<String, Object> row : rows) {
                messages.add(Store.out(row));
                if ("feed".equals(row.get("attachmentType"))) {
                    Map<String, Object> feed = st.feeds.get(lng(row.get("attachmentId")));
                    if (feed != null) {
                        feedById.put(lng(feed.get("id")), st.feedOut(feed, me));
                    }
                }
                row.put("new", false);
            }
            feeds.addAll(feedById.values());
        }
        return map("messageList", messages, "feedList", feeds);
    }

    /**
     * GET /relationship/getInviteFriends?idx&cnt (cnt 0 = all): [InvitedMsgBean {userId, nickName,
     * photo, comment}] of the invitations still pending to me, oldest first; [] without a token.
     */
    static Object invitations(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        if (me != null) {
            List<Map<String, Object>> pending = st.invitations.where(i -> lng(i.get("_to")) == me.userId
                    && "pending".equals(i.get("_state")));
            for (Map<String, Object> i : Store.page(pending, r.num("idx", 0), r.num("cnt", 0))) {
                Store.Account from = st.accounts.get(lng(i.get("_from")));
                list.add(map("userId", lng(i.get("_from")), "nickName", from == null ? "" : from.getNickName(),
                        "photo", from == null ? null : from.profile.get("photo"), "comment", i.get("comment")));
            }
        }
        return list;
    }

    /**
     * GET {im}?ssoToken&gz=1: the push stream. Frames of [4-byte big-endian length N][1 byte
     * encoding][N bytes of UTF-8 JSON]. The first frame is the clock frame {"status":"-1",
     * "message":"<server ms>"}; then each MessageBean added for the user while the stream is open.
     * Frames are always plain (encoding 0): the app's gzip reader buffers past the end of a frame.
     * The stream ends after IM_HOLD_MILLIS or when the server stops.
     */
    static Object imStream(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long userId = me.userId;
        BlockingQueue<Map<String, Object>> queue = st.openStream(userId);
        return (StandInServer.StreamBody) ex -> stream(st, userId, queue, ex);
    }

    private static void stream(Store st, long userId, BlockingQueue<Map<String, Object>> queue,
            HttpExchange ex) throws IOException {
        Map<String, Object> pending = null;
        try {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, 0);
            OutputStream os = ex.getResponseBody();
            frame(os, map("status", "-1", "message", String.valueOf(Store.now())));
            long end = Store.now() + IM_HOLD_MILLIS;
            while (true) {
                long left = end - Store.now();
                pending = left <= 0 ? null : queue.poll(left, TimeUnit.MILLISECONDS);
                if (pending == null || pending == Store.STOP) {
                    pending = null;
                    break;
                }
                frame(os, pending);
                pending = null;
            }
            os.close();
        } catch (IOException e) {
            // the app closed the connection; it reconnects on its own
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (st) {
                st.closeStream(userId, queue);
                // chat messages that were handed to this stream but not written become unread again
                if (pending != null) {
                    queue.add(pending);
                }
                for (Map<String, Object> m : queue) {
                    if (m != Store.STOP && "5".equals(m.get("name"))) {
                        st.markUnread(lng(m.get("id")));
                    }
                }
            }
        }
    }

    private static void frame(OutputStream os, Map<String, Object> json) throws IOException {
        byte[] content = StandInServer.JSON.writeValueAsBytes(json);
        int n = content.length;
        os.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n, 0});
        os.write(content);
        os.flush();
    }
}
