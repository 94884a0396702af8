/*
 * Stand-in for the app's backend, for tests and local runs only: favourites, coupon replacement
 * and recent-browsing endpoints of the stand-in server (see StandInServer).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FavoriteEndpoints {

    private FavoriteEndpoints() {
    }

    static void register(StandInServer s) {
        s.cloud("/favorite/queryAllFavPoi", FavoriteEndpoints::favPois);
        s.cloud("/favorite/queryAllFavCoupon", FavoriteEndpoints::favCoupons);
        s.cloud("/favorite/batchDislikeFavPoi", r -> batchDislike(r, true));
        s.cloud("/favorite/batchDislikeFavCoupon", r -> batchDislike(r, false));
        s.cloud("/recentscan/syncRecentPoi", FavoriteEndpoints::syncRecentPois);
        s.cloud("/recentscan/syncRecentCoupon", FavoriteEndpoints::syncRecentCoupons);
        s.app("/coupon/replace", FavoriteEndpoints::replaceCoupons);
    }

    /**
     * The account whose favourites are asked for (friendId, else the caller), or null when another
     * user keeps them private or the user does not exist.
     */
    private static Store.Account favouritesOwner(StandInServer.Req r) {
        Store.Account viewer = r.user();
        long friendId = r.lng("friendId", 0);
        Store.Account owner = friendId == 0 ? viewer : r.store.accounts.get(friendId);
        if (owner == null) {
            return null;
        }
        boolean self = viewer != null && viewer.userId == owner.userId;
        if (!self && Store.bool(owner.profile.get("favoriteProtected"))) {
            return null;
        }
        return owner;
    }

    /** GET /favorite/queryAllFavPoi?friendId: [PoiBean] of that user's favourite POIs, newest first. */
    static Object favPois(StandInServer.Req r) {
        Store st = r.store;
        Store.Account owner = favouritesOwner(r);
        List<Map<String, Object>> list = new ArrayList<>();
        if (owner != null) {
            List<Long> ids = new ArrayList<>(st.favPoisOf(owner.userId).keySet());
            Collections.reverse(ids);
            for (long tnPoiId : ids) {
                Map<String, Object> poi = st.poiByTnPoiId(tnPoiId);
                if (poi != null) {
                    list.add(st.poiOut(poi, r.dbl("lat"), r.dbl("lon"), r.user()));
                }
            }
        }
        return list;
    }

    /**
     * GET /favorite/queryAllFavCoupon?friendId: [CouponBean] of that user's favourite coupons,
     * newest first, each as /coupon/get gives it (expired ones too: the app asks /coupon/replace for
     * them).
     */
    static Object favCoupons(StandInServer.Req r) {
        Store st = r.store;
        Store.Account owner = favouritesOwner(r);
        List<Map<String, Object>> list = new ArrayList<>();
        if (owner != null) {
            List<Long> ids = new ArrayList<>(st.favCouponsOf(owner.userId).keySet());
            Collections.reverse(ids);
            for (long couponId : ids) {
                Map<String, Object> coupon = st.coupons.get(couponId);
                if (coupon != null) {
                    list.add(CouponEndpoints.couponOut(st, coupon, 0, r));
                }
            }
        }
        return list;
    }

    /**
     * POST /favorite/batchDislikeFavPoi|Coupon, body ssoToken & ids repeated: removes those
     * favourites of the caller (POIs by tnPoiId, or by id); {status:"1"}.
     */
    static Object batchDislike(StandInServer.Req r, boolean poi) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<Long, Long> favourites = poi ? st.favPoisOf(me.userId) : st.favCouponsOf(me.userId);
        for (long id : r.longs("ids")) {
            if (poi && !favourites.containsKey(id) && st.pois.get(id) != null) {
                id = lng(st.pois.get(id).get("tnPoiId"));
            }
            favourites.remove(id);
        }
        return map("status", "1");
    }

    /**
     * GET /coupon/replace?ids=..: {"<id>": CouponBean} for each asked coupon: the coupon itself if
     * it runs again, else the running coupon of the same POI that ends last; none when neither
     * exists.
     */
    static Object replaceCoupons(StandInServer.Req r) {
        Store st = r.store;
        Store.Account viewer = r.user();
        long now = Store.now();
        Map<String, Object> replaced = new LinkedHashMap<>();
        for (long id : r.longs("ids")) {
            Map<String, Object> old = st.coupons.get(id);
            if (old == null) {
                continue;
            }
            Map<String, Object> best = replacement(st, old, now);
            if (best != null) {
                replaced.put(String.valueOf(id), st.couponOut(best, r.dbl("lat"), r.dbl("lon"), viewer));
            }
        }
        return replaced;
    }

    /** The coupon itself if it runs now, else the running coupon of one of its POIs that ends last. */
    static Map<String, Object> replacement(Store st, Map<String, Object> coupon, long now) {
        if (st.isActive(coupon, now)) {
            return coupon;
        }
        Map<String, Object> best = null;
        List<Long> oldPois = Store.longList(coupon.get("_poiIds"));
        for (Map<String, Object> c : st.coupons.rows.values()) {
            boolean samePoi = Store.longList(c.get("_poiIds")).stream().anyMatch(oldPois::contains);
            if (samePoi && st.isActive(c, now)
                    && (best == null || lng(c.get("endTime")) > lng(best.get("endTime")))) {
                best = c;
            }
        }
        return best;
    }

    /**
     * POST /recentscan/syncRecentPoi, body limitCnt, timeline, addIds (tnPoiIds) repeated: stamps
     * the sent POIs as browsed and answers with what the caller browsed after its timeline that it
     * did not send: PoiBrowsedBean {status, newPois, timeline}.
     */
    static Object syncRecentPois(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        List<Long> sent = new ArrayList<>();
        for (long id : r.longs("addIds")) {
            Map<String, Object> poi = st.poi(id);
            if (poi != null) {
                long tnPoiId = lng(poi.get("tnPoiId"));
                sent.add(tnPoiId);
                if (!st.recentPois.containsKey(me.userId)
                        || !st.recentPois.get(me.userId).stamps.containsKey(tnPoiId)) {
                    st.addRecent(st.recentPois, me.userId, tnPoiId);
                }
            }
        }
        Store.Recent recent = st.recentPois.computeIfAbsent(me.userId, k -> new Store.Recent());
        List<Map<String, Object>> newPois = new ArrayList<>();
        for (long tnPoiId : newerThan(recent, r.lng("timeline", 0), sent, r.num("limitCnt", 100))) {
            newPois.add(st.poiOut(st.poiByTnPoiId(tnPoiId), r.dbl("lat"), r.dbl("lon"), me));
        }
        return map("status", "1", "newPois", newPois, "timeline", (int) recent.clock);
    }

    /**
     * POST /recentscan/syncRecentCoupon, body limitCnt, timeline, addIds repeated: like the POI
     * sync, for coupons. Sent ids that are no coupon are ignored.
     * CouponBrowsedBean {status, newCoupons, updateCoupons{id: CouponBean}, timeline}; updateCoupons
     * maps each sent coupon whose run ended to its replacement (as /coupon/replace picks it).
     */
    static Object syncRecentCoupons(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long now = Store.now();
        List<Long> sent = new ArrayList<>();
        Map<String, Object> updates = new LinkedHashMap<>();
        for (long id : r.longs("addIds")) {
            Map<String, Object> coupon = st.coupons.get(id);
            if (coupon == null) {
                continue;
            }
            sent.add(id);
            if (!st.recentCoupons.containsKey(me.userId)
                    || !st.recentCoupons.get(me.userId).stamps.containsKey(id)) {
                st.addRecent(st.recentCoupons, me.userId, id);
            }
            Map<String, Object> current = replacement(st, coupon, now);
            if (current != null && current != coupon) {
                updates.put(String.valueOf(id), st.couponOut(current, r.dbl("lat"), r.dbl("lon"), me));
            }
        }
        Store.Recent recent = st.recentCoupons.computeIfAbsent(me.userId, k -> new Store.Recent());
        List<Map<String, Object>> newCoupons = new ArrayList<>();
        for (long id : newerThan(recent, r.lng("timeline", 0), sent, r.num("limitCnt", 100))) {
            newCoupons.add(st.couponOut(st.coupons.get(id), r.dbl("lat"), r.dbl("lon"), me));
        }
        return map("status", "1", "newCoupons", newCoupons, "updateCoupons", updates,
                "timeline", (int) recent.clock);
    }

    /** Ids stamped after the timeline and not in sent, newest first, at most limit of them. */
    private static List<Long> newerThan(Store.Recent recent, long timeline, List<Long> sent, int limit) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Long> e : recent.stamps.entrySet()) {
            if (e.getValue() > timeline && !sent.contains(e.getKey())) {
                ids.add(e.getKey());
            }
        }
        Collections.reverse(ids);
        return limit > 0 && ids.size() > limit ? ids.subList(0, limit) : ids;
    }

    // ---- liking and disliking one coupon (the coupon screens) --------------------------------

    /** Registered by CouponEndpoints.register. */
    static void registerLikes(StandInServer s) {
        s.cloud("/favorite/likeFavCoupon", r -> likeCoupon(r, true));
        s.cloud("/favorite/dislikeFavCoupon", r -> likeCoupon(r, false));
    }

    /**
     * POST /favorite/likeFavCoupon|dislikeFavCoupon, body id, ssoToken: adds the coupon to the
     * caller's favourites (as the newest, once) or removes it; {status:"1"}, "0" for an unknown
     * coupon.
     */
    static Object likeCoupon(StandInServer.Req r, boolean like) {
        Store st = r.store;
        Store.Account me = r.me();
        long id = r.lng("id", 0);
        if (st.coupons.get(id) == null) {
            return map("status", "0", "message", "no such coupon");
        }
        Map<Long, Long> favourites = st.favCouponsOf(me.userId);
        if (like) {
            favourites.putIfAbsent(id, Store.now());
        } else {
            favourites.remove(id);
        }
        return map("status", "1");
    }
}
