/*
 * Stand-in for the app's backend, for tests and local runs only: topic and hot spot endpoints of
 * the stand-in server (see StandInServer). Topics and hot spots are seed data; what users post to
 * a topic (its moments, its joined users) and hot spot shares come from the moments the store
 * holds.
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;
import static standin.server.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TopicEndpoints {

    private TopicEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/hotspot/list", TopicEndpoints::hotspotList);
        s.app("/hotspot/detail", TopicEndpoints::hotspotDetail);
        s.app("/comment/addHotspotForward", TopicEndpoints::hotspotForward);
        s.app("/topic/list", TopicEndpoints::topicList);
        s.app("/topic/get", TopicEndpoints::topicGet);
        s.app("/feed/refreshTopicFeeds", r -> MomentEndpoints.topicStream(r, true));
        s.app("/feed/loadTopicFeeds", r -> MomentEndpoints.topicStream(r, false));
    }

    /** A hot spot as the app reads it (HotspotBean): its POIs by tnPoiId, with name, photo and counters. */
    static Map<String, Object> hotspotOut(Store st, Map<String, Object> hotspot) {
        Map<String, Object> m = Store.out(hotspot);
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Map<String, Object> entry : Store.listOf(hotspot.get("_pois"))) {
            Map<String, Object> poi = st.pois.get(lng(entry.get("id")));
            if (poi == null) {
                continue;
            }
            Map<String, Object> counted = st.poiOut(poi, Double.NaN, Double.NaN, null);
            pois.add(map("id", poi.get("tnPoiId"), "name", poi.get("name"), "photo", poi.get("photo"),
                    "description", entry.get("description"), "favCount", counted.get("likeCount"),
                    "hitCount", (int) lng(entry.get("hitCount"))));
        }
        m.put("pois", pois);
        return m;
    }

    /** GET /hotspot/list?city&from&count: [HotspotBean] of that city, in seed order. */
    static Object hotspotList(StandInServer.Req r) {
        r.user();
        String city = r.p("city");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> h : r.store.hotspots.where(h -> str(h.get("city")).equals(city))) {
            list.add(hotspotOut(r.store, h));
        }
        return Store.page(list, r.num("from", 0), r.num("count", 0));
    }

    /** GET /hotspot/detail?id: HotspotBean; HTTP 404 for an unknown id. */
    static Object hotspotDetail(StandInServer.Req r) {
        r.user();
        Map<String, Object> h = r.store.hotspots.get(r.lng("id", 0));
        if (h == null) {
            throw new StandInServer.HttpError(404, "no hotspot");
        }
        return hotspotOut(r.store, h);
    }

    /**
     * POST /comment/addHotspotForward, body hotspotId, sync?, remindUserId?: a moment of type 10
     * (hot spot forward) by the caller; {status:"1", scores}. HTTP 404 for an unknown hot spot.
     */
    static Object hotspotForward(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long hotspotId = r.lng("hotspotId", 0);
        if (st.hotspots.get(hotspotId) == null) {
            throw new StandInServer.HttpError(404, "no hotspot");
        }
        Map<String, Object> feed = st.addFeed(me.userId, "10", "5", hotspotId, 0, null, new ArrayList<>(),
                r.dbl("lat"), r.dbl("lon"));
        feed.put("_sync", r.p("sync"));
        return map("status", "1", "id", feed.get("id"), "scores", st.award(me, "share"));
    }

    /**
     * A topic as the app reads it (TopicBean): status 0 ended, 1 running, 2 not started yet;
     * totalJoinUser counts the users who posted to it; pois groups its POIs under one brand name.
     */
    static Map<String, Object> topicOut(Store st, Map<String, Object> topic) {
        Map<String, Object> m = Store.out(topic);
        long id = lng(topic.get("id"));
        long now = Store.now();
        m.put("status", now < lng(topic.get("startTime")) ? 2 : now > lng(topic.get("endTime")) ? 0 : 1);
        Set<Long> joined = new LinkedHashSet<>();
        for (Map<String, Object> f : st.feeds.where(f -> !Store.isDeleted(f) && lng(f.get("topicId")) == id)) {
            joined.add(lng(f.get("userId")));
        }
        m.put("totalJoinUser", joined.size());
        List<Map<String, Object>> pois = new ArrayList<>();
        for (long poiId : Store.longList(topic.get("_poiIds"))) {
            Map<String, Object> poi = st.pois.get(poiId);
            if (poi != null) {
                pois.add(st.poiOut(poi, Double.NaN, Double.NaN, null));
            }
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        if (!pois.isEmpty()) {
            groups.add(map("brandName", topic.get("title"), "pois", pois));
        }
        m.put("pois", groups);
        m.put("reports", new ArrayList<>());
        return m;
    }

    /** GET /topic/list?ct&cnt: [TopicBean] of the city, newest start first (all cities for "null"). */
    static Object topicList(StandInServer.Req r) {
        r.user();
        String city = r.p("ct");
        List<Map<String, Object>> rows = r.store.topics.where(t -> city == null || city.equals(str(t.get("city"))));
        rows.sort((a, b) -> Long.compare(lng(b.get("startTime")), lng(a.get("startTime"))));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : rows) {
            list.add(topicOut(r.store, t));
        }
        return Store.page(list, 0, r.num("cnt", 0));
    }

    /** GET /topic/get?id: TopicBean; HTTP 404 for an unknown id. */
    static Object topicGet(StandInServer.Req r) {
        r.user();
        Map<String, Object> t = r.store.topics.get(r.lng("id", 0));
        if (t == null) {
            throw new StandInServer.HttpError(404, "no topic");
        }
        return topicOut(r.store, t);
    }
}
