/*
 * Stand-in for the app's backend, for tests and local runs only: system, version, ads, location,
 * event-log and media endpoints of the stand-in server (see StandInServer).
 */
package standin.server;

import static standin.server.Store.dbl;
import static standin.server.Store.lng;
import static standin.server.Store.map;
import static standin.server.Store.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SystemEndpoints {

    private SystemEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/system/config", SystemEndpoints::systemConfig);
        s.app("/system/version", SystemEndpoints::version);
        s.app("/activity/ads", SystemEndpoints::ads);
        s.app("/rgc/getCurrentCity", SystemEndpoints::currentCity);
        s.app("/rgc/locate", SystemEndpoints::locate);
        s.app("/log/batch", SystemEndpoints::logBatch);
        s.prefix(StandInServer.MEDIA + "/usr-", SystemEndpoints::media);
    }

    /**
     * GET /system/config: SystemConfigBean {inviteMessage, properties{..., hashcode}}; hashcode is
     * the MD5 of the properties, so it changes whenever they do.
     */
    static Object systemConfig(StandInServer.Req r) throws IOException {
        r.user();
        Map<String, Object> properties = new LinkedHashMap<>(Store.mapOf(r.store.systemConfig.get("properties")));
        properties.remove("hashcode");
        properties.put("hashcode", Store.md5(StandInServer.JSON.writeValueAsString(properties)));
        return map("inviteMessage", r.store.systemConfig.get("inviteMessage"), "properties", properties);
    }

    /**
     * POST /system/version, body version ("Android-1.0.0"): status "0" when the client is at the
     * latest version or newer, "2" when it is older than the minimum version, else "1" (also when
     * no version is sent).
     */
    static Object version(StandInServer.Req r) {
        r.user();
        Map<String, Object> v = r.store.version;
        String latest = str(v.get("latestVersion"));
        String min = str(v.get("minVersion"));
        String client = r.p("version");
        int status;
        if (client != null && compareVersions(client, latest) >= 0) {
            status = 0;
        } else if (client != null && min != null && compareVersions(client, min) < 0) {
            status = 2;
        } else {
            status = 1;
        }
        return map("status", String.valueOf(status), "latestVersion", latest,
                "downloadUrl", v.get("downloadUrl"), "notes", v.get("notes"));
    }

    /** Compares the numbers in two version strings part by part ("Android-1.2" < "Android-1.10"). */
    static int compareVersions(String a, String b) {
        List<Long> x = numbers(a);
        List<Long> y = numbers(b);
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            long p = i < x.size() ? x.get(i) : 0;
            long q = i < y.size() ? y.get(i) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static List<Long> numbers(String s) {
        List<Long> parts = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(s == null ? "" : s);
        while (m.find()) {
            parts.add(Long.parseLong(m.group()));
        }
        return parts;
    }

    /**
     * GET /activity/ads?lat&lon&p&v: [AdvInfoBean] of the ads running now whose city list (if any)
     * holds the city at lat/lon. Image URLs point at this server's media path.
     */
    static Object ads(StandInServer.Req r) {
        r.user();
        Store st = r.store;
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        Map<String, Object> city = lat == 0 && lon == 0 ? null : st.cityAt(lat, lon);
        long now = Store.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ad : st.ads.rows.values()) {
            List<?> cities = (List<?>) ad.get("_cities");
            if (!st.isActive(ad, now) || (cities != null && (city == null || !cities.contains(city.get("code"))))) {
                continue;
            }
            Map<String, Object> m = Store.out(ad);
            m.put("bannerImgUrl", r.mediaUrl(str(ad.get("_bannerPhoto"))));
            m.put("fullScreenImgUrl", r.mediaUrl(str(ad.get("_fullScreenPhoto"))));
            list.add(m);
        }
        return list;
    }

    /**
     * GET /rgc/getCurrentCity?lat&lon&st: CityInfo {city: city code, street} of the city whose
     * area covers the point, with its nearest street within 3 km; HTTP 404 outside every city (the
     * app keeps its city on a failure).
     */
    static Object currentCity(StandInServer.Req r) {
        r.user();
        double lat = r.dbl("lat");
        double lon = r.dbl("lon");
        Map<String, Object> city = r.store.cityAt(lat, lon);
        if (city == null) {
            throw new StandInServer.HttpError(404, "no city here");
        }
        String street = r.bool("st", false) ? r.store.streetNear(city, lat, lon, 3000) : null;
        return map("city", city.get("code"), "street", street);
    }

    /**
     * POST /rgc/locate, JSON {version, wifiTowers[{mac, rssi}], cellTowers[{cid, lac, mcc, mnc}]}:
     * the position is the signal-weighted mean of the known towers heard (Wi-Fi first, else cells):
     * {status:"1", location{latitude, longitude, accuracy, street}}; status "0" when none is known.
     */
    @SuppressWarnings("unchecked")
    static Object locate(StandInServer.Req r) {
        r.user();
        Store st = r.store;
        Map<String, Object> in;
        try {
            in = StandInServer.JSON.readValue(r.body, Map.class);
        } catch (IOException e) {
            throw new StandInServer.HttpError(400, "body is not JSON");
        }
        double sumW = 0;
        double sumLat = 0;
        double sumLon = 0;
        for (Map<String, Object> heard : Store.listOf(in.get("wifiTowers"))) {
            String mac = str(heard.get("mac"));
            for (Map<String, Object> known : st.wifiTowers) {
                if (mac != null && mac.equalsIgnoreCase(str(known.get("mac")))) {
                    double w = Math.max(1, 100 + dbl(heard.get("rssi")));
                    sumW += w;
                    sumLat += w * dbl(known.get("lat"));
                    sumLon += w * dbl(known.get("lon"));
                }
            }
        }
        int accuracy = 50;
        if (sumW == 0) {
            accuracy = 500;
            for (Map<String, Object> heard : Store.listOf(in.get("cellTowers"))) {
                for (Map<String, Object> known : st.cellTowers) {
                    if (lng(heard.get("cid")) == lng(known.get("cid")) && lng(heard.get("lac")) == lng(known.get("lac"))
                            && lng(heard.get("mcc")) == lng(known.get("mcc")) && lng(heard.get("mnc")) == lng(known.get("mnc"))) {
                        sumW += 1;
                        sumLat += dbl(known.get("lat"));
                        sumLon += dbl(known.get("lon"));
                    }
                }
            }
        }
        if (sumW == 0) {
            return map("status", "0", "message", "no known tower");
        }
        double lat = sumLat / sumW;
        double lon = sumLon / sumW;
        Map<String, Object> location = map("latitude", lat, "longitude", lon, "accuracy", accuracy);
        Map<String, Object> city = st.cityAt(lat, lon);
        String street = city == null ? null : st.streetNear(city, lat, lon, 3000);
        if (street != null) {
            location.put("street", street);
        }
        return map("status", "1", "location", location);
    }

    /**
     * POST /log/batch, JSON array of ClientEventLog: every entry is kept with the sender's user id;
     * {status:"1", count}. A body that is not a JSON array gets HTTP 400, so the app keeps the batch.
     */
    @SuppressWarnings("unchecked")
    static Object logBatch(StandInServer.Req r) {
        Store.Account me = r.user();
        List<Object> logs;
        try {
            logs = StandInServer.JSON.readValue(r.body, List.class);
        } catch (IOException e) {
            throw new StandInServer.HttpError(400, "body is not a JSON array");
        }
        int kept = 0;
        for (Object o : logs) {
            if (o instanceof Map) {
                Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
                row.remove("id");
                row.put("_userId", me == null ? null : me.userId);
                row.put("_received", Store.now());
                r.store.eventLogs.add(row);
                kept++;
            }
        }
        return map("status", "1", "count", kept);
    }

    /**
     * GET {media}/usr-{pid}[/{w}/{h}[/1]]: the photo's bytes, whatever the size segments; 404 for
     * an unknown photo.
     */
    static Object media(StandInServer.Req r) {
        String rest = r.path.substring((StandInServer.MEDIA + "/usr-").length());
        int slash = rest.indexOf('/');
        String pid = slash < 0 ? rest : rest.substring(0, slash);
        byte[] data = r.store.photos.get(java.net.URLDecoder.decode(pid, java.nio.charset.StandardCharsets.UTF_8));
        if (data == null) {
            throw new StandInServer.HttpError(404, "no photo " + pid);
        }
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return new StandInServer.Raw(png ? "image/png" : "image/jpeg", data);
    }
}
