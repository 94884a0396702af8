/*
 * Stand-in for the app's backend, for tests and local runs only: coupon detail, applying (using)
 * a coupon, the used-coupon history, coupon forwards and feedback (complaints) of the stand-in
 * server (see StandInServer).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.longList;
import static standin.server.Store.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class CouponEndpoints {

    /** Coupons that are not sent by SMS may be used this often within a day by one account. */
    static final int USES_PER_DAY = 4;

    private CouponEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/coupon/get", CouponEndpoints::coupon);
        s.app("/coupon/apply", CouponEndpoints::apply);
        s.app("/coupon/applied", CouponEndpoints::applied);
        s.app("/comment/addCouponForward", CouponEndpoints::forward);
        FavoriteEndpoints.registerLikes(s);
    }

    /**
     * GET /coupon/get?id&poiId: the CouponBean, with poiInfo the asked POI when it is one of the
     * coupon's (else the nearest), and a brand coupon's children as childCoupon. HTTP 404 for an
     * unknown coupon. Coupons past their end are answered too: the app refuses them itself.
     */
    static Object coupon(StandInServer.Req r) {
        Store st = r.store;
        Map<String, Object> coupon = st.coupons.get(r.lng("id", 0));
        if (coupon == null) {
            throw new StandInServer.HttpError(404, "no such coupon");
        }
        return couponOut(st, coupon, r.lng("poiId", 0), r);
    }

    static Map<String, Object> couponOut(Store st, Map<String, Object> coupon, long poiId, StandInServer.Req r) {
        Map<String, Object> m = st.couponOut(coupon, r.dbl("lat"), r.dbl("lon"), r.user());
        if (poiId != 0 && longList(coupon.get("_poiIds")).contains(poiId) && st.pois.get(poiId) != null) {
            m.put("poiInfo", st.poiOut(st.pois.get(poiId), r.dbl("lat"), r.dbl("lon"), r.user()));
        }
        List<Long> childIds = longList(coupon.get("_childIds"));
        if (!childIds.isEmpty()) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (long childId : childIds) {
                Map<String, Object> child = st.coupons.get(childId);
                if (child != null) {
                    children.add(st.couponOut(child, r.dbl("lat"), r.dbl("lon"), r.user()));
                }
            }
            m.put("childCoupon", children);
        }
        return m;
    }

    /**
     * GET /coupon/apply?ssoToken&id&poiId[&securityCode][&extraCode]: uses the coupon at the POI
     * for the caller and answers with the new CouponInstBean, whose couponReceiptJson.resCode is
     * "0". A refusal answers an instance with id 0 and only the receipt's resCode: "2" no such
     * coupon (or deleted), "4" not running now, "7" the POI is none of the coupon's, "6" a bad
     * phone number (usage type 4), security code (type 5) or scanned code (the other types'
     * extraCode), "3" an SMS coupon (types 3, 4) the caller already got, "5" more than
     * USES_PER_DAY uses within a day.
     */
    static Object apply(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long couponId = r.lng("id", 0);
        long poiId = r.lng("poiId", 0);
        Map<String, Object> coupon = st.coupons.get(couponId);
        long now = Store.now();
        int usageType = coupon == null ? -1 : (int) lng(coupon.get("usageType"));
        String resCode = "0";
        if (coupon == null || lng(coupon.get("status")) != 0) {
            resCode = "2";
        } else if (!st.isActive(coupon, now)) {
            resCode = "4";
        } else if (!longList(coupon.get("_poiIds")).contains(poiId)) {
            resCode = "7";
        } else if (usageType == 4 && !isPhone(r.p("extraCode"))) {
            resCode = "6";
        } else if (usageType != 4 && r.p("extraCode") != null && !r.p("extraCode").isEmpty()
                && !r.p("extraCode").equals(PoiEndpoints.couponCode(coupon))) {
            resCode = "6";
        } else if (usageType == 5 && (r.p("securityCode") == null || !r.p("securityCode").matches("\\d{6}"))) {
            resCode = "6";
        } else if ((usageType == 3 || usageType == 4) && !usesOf(st, me.userId, couponId, 0).isEmpty()) {
            resCode = "3";
        } else if (usesOf(st, me.userId, couponId, now - Store.DAY).size() >= USES_PER_DAY) {
            resCode = "5";
        }
        if (!"0".equals(resCode)) {
            return map("id", 0, "couponReceiptJson", map("resCode", resCode, "couponId", couponId));
        }
        Map<String, Object> inst = st.couponInsts.add(map("couponId", couponId, "poiId", poiId,
                "userId", me.userId, "status", "1", "createTime", now, "extraCode", r.p("extraCode"),
                "securityCode", r.p("securityCode"), "_userId", me.userId));
        long instId = lng(inst.get("id"));
        inst.put("couponReceiptJson", map("receiptId", instId, "couponId", couponId, "instId", instId,
                "message", usageType == 3 || usageType == 4 ? "The coupon is on its way by SMS." : null,
                "showNo", usageType == 5, "usedTime", now, "resCode", "0"));
        return instOut(st, inst, r);
    }

    /** The caller's uses of a coupon since a time, oldest first. */
    static List<Map<String, Object>> usesOf(Store st, long userId, long couponId, long since) {
        return st.couponInsts.where(i -> lng(i.get("_userId")) == userId && lng(i.get("couponId")) == couponId
                && lng(i.get("createTime")) >= since);
    }

    static boolean isPhone(String v) {
        return v != null && v.matches("1\\d{10}");
    }

    /** A coupon instance as the app reads it (CouponInstBean), with its coupon and POI. */
    static Map<String, Object> instOut(Store st, Map<String, Object> inst, StandInServer.Req r) {
        Map<String, Object> m = Store.out(inst);
        Map<String, Object> coupon = st.coupons.get(lng(inst.get("couponId")));
        if (coupon != null) {
            m.put("couponJson", couponOut(st, coupon, lng(inst.get("poiId")), r));
        }
        Map<String, Object> poi = st.pois.get(lng(inst.get("poiId")));
        if (poi != null) {
            m.put("poiInfo", st.poiOut(poi, r.dbl("lat"), r.dbl("lon"), r.user()));
        }
        return m;
    }

    /** GET /coupon/applied?idx&cnt: the caller's used coupons, newest first, cnt from idx. */
    static Object applied(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        List<Map<String, Object>> mine = st.couponInsts.where(i -> lng(i.get("_userId")) == me.userId);
        Collections.reverse(mine);
        int idx = Math.max(0, r.num("idx", 0));
        int cnt = r.num("cnt", 20);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = idx; i < mine.size() && page.size() < cnt; i++) {
            page.add(instOut(st, mine.get(i), r));
        }
        return page;
    }

    /**
     * POST /comment/addCouponForward, body cid, pid, cntt[, uids][, sync][, remindUserId]: the
     * caller's moment sharing the coupon (FeedBean type "6", referenceType "1"); {status, scores}.
     * An unknown coupon gets status "0".
     */
    static Object forward(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long couponId = r.lng("cid", 0);
        if (st.coupons.get(couponId) == null) {
            return map("status", "0", "message", "no such coupon");
        }
        List<Object> photos = new ArrayList<>();
        Object feedPhoto = st.coupons.get(couponId).get("feedPhoto");
        if (feedPhoto != null) {
            photos.add(feedPhoto);
        }
        st.feeds.add(map("userId", me.userId, "type", "6", "referenceType", "1", "referenceId", couponId,
                "poiId", r.lng("pid", 0), "content", r.p("cntt") == null ? "" : r.p("cntt"), "photos", photos,
                "createTime", Store.now(), "status", "0", "_likeUsers", new ArrayList<Long>()));
        return map("status", "1", "scores", st.award(me, "share"));
    }
}
