/*
 * Stand-in for the app's backend, for tests and local runs only: moment (feed), comment, praise,
 * photo upload and report endpoints of the stand-in server (see StandInServer).
 *
 * Each moment takes the next stream position (_pos) when it is posted, so it comes at the head of
 * every stream it belongs to. A refresh (pos 0, or below the first position) answers the newest
 * cnt records, a refresh from a position the records after it; a load answers the cnt records
 * before the position, newest first. POI streams page by feed id instead (the app derives their
 * records from the feeds).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;
import static standin.server.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class MomentEndpoints {

    private MomentEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/photo/upload", MomentEndpoints::upload);
        s.app("/feed/refresh", r -> friendsStream(r, true));
        s.app("/feed/load", r -> friendsStream(r, false));
        s.app("/feed/refreshProfileFeeds", r -> profileStream(r, true));
        s.app("/feed/loadProfileFeeds", r -> profileStream(r, false));
        s.app("/poi/refreshFeed", r -> poiStream(r, true));
        s.app("/poi/loadFeed", r -> poiStream(r, false));
        s.app("/feed/get", MomentEndpoints::detail);
        s.app("/feed/like", r -> like(r, true));
        s.app("/feed/unlike", r -> like(r, false));
        s.app("/feed/del", MomentEndpoints::delete);
        s.app("/comment/addPoiComment", MomentEndpoints::post);
        s.app("/comment/addFeedComment", MomentEndpoints::comment);
        s.app("/comment/delFeedComment", MomentEndpoints::deleteComment);
        s.app("/comment/addFeedForward", MomentEndpoints::forward);
    }

    /** POST /photo/upload?pid=name, body the raw image bytes: kept under pid for the media path. */
    static Object upload(StandInServer.Req r) {
        String pid = r.p("pid");
        if (pid == null || pid.isEmpty() || r.body.length == 0) {
            throw new StandInServer.HttpError(400, "no pid or no bytes");
        }
        r.store.photos.put(pid, r.body);
        return map("status", "1", "pid", pid);
    }

    // ---- streams ------------------------------------------------------------------------------

    /** GET /feed/refresh|load?stnm&pos&cnt&type: the caller's and the friends' moments (stnm 0). */
    static Object friendsStream(StandInServer.Req r, boolean refresh) {
        Store st = r.store;
        Store.Account me = r.me();
        Set<Long> types = types(r);
        Set<Long> authors = r.num("stnm", 0) == 0 ? st.streamAuthors(me.userId) : Set.of();
        return stream(r, me, refresh, false, f -> authors.contains(lng(f.get("userId")))
                && types.contains(lng(f.get("type"))));
    }

    /** GET /feed/refreshProfileFeeds|loadProfileFeeds?id&pos&cnt&type: one user's moments. */
    static Object profileStream(StandInServer.Req r, boolean refresh) {
        Store.Account viewer = r.user();
        long userId = r.lng("id", viewer == null ? 0 : viewer.userId);
        Set<Long> types = types(r);
        return stream(r, viewer, refresh, false, f -> lng(f.get("userId")) == userId
                && types.contains(lng(f.get("type"))));
    }

    /** GET /poi/refreshFeed|loadFeed?pid&pos&cnt: the moments posted at a POI, paged by feed id. */
    static Object poiStream(StandInServer.Req r, boolean refresh) {
        long poiId = r.lng("pid", 0);
        return stream(r, r.user(), refresh, true, f -> "0".equals(str(f.get("referenceType")))
                && lng(f.get("referenceId")) == poiId);
    }

    /** GET /feed/refreshTopicFeeds|loadTopicFeeds?topicId&pos&cnt: the moments posted to a topic. */
    static Object topicStream(StandInServer.Req r, boolean refresh) {
        long topicId = r.lng("topicId", 0);
        return stream(r, r.user(), refresh, false, f -> lng(f.get("topicId")) == topicId);
    }

    /** The type list of the request ("0,2,5"), or every type when none is sent. */
    private static Set<Long> types(StandInServer.Req r) {
        Set<Long> types = new LinkedHashSet<>(r.longs("type"));
        if (types.isEmpty()) {
            for (long t = 0; t <= 11; t++) {
                types.add(t);
            }
        }
        return types;
    }

    /** A FeedStreamBean of the live moments that pass the test, paged by pos (see the class). */
    private static Map<String, Object> stream(StandInServer.Req r, Store.Account viewer, boolean refresh,
            boolean byId, Predicate<Map<String, Object>> test) {
        Store st = r.store;
        long pos = r.lng("pos", 0);
        int cnt = r.num("cnt", 20);
        String key = byId ? "id" : "_pos";
        List<Map<String, Object>> rows = st.feeds.where(f -> !Store.isDeleted(f) && test.test(f));
        rows.sort((a, b) -> Long.compare(lng(b.get(key)), lng(a.get(key))));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> f : rows) {
            long p = lng(f.get(key));
            boolean wanted = refresh ? pos <= 0 || p > pos : p < pos;
            if (wanted) {
                page.add(f);
            }
        }
        page = Store.page(page, 0, cnt);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> f : page) {
            records.add(map("feedId", f.get("id"), "pos", lng(f.get(key))));
        }
        Map<String, Object> bean = embed(st, page, viewer);
        bean.put("recordList", records);
        return bean;
    }

    /**
     * feedList (the moments, the originals they forward, each with its comments), and the POIs,
     * coupons, hot spots, topics and users they name.
     */
    static Map<String, Object> embed(Store st, List<Map<String, Object>> feeds, Store.Account viewer) {
        Map<Long, Map<String, Object>> feedList = new LinkedHashMap<>();
        Set<Long> users = new LinkedHashSet<>();
        Map<Long, Object> pois = new LinkedHashMap<>();
        Map<Long, Object> coupons = new LinkedHashMap<>();
        Map<Long, Object> hotspots = new LinkedHashMap<>();
        Map<Long, Object> topics = new LinkedHashMap<>();
        List<Map<String, Object>> todo = new ArrayList<>(feeds);
        for (int i = 0; i < todo.size(); i++) {
            Map<String, Object> f = todo.get(i);
            long id = lng(f.get("id"));
            if (feedList.containsKey(id)) {
                continue;
            }
            Map<String, Object> out = st.feedOut(f, viewer);
            List<Map<String, Object>> commentList = st.commentsOf(id);
            out.put("commentList", commentList);
            feedList.put(id, out);
            users.add(lng(f.get("userId")));
            users.addAll(Store.longList(f.get("_likeUsers")));
            for (Map<String, Object> c : commentList) {
                users.add(lng(c.get("userId")));
                if (lng(c.get("replyUserId")) > 0) {
                    users.add(lng(c.get("replyUserId")));
                }
            }
            long ref = lng(f.get("referenceId"));
            String refType = str(f.get("referenceType"));
            if ("2".equals(refType) && st.feeds.get(ref) != null) {
                todo.add(st.feeds.get(ref));
            } else if ("0".equals(refType) && st.pois.get(ref) != null) {
                pois.put(ref, st.poiOut(st.pois.get(ref), Double.NaN, Double.NaN, viewer));
            } else if ("1".equals(refType) && st.coupons.get(ref) != null) {
                coupons.put(ref, st.couponOut(st.coupons.get(ref), Double.NaN, Double.NaN, viewer));
            } else if ("5".equals(refType) && st.hotspots.get(ref) != null) {
                hotspots.put(ref, TopicEndpoints.hotspotOut(st, st.hotspots.get(ref)));
            } else if ("4".equals(refType)) {
                users.add(ref);
            }
            long topicId = lng(f.get("topicId"));
            if (topicId > 0 && st.topics.get(topicId) != null) {
                topics.put(topicId, TopicEndpoints.topicOut(st, st.topics.get(topicId)));
            }
        }
        List<Map<String, Object>> userList = new ArrayList<>();
        for (long userId : users) {
            Store.Account a = st.accounts.get(userId);
            if (a != null) {
                userList.add(st.userInfo(a, viewer));
            }
        }
        return map("feedList", new ArrayList<>(feedList.values()), "poiList", new ArrayList<>(pois.values()),
                "couponList", new ArrayList<>(coupons.values()), "couponInstList", new ArrayList<>(),
                "userList", userList, "topicList", new ArrayList<>(topics.values()),
                "hotspotList", new ArrayList<>(hotspots.values()));
    }

    // ---- one moment ---------------------------------------------------------------------------

    private static Map<String, Object> liveFeed(Store st, long id) {
        Map<String, Object> f = st.feeds.get(id);
        if (f == null || Store.isDeleted(f)) {
            throw new StandInServer.HttpError(404, "no moment " + id);
        }
        return f;
    }

    /**
     * GET /feed/get?fid&cnt&feedfwcnt: FeedDetailBean {feed (with comments), poi, coupon,
     * commentList, feedfw, hotspotList, userList}; HTTP 404 for a deleted or unknown moment.
     */
    static Object detail(StandInServer.Req r) {
        Store st = r.store;
        Store.Account viewer = r.user();
        Map<String, Object> f = liveFeed(st, r.lng("fid", 0));
        Map<String, Object> embedded = embed(st, List.of(f), viewer);
        Map<String, Object> feed = Store.listOf(embedded.get("feedList")).get(0);
        long id = lng(f.get("id"));
        List<Map<String, Object>> forwards = new ArrayList<>();
        for (Map<String, Object> c : st.comments.where(c -> lng(c.get("feedId")) == id && "1".equals(str(c.get("type"))))) {
            forwards.add(Store.out(c));
        }
        List<Map<String, Object>> pois = Store.listOf(embedded.get("poiList"));
        List<Map<String, Object>> coupons = Store.listOf(embedded.get("couponList"));
        return map("feed", feed, "poi", pois.isEmpty() ? null : pois.get(0), "coupon", coupons.isEmpty() ? null : coupons.get(0),
                "commentList", Store.page(st.commentsOf(id), 0, r.num("cnt", 0)),
                "feedfw", Store.page(forwards, 0, r.num("feedfwcnt", 0) <= 0 ? forwards.size() : r.num("feedfwcnt", 0)),
                "hotspotList", embedded.get("hotspotList"), "userList", embedded.get("userList"));
    }

    /** GET /feed/like|unlike?fid: adds or removes the caller's praise; FeedLikeBean {status, count, id}. */
    static Object like(StandInServer.Req r, boolean like) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> f = liveFeed(st, r.lng("fid", 0));
        List<Long> likeUsers = Store.longList(f.get("_likeUsers"));
        likeUsers.remove(me.userId);
        if (like) {
            likeUsers.add(me.userId);
        }
        f.put("_likeUsers", likeUsers);
        return map("status", "1", "message", null, "count", likeUsers.size(), "id", f.get("id"));
    }

    /** GET /feed/del?fid: the caller's own moment is marked deleted (status "3"); else status "0". */
    static Object delete(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> f = st.feeds.get(r.lng("fid", 0));
        if (f == null || Store.isDeleted(f) || lng(f.get("userId")) != me.userId) {
            return map("status", "0", "message", "not your moment");
        }
        f.put("status", "3");
        return map("status", "1");
    }

    /**
     * POST /comment/addPoiComment, body poiId (-1 none), cntt, pid+pw+ph or pids..., topicId?,
     * sync?, forward?: a moment of the caller (type "0" at a POI, else "5"); PoiCommentBean with
     * its feedId. A moment with neither text nor photo gets HTTP 400, as the app refuses it. With
     * forward=1 the body is a copy of a moment (its text, photos and POI, not its id): the newest
     * live moment alike is forwarded, as /comment/addFeedForward does. A moment at a POI of a
     * running topic joins that topic when no topicId comes (the app sends none when joining).
     */
    static Object post(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        String text = r.p("cntt");
        List<String> photos = new ArrayList<>();
        if (r.p("pid") != null && !r.p("pid").isEmpty()) {
            photos.add(r.p("pid"));
        }
        photos.addAll(r.all("pids"));
        if ((text == null || text.trim().isEmpty()) && photos.isEmpty()) {
            throw new StandInServer.HttpError(400, "an empty moment");
        }
        long poiId = r.lng("poiId", -1);
        boolean atPoi = poiId > 0 && st.pois.get(poiId) != null;
        Map<String, Object> original = null;
        if (r.bool("forward", false)) {
            for (Map<String, Object> o : st.feeds.where(o -> !Store.isDeleted(o) && !Store.isForward(o)
                    && (text == null ? "" : text).equals(o.get("content")) && photos.equals(o.get("photos"))
                    && (!atPoi || lng(o.get("referenceId")) == poiId))) {
                original = o;
            }
        }
        long now = Store.now();
        long topicId = r.lng("topicId", 0);
        for (Map<String, Object> t : st.topics.where(t -> atPoi && Store.longList(t.get("_poiIds")).contains(poiId)
                && lng(t.get("startTime")) <= now && now <= lng(t.get("endTime")))) {
            topicId = topicId == 0 ? lng(t.get("id")) : topicId;
        }
        Map<String, Object> f = original != null ? addForward(st, me, original, "", r)
                : st.addFeed(me.userId, atPoi ? "0" : "5", atPoi ? "0" : null,
                atPoi ? poiId : 0, topicId, text == null ? "" : text, photos,
                r.dbl("lat"), r.dbl("lon"));
        if (photos.size() == 1) {
            f.put("photoWidth", r.dbl("pw"));
            f.put("photoHeight", r.dbl("ph"));
        }
        f.put("_sync", r.p("sync"));
        return map("status", "1", "id", f.get("id"), "poiId", atPoi ? poiId : 0, "feedId", f.get("id"),
                "userId", me.userId, "type", f.get("type"), "content", f.get("content"),
                "photo", f.get("photo"), "createTime", f.get("createTime"));
    }

    /** POST /comment/addFeedComment, body fid, cntt, replyUserId?: FeedCommentBean (type "0"). */
    static Object comment(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> f = liveFeed(st, r.lng("fid", 0));
        String text = r.p("cntt");
        if (text == null || text.trim().isEmpty()) {
            throw new StandInServer.HttpError(400, "an empty comment");
        }
        Map<String, Object> c = st.comments.add(map("feedId", f.get("id"), "userId", me.userId,
                "replyUserId", r.lng("replyUserId", 0), "type", "0", "content", text, "createTime", Store.now()));
        return Store.out(c);
    }

    /**
     * GET /comment/delFeedComment?id&tp: removes a comment the caller wrote, or one on the caller's
     * moment; status "1", else "0".
     */
    static Object deleteComment(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> c = st.comments.get(r.lng("id", 0));
        Map<String, Object> f = c == null ? null : st.feeds.get(lng(c.get("feedId")));
        if (c == null || lng(c.get("userId")) != me.userId && (f == null || lng(f.get("userId")) != me.userId)) {
            return map("status", "0", "message", "not your comment");
        }
        st.comments.remove(lng(c.get("id")));
        return map("status", "1");
    }

    /**
     * POST /comment/addFeedForward, body fid, cntt, sync?, uids?: a moment of type "3" that
     * forwards the moment, and a forward row (type "1") on it; FeedCommentBean + scores.
     */
    static Object forward(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> f = liveFeed(st, r.lng("fid", 0));
        String text = r.p("cntt") == null ? "" : r.p("cntt");
        Map<String, Object> c = st.comments.get(lng(addForward(st, me, f, text, r).get("_forwardId")));
        Map<String, Object> out = Store.out(c);
        out.put("scores", st.award(me, "share"));
        return out;
    }

    /** The caller's moment of type "3" forwarding f, with the forward row (type "1") as _forwardId. */
    static Map<String, Object> addForward(Store st, Store.Account me, Map<String, Object> f, String text,
            StandInServer.Req r) {
        Map<String, Object> feed = st.addFeed(me.userId, "3", "2", lng(f.get("id")), 0, text, new ArrayList<>(),
                r.dbl("lat"), r.dbl("lon"));
        feed.put("_forwardId", st.comments.add(map("feedId", f.get("id"), "userId", me.userId,
                "replyUserId", 0L, "type", "1", "content", text, "createTime", Store.now())).get("id"));
        return feed;
    }
}
