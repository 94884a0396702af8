/*
 * Stand-in for the app's backend, for tests and local runs only: the place search, place detail
 * and the endpoints around them (favourite places, ratings, reports and other feedback, shares,
 * photos, printed codes and coupon use at the counter, nearby places, transit, business areas) of
 * the stand-in server (see StandInServer).
 */
package standin.server;

import static standin.server.Store.dbl;
import static standin.server.Store.lng;
import static standin.server.Store.map;
import static standin.server.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PoiEndpoints {

    /** A business area covers the places within this many metres of its centre. */
    static final double CBD_RADIUS = 1500;

    private PoiEndpoints() {
    }

    static void register(StandInServer s) {
        // The nearby screen's search carries a radius; the result screens' pages by index.
        s.app("/poi/search", r -> r.p("radius") != null ? NearbyEndpoints.search(r) : search(r));
        s.app("/poi/suggestion", PoiEndpoints::suggestion);
        s.app("/poi/getDetail", PoiEndpoints::detail);
        s.cloud("/favorite/likeFavPoi", r -> likePoi(r, true));
        s.cloud("/favorite/dislikeFavPoi", r -> likePoi(r, false));
        s.app("/poi/poiRating", PoiEndpoints::rate);
        s.app("/comment/addPoiForward", PoiEndpoints::forward);
        s.app("/poi/morePics", PoiEndpoints::morePics);
        s.app("/poi/scanQRCode", PoiEndpoints::scanCode);
        s.app("/poi/getAround", PoiEndpoints::around);
        s.app("/poi/masstransit", PoiEndpoints::transit);
        s.app("/poi/arroundLocality", PoiEndpoints::businessAreas);
    }

    /** A place or coupon row of a result list: the place, and the coupon it stands for, if any. */
    private static final class Hit {
        final Map<String, Object> poi;
        final Map<String, Object> coupon;
        final double distance;

        Hit(Map<String, Object> poi, Map<String, Object> coupon, double distance) {
            this.poi = poi;
            this.coupon = coupon;
            this.distance = distance;
        }
    }

    /** A code that stands for no filter: absent, empty, the literal "null", or "00" (all categories). */
    static boolean any(String code) {
        return code == null || code.trim().isEmpty() || "00".equals(code.trim());
    }

    /** Whether the place lies in the business area or district that the code names. */
    static boolean inBusinessArea(Store st, Map<String, Object> poi, String bc) {
        if (any(bc)) {
            return true;
        }
        for (Map<String, Object> cbd : st.cbds.rows.values()) {
            boolean named = bc.equals(String.valueOf(lng(cbd.get("id")))) || bc.equals(cbd.get("_district"));
            if (named && Store.distance(dbl(cbd.get("lat")), dbl(cbd.get("lon")), dbl(poi.get("lat")),
                    dbl(poi.get("lon"))) <= CBD_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** Case-insensitive match of the keyword in the name, label or address. */
    static boolean matchesKeyword(Map<String, Object> poi, String kw) {
        if (kw == null || kw.trim().isEmpty()) {
            return true;
        }
        String k = kw.trim().toLowerCase();
        for (String key : new String[] {"name", "label", "address"}) {
            String v = str(poi.get(key));
            if (v != null && v.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** The running coupons of a place, by id. */
    static List<Map<String, Object>> activeCoupons(Store st, long poiId, long now) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : st.coupons.rows.values()) {
            if (Store.longList(c.get("_poiIds")).contains(poiId) && st.isActive(c, now)
                    && lng(c.get("status")) == 0) {
                list.add(c);
            }
        }
        return list;
    }

    /** Metres from lat/lon, or NaN when the request gave no usable position (absent or 0, 0). */
    static double distanceFrom(double lat, double lon, Map<String, Object> poi) {
        if (Double.isNaN(lat) || Double.isNaN(lon) || (lat == 0 && lon == 0)) {
            return Double.NaN;
        }
        return Store.distance(lat, lon, dbl(poi.get("lat")), dbl(poi.get("lon")));
    }

    /**
     * GET /poi/search?ct, bc, ctg, kw, lat, lon, idx, cnt, fltr, ord, srt: PoiListBean {poiList,
     * couponList, totalResult}. The places of the city (ct) in the business area or district (bc),
     * whose category starts with ctg and whose name, label or address holds kw. With fltr=coupon a
     * row is one running coupon of such a place (extra.couponID), else a row is a place
     * (extra.couponList names its running coupons). Rows are sorted by ord: nearest to lat/lon first
     * for "closer" and "recommend", else by rating ("rating"), average cost ("avg_consume"), newest
     * ("newest") or ending soonest ("ending") coupon; then page idx (a page number) of cnt rows.
     */
    static Object search(StandInServer.Req r) {
        Store st = r.store;
        String city = r.p("ct");
        String bc = r.p("bc");
        String ctg = r.p("ctg");
        String kw = r.p("kw");
        boolean coupons = "coupon".equals(r.p("fltr"));
        String order = r.p("ord");
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        long now = Store.now();
        List<Hit> hits = new ArrayList<>();
        for (Map<String, Object> poi : st.pois.rows.values()) {
            if (!any(city) && !city.equals(poi.get("city"))
                    || !any(ctg) && !String.valueOf(poi.get("category")).startsWith(ctg)
                    || !inBusinessArea(st, poi, bc) || !matchesKeyword(poi, kw)) {
                continue;
            }
            double d = distanceFrom(lat, lon, poi);
            if (coupons) {
                for (Map<String, Object> c : activeCoupons(st, lng(poi.get("id")), now)) {
                    hits.add(new Hit(poi, c, d));
                }
            } else {
                hits.add(new Hit(poi, null, d));
            }
        }
        hits.sort(order(order));
        int cnt = r.num("cnt", 20);
        int page = r.num("idx", 0);
        List<Hit> shown = Store.page(hits, page * cnt, cnt);
        List<Map<String, Object>> poiList = new ArrayList<>();
        Map<Long, Map<String, Object>> couponList = new LinkedHashMap<>();
        Store.Account viewer = r.user();
        for (Hit h : shown) {
            Map<String, Object> row = st.poiOut(h.poi, lat, lon, viewer);
            if (Double.isNaN(h.distance)) {
                row.remove("distance");
            }
            Map<String, Object> extra = new LinkedHashMap<>(Store.mapOf(h.poi.get("extra")));
            if (h.coupon != null) {
                extra.put("couponID", String.valueOf(lng(h.coupon.get("id"))));
                couponList.put(lng(h.coupon.get("id")), st.couponOut(h.coupon, lat, lon, viewer));
            } else {
                List<String> ids = new ArrayList<>();
                for (Map<String, Object> c : activeCoupons(st, lng(h.poi.get("id")), now)) {
                    ids.add(String.valueOf(lng(c.get("id"))));
                    couponList.put(lng(c.get("id")), st.couponOut(c, lat, lon, viewer));
                }
                if (!ids.isEmpty()) {
                    extra.put("couponList", String.join(",", ids));
                }
            }
            row.put("extra", extra);
            poiList.add(row);
        }
        return map("poiList", poiList, "couponList", new ArrayList<>(couponList.values()),
                "totalResult", hits.size());
    }

    /**
     * GET /poi/suggestion?kw, lat, lon, ct, cnt: {keywordList: [{showTerm, searchTerm}]}, the names
     * of the city's places that hold kw (name, label or address), nearest to lat/lon first, at most
     * cnt; none for an empty kw.
     */
    static Object suggestion(StandInServer.Req r) {
        Store st = r.store;
        String kw = r.p("kw");
        String city = r.p("ct");
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        List<Hit> hits = new ArrayList<>();
        if (kw != null && !kw.trim().isEmpty()) {
            for (Map<String, Object> poi : st.pois.rows.values()) {
                if ((any(city) || city.equals(poi.get("city"))) && matchesKeyword(poi, kw)) {
                    hits.add(new Hit(poi, null, distanceFrom(lat, lon, poi)));
                }
            }
        }
        hits.sort(order("closer"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Hit h : Store.page(hits, 0, r.num("cnt", 30))) {
            list.add(map("showTerm", h.poi.get("name"), "searchTerm", h.poi.get("name")));
        }
        return map("keywordList", list);
    }

    /**
     * A place as a list or detail shows it: poiOut with extra.couponList naming its running
     * coupons (the detail keeps only the coupons named there).
     */
    static Map<String, Object> poiWithCoupons(Store st, Map<String, Object> poi, double lat, double lon,
            Store.Account viewer) {
        Map<String, Object> row = st.poiOut(poi, lat, lon, viewer);
        Map<String, Object> extra = new LinkedHashMap<>(Store.mapOf(poi.get("extra")));
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> c : activeCoupons(st, lng(poi.get("id")), Store.now())) {
            ids.add(String.valueOf(lng(c.get("id"))));
        }
        if (!ids.isEmpty()) {
            extra.put("couponList", String.join(",", ids));
        }
        row.put("extra", extra);
        return row;
    }

    /** The moments posted at a place (referenceType "0"), newest first. */
    static List<Map<String, Object>> feedsAt(Store st, long poiId) {
        List<Map<String, Object>> list = st.feeds.where(f -> !Store.isDeleted(f)
                && "0".equals(str(f.get("referenceType"))) && lng(f.get("referenceId")) == poiId);
        list.sort(Comparator.comparingLong((Map<String, Object> f) -> lng(f.get("createTime"))).reversed());
        return list;
    }

    /**
     * GET /poi/getDetail?pid, tpid, fcnt, ccnt, lat, lon: PoiDetailBean {status, poi, labelList,
     * couponList (running), commentList (the ccnt newest moments with text, as PoiCommentBeans),
     * feedList (the fcnt newest moments), userList (their authors), recordcount (all moments),
     * topicList (running topics of the place), hotspotList (hot spots that list it)}; status "0"
     * and no poi for an unknown place.
     */
    static Object detail(StandInServer.Req r) {
        Store st = r.store;
        Map<String, Object> poi = r.lng("pid", 0) > 0 ? st.pois.get(r.lng("pid", 0)) : null;
        if (poi == null && r.lng("tpid", 0) > 0) {
            poi = st.poiByTnPoiId(r.lng("tpid", 0));
        }
        if (poi == null) {
            throw new StandInServer.HttpError(404, "no such place");
        }
        Store.Account viewer = r.user();
        long id = lng(poi.get("id"));
        long now = Store.now();
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        List<Map<String, Object>> couponList = new ArrayList<>();
        for (Map<String, Object> c : activeCoupons(st, id, now)) {
            couponList.add(st.couponOut(c, lat, lon, viewer));
        }
        List<Map<String, Object>> feeds = feedsAt(st, id);
        List<Map<String, Object>> commentList = new ArrayList<>();
        List<Map<String, Object>> feedList = new ArrayList<>();
        Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
        for (Map<String, Object> f : feeds) {
            String content = str(f.get("content"));
            boolean shown = false;
            if (content != null && !content.trim().isEmpty() && commentList.size() < r.num("ccnt", 3)) {
                commentList.add(map("id", f.get("id"), "poiId", id, "feedId", f.get("id"), "userId",
                        f.get("userId"), "type", f.get("type"), "content", content, "photo", f.get("photo"),
                        "rating", f.get("rating"), "createTime", f.get("createTime")));
                shown = true;
            }
            if (feedList.size() < r.num("fcnt", 80)) {
                feedList.add(st.feedOut(f, viewer));
                shown = true;
            }
            Store.Account author = st.accounts.get(lng(f.get("userId")));
            if (shown && author != null) {
                users.put(author.userId, st.userInfo(author, viewer));
            }
        }
        List<Map<String, Object>> topicList = new ArrayList<>();
        for (Map<String, Object> t : st.topics.rows.values()) {
            if (Store.longList(t.get("_poiIds")).contains(id) && lng(t.get("startTime")) <= now
                    && now <= lng(t.get("endTime"))) {
                topicList.add(Store.out(t));
            }
        }
        List<Map<String, Object>> hotspotList = new ArrayList<>();
        for (Map<String, Object> h : st.hotspots.rows.values()) {
            for (Map<String, Object> entry : Store.listOf(h.get("_pois"))) {
                if (lng(entry.get("id")) == id) {
                    hotspotList.add(Store.out(h));
                    break;
                }
            }
        }
        List<String> labels = new ArrayList<>();
        if (poi.get("label") != null) {
            labels.add(str(poi.get("label")));
        }
        return map("status", "1", "poi", poiWithCoupons(st, poi, lat, lon, viewer), "labelList", labels,
                "couponList", couponList, "commentList", commentList, "feedList", feedList,
                "userList", new ArrayList<>(users.values()), "recordcount", feeds.size(),
                "topicList", topicList, "hotspotList", hotspotList);
    }

    /**
     * POST /favorite/likeFavPoi|dislikeFavPoi, body id (a tnPoiId), tok: adds the place to the
     * caller's favourites (newest last) or removes it; {status:"1"}, "0" for an unknown place.
     */
    static Object likePoi(StandInServer.Req r, boolean like) {
        Store st = r.store;
        Store.Account me = r.me();
        long tnPoiId = r.lng("id", 0);
        if (st.poiByTnPoiId(tnPoiId) == null) {
            return map("status", "0", "message", "no such place");
        }
        Map<Long, Long> favourites = st.favPoisOf(me.userId);
        favourites.remove(tnPoiId);
        if (like) {
            favourites.put(tnPoiId, Store.now());
        }
        return map("status", "1");
    }

    /**
     * POST /poi/poiRating, body poiId, ratingJson ({label: stars * 2, "averageCost": "yuan"}), tok:
     * keeps the rating and sets each rated aspect of the place's extra (its label in lower case,
     * e.g. taste) to the mean of all ratings of it, and extra.averageCost to the mean cost given;
     * {status:"1", scores} with the points the rating earns. status "0" for an unknown place or a
     * ratingJson that is not a JSON object.
     */
    static Object rate(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> poi = st.pois.get(r.lng("poiId", 0));
        Map<String, Object> values;
        try {
            values = r.jsonParam("ratingJson");
        } catch (StandInServer.HttpError e) {
            values = null;
        }
        if (poi == null || values == null) {
            return map("status", "0", "message", poi == null ? "no such place" : "no rating");
        }
        long poiId = lng(poi.get("id"));
        st.poiRatings.add(map("poiId", poiId, "_userId", me.userId, "values", values, "createTime", Store.now()));
        Map<String, Object> extra = new LinkedHashMap<>(Store.mapOf(poi.get("extra")));
        for (String key : values.keySet()) {
            double sum = 0;
            int n = 0;
            for (Map<String, Object> rating : st.ratingsOf(poiId)) {
                double v = dbl(Store.mapOf(rating.get("values")).get(key));
                if (!Double.isNaN(v) && v > 0) {
                    sum += v;
                    n++;
                }
            }
            if (n > 0) {
                String name = "averageCost".equals(key) ? key : key.toLowerCase();
                extra.put(name, "averageCost".equals(key) ? String.valueOf(Math.round(sum / n))
                        : String.format(java.util.Locale.ROOT, "%.1f", sum / n));
            }
        }
        poi.put("extra", extra);
        return map("status", "1", "scores", st.award(me, "rating"));
    }

    /**
     * POST /feedback/send, body content, type, contact: keeps the feedback (a place's error report
     * is type POI with JSON content {id, tnPoiId, close, name, tel, ...}; a missing coupon is
     * LACK_COUPON); {status:"1"}, "0" when content or type is empty.
     */
    static Object feedback(StandInServer.Req r) {
        Store.Account user = r.user();
        String content = r.p("content");
        String type = r.p("type");
        if (content == null || content.trim().isEmpty() || type == null || type.trim().isEmpty()) {
            return map("status", "0", "message", "empty feedback");
        }
        r.store.feedback.add(map("type", type, "content", content, "contact", r.p("contact"),
                "_userId", user == null ? null : user.userId, "createTime", Store.now()));
        return map("status", "1");
    }

    /**
     * POST /comment/addPoiForward, body poiId, cntt?, uids? (repeated), sync? ("sina", "qq"),
     * remindUserId?, tok: the caller's moment that forwards the place (type "2", referenceType "0")
     * with the text and the users it names; FeedCommentBean {id, feedId, userId, type "1", content,
     * createTime} plus the points the share earns as scores. HTTP 404 for an unknown place.
     */
    static Object forward(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> poi = st.pois.get(r.lng("poiId", 0));
        if (poi == null) {
            throw new StandInServer.HttpError(404, "no such place");
        }
        String content = r.p("cntt") == null ? "" : r.p("cntt");
        Map<String, Object> feed = st.feeds.add(map("userId", me.userId, "type", "2", "referenceType", "0",
                "referenceId", lng(poi.get("id")), "topicId", 0L, "content", content, "photos", new ArrayList<>(),
                "lat", poi.get("lat"), "lon", poi.get("lon"), "createTime", Store.now(), "status", "1",
                "_likeUsers", new ArrayList<>(), "_uids", r.longs("uids"), "_sync", r.p("sync"),
                "_remindUserId", r.lng("remindUserId", 0)));
        feed.put("_pos", feed.get("id"));
        Map<String, Object> reply = map("id", feed.get("id"), "feedId", feed.get("id"), "userId", me.userId,
                "type", "1", "content", content, "createTime", feed.get("createTime"));
        reply.put("scores", st.award(me, "share"));
        return reply;
    }

    /**
     * GET /poi/morePics?poiId, idx, cnt: PoiFeedBean {feedList, userList, total}: page idx (a page
     * number from 1) of cnt of the place's moments that carry a photo, newest first, with their
     * authors; total counts them all.
     */
    static Object morePics(StandInServer.Req r) {
        Store st = r.store;
        Store.Account viewer = r.user();
        List<Map<String, Object>> withPhoto = new ArrayList<>();
        for (Map<String, Object> f : feedsAt(st, r.lng("poiId", 0))) {
            String photo = str(f.get("photo"));
            if (photo != null && !photo.trim().isEmpty() || !Store.listOf(f.get("photos")).isEmpty()) {
                withPhoto.add(f);
            }
        }
        int cnt = r.num("cnt", 80);
        int page = Math.max(1, r.num("idx", 1));
        List<Map<String, Object>> feedList = new ArrayList<>();
        Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
        for (Map<String, Object> f : Store.page(withPhoto, (page - 1) * cnt, cnt)) {
            feedList.add(st.feedOut(f, viewer));
            Store.Account author = st.accounts.get(lng(f.get("userId")));
            if (author != null) {
                users.put(author.userId, st.userInfo(author, viewer));
            }
        }
        return map("feedList", feedList, "userList", new ArrayList<>(users.values()), "total", withPhoto.size());
    }

    /**
     * GET /poi/scanQRCode?code, lat, lon: what a printed code names. A place's code is "TTXP" and
     * its tnPoiId in six digits (TTXP002001), a coupon's "TTXC" and its id in six digits
     * (TTXC003001), ten characters either way, as the manual entry takes. A place gives
     * PoiDetailBean {status "1", poi}; a running coupon gives {status "1", poi (its nearest
     * place), couponInst} and the caller keeps that coupon instance (status "0", unused); an unknown
     * or ended one gives {status "6"} (the app's "code does not exist").
     */
    static Object scanCode(StandInServer.Req r) {
        Store st = r.store;
        Store.Account viewer = r.user();
        String code = r.p("code") == null ? "" : r.p("code").trim().toUpperCase();
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        long number = code.length() == 10 && code.substring(4).chars().allMatch(Character::isDigit)
                ? Long.parseLong(code.substring(4)) : -1;
        if (code.startsWith("TTXP") && st.poiByTnPoiId(number) != null) {
            return map("status", "1", "poi", poiWithCoupons(st, st.poiByTnPoiId(number), lat, lon, viewer));
        }
        Map<String, Object> coupon = code.startsWith("TTXC") ? st.coupons.get(number) : null;
        if (coupon != null && st.isActive(coupon, Store.now()) && viewer != null) {
            Map<String, Object> out = st.couponOut(coupon, lat, lon, viewer);
            @SuppressWarnings("unchecked")
            Map<String, Object> poi = (Map<String, Object>) out.get("poiInfo");
            Map<String, Object> inst = st.couponInsts.add(map("couponId", number, "poiId",
                    poi == null ? 0L : poi.get("id"), "userId", viewer.userId, "status", "0",
                    "createTime", Store.now(), "_userId", viewer.userId));
            Map<String, Object> instOut = Store.out(inst);
            instOut.put("couponJson", out);
            instOut.put("poiInfo", poi);
            return map("status", "1", "poi", poi, "couponInst", instOut);
        }
        return map("status", "6", "message", "no such code");
    }

    /**
     * GET /poi/getAround?ct, kw, lat, lon, idx, cnt: PoiListBean {poiList, couponList, totalResult}
     * of the places (of the city ct, when given) whose name, label or address holds kw, nearest to
     * lat/lon first; page idx (a page number from 0) of cnt.
     */
    static Object around(StandInServer.Req r) {
        Store st = r.store;
        String city = r.p("ct");
        String kw = r.p("kw");
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        List<Hit> hits = new ArrayList<>();
        for (Map<String, Object> poi : st.pois.rows.values()) {
            if ((any(city) || city.equals(poi.get("city"))) && matchesKeyword(poi, kw)) {
                hits.add(new Hit(poi, null, distanceFrom(lat, lon, poi)));
            }
        }
        hits.sort(order("closer"));
        int cnt = r.num("cnt", 20);
        List<Map<String, Object>> poiList = new ArrayList<>();
        for (Hit h : Store.page(hits, r.num("idx", 0) * cnt, cnt)) {
            poiList.add(poiWithCoupons(st, h.poi, lat, lon, r.user()));
        }
        return map("poiList", poiList, "couponList", new ArrayList<>(), "totalResult", hits.size());
    }

    /** Transit lines with a stop within this many metres of a place serve it. */
    static final double TRANSIT_REACH = 1000;

    /** Business areas within this many metres of a place are around it. */
    static final double CBD_REACH = 3000;

    /**
     * GET /poi/masstransit?pid: [TransitBean {id, name, type, upRoute, downRoute, cur, distance}]:
     * the lines of the place's city with a stop within TRANSIT_REACH of it, cur naming their stop
     * nearest to it and distance its metres, nearest first.
     */
    static Object transit(StandInServer.Req r) {
        Store st = r.store;
        Map<String, Object> poi = st.pois.get(r.lng("pid", 0));
        List<Map<String, Object>> lines = new ArrayList<>();
        if (poi == null) {
            return lines;
        }
        for (Map<String, Object> line : st.transits.rows.values()) {
            if (!String.valueOf(line.get("city")).equals(poi.get("city"))) {
                continue;
            }
            Map<String, Object> nearest = null;
            double best = Double.MAX_VALUE;
            for (String route : new String[] {"upRoute", "downRoute"}) {
                for (Map<String, Object> stop : Store.listOf(Store.mapOf(line.get(route)).get("stops"))) {
                    double d = Store.distance(dbl(poi.get("lat")), dbl(poi.get("lon")), dbl(stop.get("lat")),
                            dbl(stop.get("lon")));
                    if (d < best) {
                        best = d;
                        nearest = stop;
                    }
                }
            }
            if (nearest != null && best <= TRANSIT_REACH) {
                Map<String, Object> out = Store.out(line);
                out.put("cur", nearest.get("id"));
                out.put("distance", Math.max(1, Math.round(best)));
                lines.add(out);
            }
        }
        lines.sort(Comparator.comparingLong(l -> lng(l.get("distance"))));
        return lines;
    }

    /**
     * GET /poi/arroundLocality?pid: [CbdBean {id, name, distance}]: the business areas of the
     * place's city within CBD_REACH of it, nearest first.
     */
    static Object businessAreas(StandInServer.Req r) {
        Store st = r.store;
        Map<String, Object> poi = st.pois.get(r.lng("pid", 0));
        List<Map<String, Object>> list = new ArrayList<>();
        if (poi == null) {
            return list;
        }
        for (Map<String, Object> cbd : st.cbds.rows.values()) {
            double d = Store.distance(dbl(poi.get("lat")), dbl(poi.get("lon")), dbl(cbd.get("lat")), dbl(cbd.get("lon")));
            if (String.valueOf(cbd.get("city")).equals(poi.get("city")) && d <= CBD_REACH) {
                list.add(map("id", cbd.get("id"), "name", cbd.get("name"), "distance", Math.max(1, Math.round(d))));
            }
        }
        list.sort(Comparator.comparingLong(c -> lng(c.get("distance"))));
        return list;
    }

    /** The code printed for a coupon: its own qrCode, else "TTXC" and its id in six digits. */
    static String couponCode(Map<String, Object> coupon) {
        String own = str(coupon.get("qrCode"));
        return own != null && !own.isEmpty() ? own : String.format("TTXC%06d", lng(coupon.get("id")));
    }

    private static Comparator<Hit> order(String order) {
        Comparator<Hit> nearest = Comparator.comparingDouble(h -> Double.isNaN(h.distance) ? 0 : h.distance);
        Comparator<Hit> byId = Comparator.comparingLong(h -> lng(h.poi.get("id")));
        if ("rating".equals(order)) {
            return Comparator.<Hit>comparingDouble(h -> -dbl(h.poi.get("rating"))).thenComparing(nearest);
        }
        if ("avg_consume".equals(order)) {
            return Comparator.<Hit>comparingDouble(h -> {
                double cost = dbl(Store.mapOf(h.poi.get("extra")).get("averageCost"));
                return Double.isNaN(cost) ? Double.MAX_VALUE : cost;
            }).thenComparing(nearest);
        }
        if ("newest".equals(order)) {
            return Comparator.<Hit>comparingLong(h -> -lng(h.coupon == null ? null : h.coupon.get("beginTime")))
                    .thenComparing(nearest);
        }
        if ("ending".equals(order)) {
            return Comparator.<Hit>comparingLong(h -> lng(h.coupon == null ? null : h.coupon.get("endTime")))
                    .thenComparing(nearest);
        }
        return nearest.thenComparing(byId);
    }
}
