/*
 * Stand-in for the app's backend, for tests and local runs only: the search of places and coupons
 * around a point that the nearby screen sends (see StandInServer).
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

final class NearbyEndpoints {

    private NearbyEndpoints() {
    }

    static void register(StandInServer s) {
    }

    /**
     * GET /poi/search?ctg&lat&lon&radius&fltr&ord&idx&cnt[&kw][&ct]: PoiListBean {poiList,
     * couponList, totalResult} of the places within radius metres of lat/lon (5000 when not sent)
     * whose category code starts with ctg ("", "0", "00" or none: every category), whose name holds kw,
     * in city ct when sent. fltr "coupon" keeps only places with a coupon running now. ord
     * "rating" puts the best rated first, "newest" the newest coupon first, anything else the
     * nearest first. idx is the page number, cnt the page size. Each place's extra.couponList
     * names its running coupons, which couponList holds.
     */
    static Object search(StandInServer.Req r) {
        Store.Account viewer = r.user();
        Store st = r.store;
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        int radius = r.num("radius", 5000);
        String category = r.p("ctg");
        boolean allCategories = category == null || category.isEmpty() || "0".equals(category) || "00".equals(category);
        String keyword = r.p("kw");
        String city = r.p("ct");
        boolean couponsOnly = "coupon".equals(r.p("fltr"));
        String order = r.p("ord");
        long now = Store.now();

        List<Map<String, Object>> found = new ArrayList<>();
        Map<Long, List<Map<String, Object>>> couponsAt = new LinkedHashMap<>();
        for (Map<String, Object> poi : st.pois.all()) {
            if (!allCategories && !str(poi.get("category")).startsWith(category)
                    || keyword != null && !keyword.isEmpty() && !str(poi.get("name")).contains(keyword)
                    || city != null && !city.isEmpty() && !city.equals(str(poi.get("city")))
                    || Store.distance(lat, lon, dbl(poi.get("lat")), dbl(poi.get("lon"))) > radius) {
                continue;
            }
            long id = lng(poi.get("id"));
            List<Map<String, Object>> coupons = st.coupons.where(c -> st.isActive(c, now)
                    && Store.longList(c.get("_poiIds")).contains(id));
            if (couponsOnly && coupons.isEmpty()) {
                continue;
            }
            couponsAt.put(id, coupons);
            found.add(poi);
        }
        Comparator<Map<String, Object>> nearest = Comparator.comparingDouble(
                p -> Store.distance(lat, lon, dbl(p.get("lat")), dbl(p.get("lon"))));
        if ("rating".equals(order)) {
            found.sort(Comparator.<Map<String, Object>>comparingDouble(p -> -dbl(p.get("rating"))).thenComparing(nearest));
        } else if ("newest".equals(order)) {
            found.sort(Comparator.<Map<String, Object>>comparingLong(p -> -newestBegin(couponsAt.get(lng(p.get("id")))))
                    .thenComparing(nearest));
        } else {
            found.sort(nearest);
        }

        int cnt = r.num("cnt", 20);
        List<Map<String, Object>> poiList = new ArrayList<>();
        List<Map<String, Object>> couponList = new ArrayList<>();
        for (Map<String, Object> poi : Store.page(found, r.num("idx", 0) * cnt, cnt)) {
            Map<String, Object> out = st.poiOut(poi, lat, lon, viewer);
            List<Map<String, Object>> coupons = couponsAt.get(lng(poi.get("id")));
            if (!coupons.isEmpty()) {
                Map<String, Object> extra = new LinkedHashMap<>(Store.mapOf(poi.get("extra")));
                List<String> ids = new ArrayList<>();
                for (Map<String, Object> coupon : coupons) {
                    ids.add(String.valueOf(lng(coupon.get("id"))));
                    couponList.add(st.couponOut(coupon, lat, lon, viewer));
                }
                extra.put("couponList", String.join(",", ids));
                out.put("extra", extra);
            }
            poiList.add(out);
        }
        return map("poiList", poiList, "couponList", couponList, "totalResult", found.size());
    }

    private static long newestBegin(List<Map<String, Object>> coupons) {
        long newest = 0;
        for (Map<String, Object> coupon : coupons) {
            newest = Math.max(newest, lng(coupon.get("beginTime")));
        }
        return newest;
    }
}
