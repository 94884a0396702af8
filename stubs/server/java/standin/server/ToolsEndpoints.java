/*
 * Stand-in for the app's backend, for tests and local runs only: the nearby tools (toilets, ATMs,
 * pharmacies, Wi-Fi, gas stations, transit, express shops), the travel portal, feedback and the web
 * pages that the app's web view opens (see StandInServer).
 */
package standin.server;

import static standin.server.Store.dbl;
import static standin.server.Store.map;
import static standin.server.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ToolsEndpoints {

    /** How far a tool list reaches, in metres. */
    static final double TOOL_RADIUS = 5000;

    /** Each tool's sub-URL and the POI category code that the tool lists. */
    static final Map<String, String> TOOL_CATEGORIES = new LinkedHashMap<>();

    static {
        TOOL_CATEGORIES.put("toilet", "0501");
        TOOL_CATEGORIES.put("atm", "0502");
        TOOL_CATEGORIES.put("arroundPharmacy", "0503");
        TOOL_CATEGORIES.put("arroundGasStation", "0504");
        TOOL_CATEGORIES.put("arroundMasstransit", "0505");
        TOOL_CATEGORIES.put("arroundWifi", "0506");
        TOOL_CATEGORIES.put("arroundExpressShop", "0507");
    }

    private ToolsEndpoints() {
    }

    static void register(StandInServer s) {
        for (String tool : TOOL_CATEGORIES.keySet()) {
            s.app("/poi/" + tool, r -> toolPois(r, tool));
        }
        s.app("/system/portal", ToolsEndpoints::portal);
        s.app("/feedback/send", ToolsEndpoints::feedback);
        s.prefix("/web/", ToolsEndpoints::webPage);
    }

    /**
     * GET /poi/{tool}?lat&lon&idx&cnt[&ct]: PoiListBean {poiList, totalResult} of the tool's POIs
     * within TOOL_RADIUS of lat/lon (and in city ct when sent), nearest first; idx is the page
     * number, cnt the page size.
     */
    static Object toolPois(StandInServer.Req r, String tool) {
        Store.Account viewer = r.user();
        String category = TOOL_CATEGORIES.get(tool);
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        String city = r.p("ct");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> poi : r.store.pois.all()) {
            if (category.equals(str(poi.get("category"))) && (city == null || city.equals(str(poi.get("city"))))
                    && Store.distance(lat, lon, dbl(poi.get("lat")), dbl(poi.get("lon"))) <= TOOL_RADIUS) {
                found.add(r.store.poiOut(poi, lat, lon, viewer));
            }
        }
        found.sort(Comparator.comparingDouble(p -> dbl(p.get("distance"))));
        int cnt = r.num("cnt", 20);
        return map("poiList", Store.page(found, r.num("idx", 0) * cnt, cnt), "totalResult", found.size());
    }

    /** GET /system/portal: {bookingPageUrl, webviewScript} of the travel booking page. */
    static Object portal(StandInServer.Req r) {
        r.user();
        return map("bookingPageUrl", r.store.portal.get("bookingPageUrl"),
                "webviewScript", r.store.portal.get("webviewScript"));
    }

    /**
     * POST /feedback/send, body content, type, contact: kept with the sender's user id; status "1",
     * or "0" when the content is blank or no type is sent.
     */
    static Object feedback(StandInServer.Req r) {
        Store.Account me = r.user();
        String content = r.p("content");
        String type = r.p("type");
        if (content == null || content.trim().isEmpty() || type == null || type.isEmpty()) {
            return map("status", "0", "message", "content and type are required");
        }
        Map<String, Object> row = map("content", content, "type", type, "contact", r.p("contact"),
                "_userId", me == null ? null : me.userId, "_received", Store.now());
        r.store.feedback.add(row);
        return map("status", "1");
    }

    /**
     * GET /web/{page}[?ssoToken]: a plain HTML page titled by the page name that greets the account
     * of the token it was opened with (the web pages that the app opens in its web view).
     */
    static Object webPage(StandInServer.Req r) {
        Store.Account viewer = r.user();
        String page = r.path.substring("/web/".length());
        String who = viewer == null ? "guest" : "user " + viewer.userId;
        return new StandInServer.Raw("text/html; charset=utf-8", ("<html><head><title>" + page + "</title></head>"
                + "<body><h1>" + page + "</h1><p>Signed in as " + who + "</p></body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
