/*
 * Stand-in for the app's backend, for tests and local runs only: merchant activities and the
 * notices that point to them (see StandInServer).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;

import java.util.Map;

final class ActivityEndpoints {

    private ActivityEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/activity/load", ActivityEndpoints::load);
        s.app("/message/getMsg", ActivityEndpoints::message);
    }

    /**
     * GET /activity/load?id: ActivityDetailBean {activity {id, title, content}, poi (PoiBean of the
     * activity's place), coupon (CouponBean of its coupon)}; poi and coupon are null when the
     * activity names none. HTTP 404 for an unknown activity.
     */
    static Object load(StandInServer.Req r) {
        Store st = r.store;
        Map<String, Object> activity = st.activities.get(r.lng("id", 0));
        if (activity == null) {
            throw new StandInServer.HttpError(404, "no such activity");
        }
        Store.Account viewer = r.user();
        Map<String, Object> poi = st.pois.get(lng(activity.get("_poiId")));
        Map<String, Object> coupon = st.coupons.get(lng(activity.get("_couponId")));
        return map("activity", Store.out(activity),
                "poi", poi == null ? null : st.poiOut(poi, Double.NaN, Double.NaN, viewer),
                "coupon", coupon == null ? null : st.couponOut(coupon, Double.NaN, Double.NaN, viewer));
    }

    /**
     * GET /message/getMsg?msgId&ssoToken: the MessageBean of one of the caller's inbox rows (a
     * system notice opened from a link). HTTP 404 when the caller has no message of that id.
     */
    static Object message(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> row = st.messages.get(r.lng("msgId", 0));
        if (row == null || lng(row.get("_to")) != me.userId) {
            throw new StandInServer.HttpError(404, "no such message");
        }
        return Store.out(row);
    }
}
