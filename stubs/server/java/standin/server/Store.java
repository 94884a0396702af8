/*
 * Stand-in for the app's backend, for tests and local runs only: the in-memory store of the
 * stand-in server (see StandInServer).
 *
 * It holds what the app's requests write: accounts and tokens (anonymous and registered), profiles,
 * devices, friends, invitations and contacts, chat and inbox messages (and the open IM streams),
 * coupon instances, favourites, recent browsing, moments with comments and praise, points and
 * coins, event logs, feedback and uploaded photos. What no request creates (places, coupons,
 * the seed moments and their authors, topics, hot spots, activities, ads, rules, business areas,
 * transit lines, version, system config, cities, Wi-Fi and cell towers, seed photos) is loaded
 * from stubs/server/data.json at start.
 *
 * Rows are JSON-ready maps keyed by the bean property names that the app reads; keys starting with
 * '_' are internal (links, owners, states) and out() drops them. Ids stay below 2^31.
 * Every method must run while the caller holds the store's lock; the server takes it around each
 * request.
 */
package standin.server;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

public class Store {

    static final long DAY = 24L * 60 * 60 * 1000;

    /** Put on an IM stream's queue to end it. */
    static final Map<String, Object> STOP = Collections.unmodifiableMap(new HashMap<>());

    /** The profile keys that /profile/edit may change. */
    static final String[] EDITABLE_PROFILE = {"nickName", "photo", "photos", "background", "sex", "city",
            "signature", "spamProtected", "privateProtected", "favoriteProtected"};

    /** One account. Anonymous accounts have a user id too; credentials come later. */
    public static final class Account {
        public final long userId;
        public final long createTime;
        /** accountStatus 2 while true; registering attaches credentials and clears it. */
        public boolean anonymous = true;
        /** "RAP" for the account created on first run. */
        public String policy;
        public String email;
        public String mobile;
        public String password;
        public int credentialStatus;
        /** Set when the password must be renewed: sign-ins report credentialStatus 2 until it changes. */
        public boolean passwordExpired;
        public long lastLoginTime;
        public String deviceInstId;
        /** nickName, photo, photos, background, sex, city, signature, the protection flags, lastUpdated. */
        public final Map<String, Object> profile = new LinkedHashMap<>();
        public final Map<String, Boolean> thirdPartyCredential = new LinkedHashMap<>();
        public final Map<String, String> thirdPartyUserName = new LinkedHashMap<>();

        Account(long userId, long now) {
            this.userId = userId;
            this.createTime = now;
            profile.put("nickName", "");
            profile.put("sex", 0);
            profile.put("spamProtected", false);
            profile.put("privateProtected", false);
            profile.put("favoriteProtected", false);
            profile.put("lastUpdated", now);
        }

        public String getNickName() {
            return str(profile.get("nickName"));
        }

        public String getCity() {
            return str(profile.get("city"));
        }

        public Object getProfileValue(String key) {
            return profile.get(key);
        }
    }

    /** Rows keyed by their id ("id" in the row, a Long). */
    public static final class Table {
        final TreeMap<Long, Map<String, Object>> rows = new TreeMap<>();
        private long lastId;

        Table() {
        }

        Table(long firstId) {
            lastId = firstId - 1;
        }

        /** Gives the row the next id and keeps it. */
        Map<String, Object> add(Map<String, Object> row) {
            long id = ++lastId;
            row.put("id", id);
            rows.put(id, row);
            return row;
        }

        Map<String, Object> get(long id) {
            return rows.get(id);
        }

        Map<String, Object> remove(long id) {
            return rows.remove(id);
        }

        List<Map<String, Object>> all() {
            return new ArrayList<>(rows.values());
        }

        List<Map<String, Object>> where(Predicate<Map<String, Object>> test) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : rows.values()) {
                if (test.test(row)) {
                    found.add(row);
                }
            }
            return found;
        }

        int count(Predicate<Map<String, Object>> test) {
            int n = 0;
            for (Map<String, Object> row : rows.values()) {
                if (test.test(row)) {
                    n++;
                }
            }
            return n;
        }

        public int size() {
            return rows.size();
        }

        @SuppressWarnings("unchecked")
        private void load(Object seed) {
            if (seed instanceof List) {
                for (Object o : (List<Object>) seed) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    long id = lng(row.get("id"));
                    row.put("id", id);
                    rows.put(id, row);
                    lastId = Math.max(lastId, id);
                }
            }
        }
    }

    /** A user's recently browsed ids, each stamped with the user's increasing timeline. */
    static final class Recent {
        final LinkedHashMap<Long, Long> stamps = new LinkedHashMap<>();
        long clock;
    }

    final long startTime = System.currentTimeMillis();
    final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    // accounts, tokens, devices, verification codes
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Set<String> expiredTokens = new HashSet<>();
    private long lastUserId = 10000;
    final Map<String, String> verifyCodes = new HashMap<>();
    /** deviceInstId -> the last deviceJson, with _userId. */
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

    // friends, invitations, contacts
    /** {_from, _to, type: "friend" | "follow", alias, private, spam}; a friendship is two rows. */
    final Table relations = new Table();
    /** {_from, _to, comment, createTime, _state: "pending" | "accepted" | "refused"} */
    final Table invitations = new Table();
    /** userId -> the MD5 hashes of the address book it uploaded. */
    final Map<Long, Set<String>> contactHashes = new HashMap<>();
    /** {_from, phone, createTime} */
    final Table smsInvitations = new Table();

    // messages (MessageBean keys + _to) and the open IM streams
    final Table messages = new Table();
    private final Map<Long, List<BlockingQueue<Map<String, Object>>>> streams = new HashMap<>();

    // places, coupons (seed) and what users do with them
    final Table pois = new Table();
    final Table coupons = new Table();
    /** CouponInstBean keys + _userId. */
    final Table couponInsts = new Table(40001);
    /** userId -> favourite POI tnPoiId -> time added. */
    final Map<Long, LinkedHashMap<Long, Long>> favPois = new HashMap<>();
    /** userId -> favourite coupon id -> time added. */
    final Map<Long, LinkedHashMap<Long, Long>> favCoupons = new HashMap<>();
    /** userId -> recently browsed POIs (by tnPoiId). */
    final Map<Long, Recent> recentPois = new HashMap<>();
    /** userId -> recently browsed coupons (by id). */
    final Map<Long, Recent> recentCoupons = new HashMap<>();

    // moments: FeedBean keys (userId, type, referenceType, referenceId, topicId, content, photos,
    // lat, lon, createTime, status, _likeUsers, _pos); comments: FeedCommentBean keys
    final Table feeds = new Table(50001);
    final Table comments = new Table(60001);

    // seed: topics, hot spots, activities, ads, rules, business areas, transit lines
    final Table topics = new Table();
    final Table hotspots = new Table();
    final Table activities = new Table();
    final Table ads = new Table();
    final Table scoreRules = new Table();
    final Table coinsRules = new Table();
    final Table cbds = new Table();
    final Table transits = new Table();

    // points and coins: ScoreRecordBean / CoinRecordBean keys + _userId, _ruleId
    final Table scoreRecords = new Table(70001);
    final Table coinRecords = new Table(80001);

    // seed: version, system config, portal, cities, towers
    final Map<String, Object> version;
    final Map<String, Object> systemConfig;
    final Map<String, Object> portal;
    final List<Map<String, Object>> cities;
    final List<Map<String, Object>> wifiTowers;
    final List<Map<String, Object>> cellTowers;

    // logs, feedback, photos
    /** ClientEventLog keys + _userId, _received. */
    final Table eventLogs = new Table();
    final Table feedback = new Table();
    final Map<String, byte[]> photos = new HashMap<>();

    @SuppressWarnings("unchecked")
    Store(Path dataFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        Map<String, Object> data = StandInServer.JSON.readValue(text, Map.class);
        relativeTimes(data);
        pois.load(data.get("pois"));
        coupons.load(data.get("coupons"));
        for (Map<String, Object> u : listOf(data.get("users"))) {
            Account author = new Account(lng(u.get("userId")), startTime);
            author.anonymous = false;
            author.profile.put("nickName", u.get("nickName"));
            accounts.put(author.userId, author);
        }
        feeds.load(data.get("feeds"));
        topics.load(data.get("topics"));
        hotspots.load(data.get("hotspots"));
        activities.load(data.get("activities"));
        ads.load(data.get("ads"));
        scoreRules.load(data.get("scoreRules"));
        coinsRules.load(data.get("coinsRules"));
        cbds.load(data.get("cbds"));
        transits.load(data.get("transits"));
        version = mapOf(data.get("version"));
        systemConfig = mapOf(data.get("systemConfig"));
        portal = mapOf(data.get("portal"));
        cities = listOf(data.get("cities"));
        wifiTowers = listOf(data.get("wifiTowers"));
        cellTowers = listOf(data.get("cellTowers"));
        for (Map.Entry<String, Object> e : mapOf(data.get("photos")).entrySet()) {
            photos.put(e.getKey(), Base64.getDecoder().decode(str(e.getValue())));
        }
    }

    /** Turns each "xxxDays": n of the seed into "xxxTime": start + n days (epoch ms). */
    @SuppressWarnings("unchecked")
    private void relativeTimes(Object node) {
        if (node instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) node;
            for (String key : new ArrayList<>(m.keySet())) {
                Object v = m.get(key);
                if (key.endsWith("Days") && v instanceof Number) {
                    m.remove(key);
                    m.put(key.substring(0, key.length() - 4) + "Time",
                            startTime + Math.round(((Number) v).doubleValue() * DAY));
                } else {
                    relativeTimes(v);
                }
            }
        } else if (node instanceof List) {
            for (Object o : (List<Object>) node) {
                relativeTimes(o);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---- accounts and tokens ------------------------------------------------------------------

    Account newAccount() {
        Account account = new Account(++lastUserId, now());
        accounts.put(account.userId, account);
        return account;
    }

    String issueToken(Account account) {
        String token = new BigInteger(128, random).toString(32);
        tokens.put(token, account.userId);
        account.lastLoginTime = now();
        return token;
    }

    /** HTTP 406 for an expired token, 405 for one the server never issued. */
    Account accountByToken(String token) {
        if (expiredTokens.contains(token)) {
            throw new StandInServer.HttpError(406, "token expired");
        }
        Long userId = tokens.get(token);
        if (userId == null || !accounts.containsKey(userId)) {
            throw new StandInServer.HttpError(405, "invalid token");
        }
        return accounts.get(userId);
    }

    void expireToken(String token) {
        if (tokens.remove(token) != null) {
            expiredTokens.add(token);
        }
    }

    boolean nicknameTaken(String nickName, long exceptUserId) {
        for (Account a : accounts.values()) {
            if (a.userId != exceptUserId && nickName.equalsIgnoreCase(a.getNickName())) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the device's last deviceJson and the account it was last seen with. */
    void putDevice(Map<String, Object> deviceJson, Long userId) {
        String inst = str(deviceJson.get("deviceInstId"));
        if (inst == null || inst.isEmpty()) {
            return;
        }
        Map<String, Object> row = new LinkedHashMap<>(deviceJson);
        Map<String, Object> old = devices.get(inst);
        row.put("_userId", userId != null ? userId : old == null ? null : old.get("_userId"));
        row.put("_updated", now());
        devices.put(inst, row);
        if (userId != null && accounts.containsKey(userId)) {
            accounts.get(userId).deviceInstId = inst;
        }
    }

    // ---- relations ----------------------------------------------------------------------------

    Map<String, Object> relation(long from, long to, String type) {
        for (Map<String, Object> r : relations.rows.values()) {
            if (lng(r.get("_from")) == from && lng(r.get("_to")) == to && type.equals(r.get("type"))) {
                return r;
            }
        }
        return null;
    }

    boolean isFriend(long a, long b) {
        return relation(a, b, "friend") != null;
    }

    boolean hasPendingInvitation(long from, long to) {
        return invitations.count(i -> lng(i.get("_from")) == from && lng(i.get("_to")) == to
                && "pending".equals(i.get("_state"))) > 0;
    }

    /** 0 none, 1 friends, 2 I follow, 3 I invited, 4 invited me, 6 follows me, 7 self. */
    int relationShipType(Account viewer, long target) {
        if (viewer == null) {
            return 0;
        }
        long me = viewer.userId;
        if (me == target) {
            return 7;
        }
        if (isFriend(me, target)) {
            return 1;
        }
        if (hasPendingInvitation(me, target)) {
            return 3;
        }
        if (hasPendingInvitation(target, me)) {
            return 4;
        }
        if (relation(me, target, "follow") != null) {
            return 2;
        }
        if (relation(target, me, "follow") != null) {
            return 6;
        }
        return 0;
    }

    /** The UserInfoBean of an account as the viewer sees it. */
    Map<String, Object> userInfo(Account a, Account viewer) {
        boolean self = viewer != null && viewer.userId == a.userId;
        boolean friend = viewer != null && isFriend(viewer.userId, a.userId);
        Map<String, Object> edge = viewer == null ? null : relation(viewer.userId, a.userId, "friend");
        long id = a.userId;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", id);
        String nick = a.getNickName();
        m.put("nickName", nick == null ? "" : nick);
        m.put("photo", a.profile.get("photo"));
        // the photos row: the photos of the user's live moments, newest first
        List<Object> photos = new ArrayList<>();
        List<Map<String, Object>> moments = feeds.where(f -> lng(f.get("userId")) == id && !isDeleted(f));
        moments.sort((x, y) -> Long.compare(lng(y.get("_pos")), lng(x.get("_pos"))));
        for (Map<String, Object> f : moments) {
            if (f.get("photos") instanceof List) {
                photos.addAll((List<?>) f.get("photos"));
            }
        }
        m.put("photos", photos);
        m.put("background", a.profile.get("background"));
        m.put("sex", (int) lng(a.profile.get("sex")));
        m.put("city", a.profile.get("city"));
        m.put("signature", a.profile.get("signature"));
        m.put("mobile", self || friend ? a.mobile : null);
        m.put("email", self || friend ? a.email : null);
        m.put("createTime", a.createTime);
        m.put("sysUser", false);
        m.put("relationShipType", relationShipType(viewer, id));
        m.put("alias", edge == null ? null : edge.get("alias"));
        m.put("spellName", nick == null ? "" : nick.toUpperCase().replace(" ", ""));
        m.put("credentialStatus", a.credentialStatus);
        m.put("userType", a.anonymous ? 0 : 1);
        m.put("lastUpdated", lng(a.profile.get("lastUpdated")));
        m.put("followCount", relations.count(r -> lng(r.get("_from")) == id && "follow".equals(r.get("type"))));
        m.put("followedCount", relations.count(r -> lng(r.get("_to")) == id && "follow".equals(r.get("type"))));
        int friends = relations.count(r -> lng(r.get("_from")) == id && "friend".equals(r.get("type")));
        m.put("friendCounts", friends);
        m.put("buddyCounts", friends);
        m.put("commentCounts", feeds.count(f -> lng(f.get("userId")) == id && !isForward(f) && !isDeleted(f)));
        m.put("likeCounts", feeds.count(f -> longList(f.get("_likeUsers")).contains(id)));
        m.put("forwardCounts", feeds.count(f -> lng(f.get("userId")) == id && isForward(f) && !isDeleted(f)));
        m.put("feedCounts", feeds.count(f -> lng(f.get("userId")) == id && !isDeleted(f)));
        if (self) {
            m.put("spamProtected", bool(a.profile.get("spamProtected")));
            m.put("privateProtected", bool(a.profile.get("privateProtected")));
            m.put("favoriteProtected", bool(a.profile.get("favoriteProtected")));
        } else {
            m.put("spamProtected", edge != null && bool(edge.get("spam")));
            m.put("privateProtected", edge != null && bool(edge.get("private")));
            m.put("favoriteProtected", bool(a.profile.get("favoriteProtected")));
        }
        m.put("hashCode", a.mobile == null ? null : md5(a.mobile));
        m.put("thirdPartyCredential", new LinkedHashMap<>(a.thirdPartyCredential));
        m.put("thirdPartyUserName", new LinkedHashMap<>(a.thirdPartyUserName));
        return m;
    }

    // ---- points -------------------------------------------------------------------------------

    /**
     * Credits the rules of an action ("avatar", "nickname", "phone", "email", "rating", "share",
     * "sms_invite") to the account; a rule marked _once is credited once per account. Returns the
     * new ScoreRecordBeans, which the write endpoints send back as "scores".
     */
    List<Map<String, Object>> award(Account account, String action) {
        List<Map<String, Object>> credited = new ArrayList<>();
        for (Map<String, Object> rule : scoreRules.rows.values()) {
            if (!action.equals(rule.get("_action"))) {
                continue;
            }
            long ruleId = lng(rule.get("id"));
            if (bool(rule.get("_once")) && scoreRecords.count(s -> lng(s.get("_userId")) == account.userId
                    && lng(s.get("_ruleId")) == ruleId) > 0) {
                continue;
            }
            Map<String, Object> record = scoreRecords.add(map("ruleName", rule.get("name"),
                    "score", (int) lng(rule.get("score")), "updateTime", now(),
                    "_userId", account.userId, "_ruleId", ruleId));
            credited.add(out(record));
        }
        return credited;
    }

    // ---- messages and IM streams --------------------------------------------------------------

    /**
     * Adds an inbox row for the recipient and pushes it on the recipient's open IM streams. A chat
     * message (type "5") that reaches an open stream counts as read there, so the unread pull does
     * not hand it out again.
     */
    Map<String, Object> addMessage(long to, String type, Long sender, String title, String content,
            String attachmentType, long attachmentId, Map<String, Object> extraPayload) {
        Map<String, Object> row = map("name", type, "title", title, "content", content, "icon", null,
                "sender", sender == null ? null : String.valueOf(sender),
                "receivers", new ArrayList<>(List.of(String.valueOf(to))),
                "attachmentId", attachmentId, "attachmentType", attachmentType,
                "createTime", now(), "priority", 0, "new", true, "_to", to);
        if (extraPayload != null) {
            row.put("extraPayload", extraPayload);
        }
        messages.add(row);
        List<BlockingQueue<Map<String, Object>>> open = streams.get(to);
        if (open != null && !open.isEmpty()) {
            Map<String, Object> pushed = out(row);
            for (BlockingQueue<Map<String, Object>> q : open) {
                q.offer(pushed);
            }
            if ("5".equals(type)) {
                row.put("new", false);
            }
        }
        return row;
    }

    /** Makes a message unread again (a chat message that could not be written to its stream). */
    void markUnread(long messageId) {
        Map<String, Object> row = messages.get(messageId);
        if (row != null) {
            row.put("new", true);
        }
    }

    List<Map<String, Object>> unreadMessages(long userId, String type) {
        return messages.where(m -> lng(m.get("_to")) == userId && bool(m.get("new"))
                && (type == null || type.equals(m.get("name"))));
    }

    BlockingQueue<Map<String, Object>> openStream(long userId) {
        BlockingQueue<Map<String, Object>> q = new LinkedBlockingQueue<>();
        streams.computeIfAbsent(userId, k -> new ArrayList<>()).add(q);
        return q;
    }

    void closeStream(long userId, BlockingQueue<Map<String, Object>> q) {
        List<BlockingQueue<Map<String, Object>>> open = streams.get(userId);
        if (open != null) {
            open.remove(q);
        }
    }

    boolean hasStream(long userId) {
        List<BlockingQueue<Map<String, Object>>> open = streams.get(userId);
        return open != null && !open.isEmpty();
    }

    void closeAllStreams() {
        for (List<BlockingQueue<Map<String, Object>>> open : streams.values()) {
            for (BlockingQueue<Map<String, Object>> q : open) {
                q.offer(STOP);
            }
        }
    }

    // ---- places, coupons, favourites, recent browsing -----------------------------------------

    Map<String, Object> poiByTnPoiId(long tnPoiId) {
        for (Map<String, Object> p : pois.rows.values()) {
            if (lng(p.get("tnPoiId")) == tnPoiId) {
                return p;
            }
        }
        return null;
    }

    /** By id, else by tnPoiId. */
    Map<String, Object> poi(long id) {
        Map<String, Object> p = pois.get(id);
        return p != null ? p : poiByTnPoiId(id);
    }

    LinkedHashMap<Long, Long> favPoisOf(long userId) {
        return favPois.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    LinkedHashMap<Long, Long> favCouponsOf(long userId) {
        return favCoupons.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    /** Stamps an id as browsed now (moving it to the newest end); keeps at most 100 per user. */
    long addRecent(Map<Long, Recent> kind, long userId, long id) {
        Recent recent = kind.computeIfAbsent(userId, k -> new Recent());
        recent.stamps.remove(id);
        recent.stamps.put(id, ++recent.clock);
        while (recent.stamps.size() > 100) {
            recent.stamps.remove(recent.stamps.keySet().iterator().next());
        }
        return recent.clock;
    }

    /**
     * A POI as the app reads it (PoiBean): the seed row plus distance from lat/lon (metres, when
     * given), liked (a favourite of the viewer) and counters computed from the moments and the
     * favourites.
     */
    Map<String, Object> poiOut(Map<String, Object> poi, double lat, double lon, Account viewer) {
        Map<String, Object> m = out(poi);
        long id = lng(poi.get("id"));
        long tnPoiId = lng(poi.get("tnPoiId"));
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            m.put("distance", Math.round(distance(lat, lon, dbl(poi.get("lat")), dbl(poi.get("lon")))));
        }
        m.put("liked", viewer != null && favPoisOf(viewer.userId).containsKey(tnPoiId));
        int likes = 0;
        for (LinkedHashMap<Long, Long> favs : favPois.values()) {
            if (favs.containsKey(tnPoiId)) {
                likes++;
            }
        }
        m.put("likeCount", likes);
        List<Map<String, Object>> atPoi = feeds.where(f -> !isDeleted(f) && "0".equals(f.get("referenceType"))
                && lng(f.get("referenceId")) == id);
        m.put("feedCount", atPoi.size());
        m.put("commentCount", atPoi.stream().filter(f -> !isForward(f)).count());
        m.put("forwardCount", atPoi.stream().filter(Store::isForward).count());
        return m;
    }

    /**
     * A coupon as the app reads it (CouponBean): the seed row plus its POIs and, as poiInfo, the
     * POI nearest to lat/lon (the first one when no position is given).
     */
    Map<String, Object> couponOut(Map<String, Object> coupon, double lat, double lon, Account viewer) {
        Map<String, Object> m = out(coupon);
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> nearest = null;
        double best = Double.MAX_VALUE;
        for (long poiId : longList(coupon.get("_poiIds"))) {
            Map<String, Object> p = pois.get(poiId);
            if (p == null) {
                continue;
            }
            Map<String, Object> po = poiOut(p, lat, lon, viewer);
            list.add(po);
            double d = Double.isNaN(lat) || Double.isNaN(lon) ? 0
                    : distance(lat, lon, dbl(p.get("lat")), dbl(p.get("lon")));
            if (nearest == null || d < best) {
                nearest = po;
                best = d;
            }
        }
        m.put("pois", list);
        m.put("poiInfo", nearest);
        return m;
    }

    boolean isActive(Map<String, Object> row, long at) {
        return lng(row.get("beginTime")) <= at && at <= lng(row.get("endTime"));
    }

    /** A moment as the app reads it (FeedBean), with the viewer's praise and the counters. */
    Map<String, Object> feedOut(Map<String, Object> feed, Account viewer) {
        Map<String, Object> m = out(feed);
        long id = lng(feed.get("id"));
        List<Long> likeUsers = longList(feed.get("_likeUsers"));
        boolean liked = viewer != null && likeUsers.contains(viewer.userId);
        m.put("likeUsers", likeUsers);
        m.put("likeCount", likeUsers.size());
        m.put("isLiked", liked);
        m.put("liked", liked);
        m.put("commentCount", comments.count(c -> lng(c.get("feedId")) == id && "0".equals(str(c.get("type")))));
        m.put("forwardCount", feeds.count(f -> "3".equals(f.get("type")) && "2".equals(f.get("referenceType"))
                && lng(f.get("referenceId")) == id && !isDeleted(f)));
        return m;
    }

    static boolean isDeleted(Map<String, Object> feed) {
        String status = str(feed.get("status"));
        return "3".equals(status) || "4".equals(status);
    }

    static boolean isForward(Map<String, Object> feed) {
        String type = str(feed.get("type"));
        return "2".equals(type) || "3".equals(type) || "6".equals(type) || "10".equals(type);
    }

    // ---- moments: stream positions, posting, friends' stream (MomentEndpoints, TopicEndpoints) --

    /** The last stream position given out; each new moment takes the next one (_pos). */
    long lastFeedPos;

    /** A new moment of the user, at the head of every stream (the next _pos). */
    Map<String, Object> addFeed(long userId, String type, String referenceType, long referenceId, long topicId,
            String content, List<String> photos, double lat, double lon) {
        return feeds.add(map("userId", userId, "type", type, "referenceType", referenceType,
                "referenceId", referenceId, "topicId", topicId, "content", content,
                "photo", photos.isEmpty() ? null : photos.get(0), "photos", photos,
                "lat", Double.isNaN(lat) ? 0 : lat, "lon", Double.isNaN(lon) ? 0 : lon,
                "createTime", now(), "status", "0", "forward", isForwardType(type),
                "_likeUsers", new ArrayList<Long>(), "_pos", ++lastFeedPos));
    }

    static boolean isForwardType(String type) {
        return "2".equals(type) || "3".equals(type) || "6".equals(type) || "10".equals(type);
    }

    /** The user ids whose moments fill the user's friends' stream: the user and the friends. */
    Set<Long> streamAuthors(long userId) {
        Set<Long> ids = new HashSet<>();
        ids.add(userId);
        for (Map<String, Object> r : relations.rows.values()) {
            if (lng(r.get("_from")) == userId && "friend".equals(r.get("type"))) {
                ids.add(lng(r.get("_to")));
            }
        }
        return ids;
    }

    /** The live comments (type "0") of a moment, oldest first, as FeedCommentBeans. */
    List<Map<String, Object>> commentsOf(long feedId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments.where(c -> lng(c.get("feedId")) == feedId && "0".equals(str(c.get("type"))))) {
            list.add(out(c));
        }
        return list;
    }

    /** For tests: the moments (FeedBean keys, with _pos and _likeUsers), oldest first. */
    public List<Map<String, Object>> getFeeds() {
        return feeds.all();
    }

    /** For tests: the comments and forward rows (FeedCommentBean keys), oldest first. */
    public List<Map<String, Object>> getComments() {
        return comments.all();
    }

    /** For tests: the bytes of a photo that was uploaded or seeded, or null. */
    public byte[] getPhoto(String pid) {
        return photos.get(pid);
    }

    /** For tests: makes two accounts friends (both rows), as an accepted invitation does. */
    public void befriend(long a, long b) {
        if (!isFriend(a, b)) {
            relations.add(map("_from", a, "_to", b, "type", "friend"));
        }
        if (!isFriend(b, a)) {
            relations.add(map("_from", b, "_to", a, "type", "friend"));
        }
    }

    /** For tests: a signed-up user with a nickname, as another device would have made. */
    public long addUser(String nickName) {
        Account account = newAccount();
        account.anonymous = false;
        account.profile.put("nickName", nickName);
        return account.userId;
    }

    /** For tests: a moment of the user at a POI (by id), posted now. */
    public long addMomentAt(long userId, long poiId, String text) {
        return lng(addFeed(userId, "0", "0", poiId, 0, text, new ArrayList<>(), Double.NaN, Double.NaN).get("id"));
    }

    /** For tests: a moment of the user with text and photo ids, posted now (the next stream position). */
    public long addMoment(long userId, String text, String... photoIds) {
        return lng(addFeed(userId, "5", null, 0, 0, text, new ArrayList<>(List.of(photoIds)), Double.NaN,
                Double.NaN).get("id"));
    }

    // ---- geography ----------------------------------------------------------------------------

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The nearest city whose radius covers the point, or null. */
    Map<String, Object> cityAt(double lat, double lon) {
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return null;
        }
        Map<String, Object> found = null;
        double best = Double.MAX_VALUE;
        for (Map<String, Object> c : cities) {
            double d = distance(lat, lon, dbl(c.get("lat")), dbl(c.get("lon")));
            if (d <= dbl(c.get("radius")) && d < best) {
                found = c;
                best = d;
            }
        }
        return found;
    }

    Map<String, Object> cityByCode(String code) {
        for (Map<String, Object> c : cities) {
            if (c.get("code").equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** The name of the city's nearest street within maxMetres of the point, or null. */
    String streetNear(Map<String, Object> city, double lat, double lon, double maxMetres) {
        String found = null;
        double best = maxMetres;
        for (Map<String, Object> s : listOf(city.get("streets"))) {
            double d = distance(lat, lon, dbl(s.get("lat")), dbl(s.get("lon")));
            if (d <= best) {
                found = str(s.get("name"));
                best = d;
            }
        }
        return found;
    }

    /** Items idx .. idx+cnt-1 of a list (cnt <= 0: all from idx). */
    static <T> List<T> page(List<T> list, int idx, int cnt) {
        int from = Math.max(0, Math.min(idx, list.size()));
        int to = cnt <= 0 ? list.size() : Math.min(list.size(), from + cnt);
        return new ArrayList<>(list.subList(from, to));
    }

    // ---- coupon uses, feedback and moments, as tests read them (the coupon screens) -----------

    /** The coupon instances (uses) of a user, oldest first; call while holding the lock. */
    public List<Map<String, Object>> couponInstsOf(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : couponInsts.where(i -> lng(i.get("_userId")) == userId)) {
            list.add(out(row));
        }
        return list;
    }

    /** Records a use of a coupon at a POI at a time, as /coupon/apply keeps it (for seeding). */
    public Map<String, Object> addCouponUse(long userId, long couponId, long poiId, long at) {
        Map<String, Object> inst = couponInsts.add(map("couponId", couponId, "poiId", poiId, "userId", userId,
                "status", "1", "createTime", at, "_userId", userId));
        inst.put("couponReceiptJson", map("receiptId", inst.get("id"), "couponId", couponId,
                "instId", inst.get("id"), "usedTime", at, "resCode", "0"));
        return out(inst);
    }

    /** Adds favourite POIs (by tnPoiId) and coupons to a user's, as liking them does (seeding). */
    public void addFavourites(long userId, List<Long> tnPoiIds, List<Long> couponIds) {
        for (long id : tnPoiIds) {
            favPoisOf(userId).put(id, now());
        }
        for (long id : couponIds) {
            favCouponsOf(userId).put(id, now());
        }
    }

    /** Stamps a POI (by tnPoiId) as browsed by a user now, as a sync from another device does. */
    public void addRecentPoi(long userId, long tnPoiId) {
        addRecent(recentPois, userId, tnPoiId);
    }

    /** The tnPoiIds a user browsed, oldest first. */
    public List<Long> recentPoisOf(long userId) {
        Recent recent = recentPois.get(userId);
        return recent == null ? new ArrayList<>() : new ArrayList<>(recent.stamps.keySet());
    }

    /** A new account with a nickname, for another user whose favourites are looked at. */
    public Account addUser(String nickName, boolean favoriteProtected) {
        Account account = newAccount();
        account.anonymous = false;
        account.profile.put("nickName", nickName);
        account.profile.put("favoriteProtected", favoriteProtected);
        return account;
    }

    /**
     * Forgets a user's favourites, coupon uses and browsing, so that a test starts from an account
     * that has done nothing yet (the app keeps its account for the whole test run).
     */
    public void clearUserData(long userId) {
        favPoisOf(userId).clear();
        favCouponsOf(userId).clear();
        recentPois.remove(userId);
        recentCoupons.remove(userId);
        for (Map<String, Object> use : couponInsts.where(i -> lng(i.get("_userId")) == userId)) {
            couponInsts.remove(lng(use.get("id")));
        }
    }

    /** The moments of a user (FeedBean keys), oldest first. */
    public List<Map<String, Object>> feedsOf(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : feeds.where(f -> lng(f.get("userId")) == userId)) {
            list.add(out(row));
        }
        return list;
    }

    // ---- profile, friend actions, login and register (ProfileEndpoints) -----------------------

    /** Phones and emails whose code checkVerifyCode accepted, until signUp uses them. */
    final Set<String> verifiedCredentials = new HashSet<>();

    /** An add-friend request while this many of the caller's invitations are pending gets status 4. */
    static final int MAX_PENDING_INVITATIONS = 50;

    /** Answers the pending invitation; accepting makes the two friends (a row each way). */
    void answerInvitation(long from, long to, boolean accept) {
        for (Map<String, Object> i : invitations.where(x -> lng(x.get("_from")) == from
                && lng(x.get("_to")) == to && "pending".equals(x.get("_state")))) {
            i.put("_state", accept ? "accepted" : "refused");
        }
        if (accept && !isFriend(from, to)) {
            relations.add(map("_from", from, "_to", to, "type", "friend", "alias", null, "private", false, "spam", false));
            relations.add(map("_from", to, "_to", from, "type", "friend", "alias", null, "private", false, "spam", false));
        }
    }

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account accountByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The account a microblog account ("SINA" or "QQ", by its name) is bound to, or null. */
    Account accountByThirdParty(String key, String externalId) {
        for (Account a : accounts.values()) {
            if (Boolean.TRUE.equals(a.thirdPartyCredential.get(key)) && externalId.equals(a.thirdPartyUserName.get(key))) {
                return a;
            }
        }
        return null;
    }

    /** AccountBean keys of an account with a token just issued to it. */
    Map<String, Object> accountBean(Account a, String token) {
        return map("accountId", a.email != null ? a.email : a.mobile, "ssoToken", token,
                "accountStatus", a.anonymous ? 2 : 1, "credentialStatus", a.passwordExpired ? 2 : a.credentialStatus,
                "userType", a.anonymous ? 0 : 1, "lastLoginTime", a.lastLoginTime, "userInfo", userInfo(a, a));
    }

    /** The next verification code (0 to 99999, sent as five digits). */
    int nextCode() {
        return random.nextInt(100000);
    }

    /** A registered account with a nickname, as another user of the app (for tests and seeds). */
    public Account addUser(String nickName, String email, String password) {
        Account account = newAccount();
        account.anonymous = false;
        account.email = email;
        account.password = password;
        account.profile.put("nickName", nickName);
        return account;
    }

    /** A pending friend invitation, as the other user's add-friend request leaves it. */
    public void addInvitation(long from, long to, String comment) {
        invitations.add(map("_from", from, "_to", to, "comment", comment, "createTime", now(), "_state", "pending"));
    }

    /** Makes the first seed POI a favourite of the user, as the user's like did; its tnPoiId. */
    public long addFavoritePoi(long userId) {
        long tnPoiId = lng(pois.rows.firstEntry().getValue().get("tnPoiId"));
        favPoisOf(userId).put(tnPoiId, now());
        return tnPoiId;
    }

    public boolean areFriends(long a, long b) {
        return isFriend(a, b) && isFriend(b, a);
    }

    public boolean isInvitationPending(long from, long to) {
        return hasPendingInvitation(from, to);
    }

    // ---- points and coins ledger (BonusEndpoints) ---------------------------------------------

    /** userId -> coins granted by the server's staff (exchanges are kept in coinRecords). */
    final Map<Long, Long> coinGrants = new HashMap<>();

    /** Coins given to a user, as a campaign of the server's staff does. */
    public void grantCoins(long userId, long coins) {
        coinGrants.merge(userId, coins, Long::sum);
    }

    /** Credits the score rules of an action ("nickname", "rating", ...) to a user, as its writes do. */
    public void awardPoints(long userId, String action) {
        award(accounts.get(userId), action);
    }

    /** The points of a user: the sum of the user's score records. */
    public long scoreOf(long userId) {
        long score = 0;
        for (Map<String, Object> r : scoreRecords.where(x -> lng(x.get("_userId")) == userId)) {
            score += lng(r.get("score"));
        }
        return score;
    }

    /** The coins of a user: those granted plus the (negative) coins of the user's exchanges. */
    public long coinsOf(long userId) {
        long coins = coinGrants.getOrDefault(userId, 0L);
        for (Map<String, Object> r : coinRecords.where(x -> lng(x.get("_userId")) == userId)) {
            coins += lng(r.get("coins"));
        }
        return coins;
    }

    // ---- friend settings (FriendEndpoints) -----------------------------------------------------

    /** For tests: the alias and the private/spam flags that one user keeps on a friend, or null. */
    public Map<String, Object> friendSettings(long from, long to) {
        Map<String, Object> edge = relation(from, to, "friend");
        return edge == null ? null
                : map("alias", edge.get("alias"), "private", bool(edge.get("private")), "spam", bool(edge.get("spam")));
    }

    /** For tests: the sender takes back a pending friend request, as its own app would. */
    public void withdrawInvitation(long from, long to) {
        for (Map<String, Object> i : invitations.where(i -> lng(i.get("_from")) == from && lng(i.get("_to")) == to
                && "pending".equals(i.get("_state")))) {
            i.put("_state", "withdrawn");
        }
    }

    // ---- finding and inviting friends (FindFriendEndpoints) ----------------------------------

    /** For tests: the numbers a user invited by SMS, in the order the invitations came. */
    public List<String> smsInvitedPhones(long userId) {
        List<String> phones = new ArrayList<>();
        for (Map<String, Object> i : smsInvitations.where(x -> lng(x.get("_from")) == userId)) {
            phones.add(str(i.get("phone")));
        }
        return phones;
    }

    // ---- small helpers ------------------------------------------------------------------------

    /** A LinkedHashMap from key, value, key, value ... */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** A copy without the internal keys (those starting with '_'). */
    static Map<String, Object> out(Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                m.put(e.getKey(), e.getValue());
            }
        }
        return m;
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    static long lng(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            try {
                return (long) Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static double dbl(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            try {
                return Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "true".equals(o) || "1".equals(String.valueOf(o));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> mapOf(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> listOf(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static List<Long> longList(Object o) {
        List<Long> ids = new ArrayList<>();
        if (o instanceof List) {
            for (Object v : (List<?>) o) {
                ids.add(lng(v));
            }
        }
        return ids;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tools, feedback (accessors for tests) ------------------------------------------------

    /** The feedback received on /feedback/send (content, type, contact, _userId), oldest first. */
    public synchronized List<Map<String, Object>> getFeedback() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : feedback.all()) {
            list.add(new LinkedHashMap<>(row));
        }
        return list;
    }
    // ---- place ratings (PoiEndpoints) ---------------------------------------------------------

    /** {poiId, _userId, values: {label: number or text}, createTime}, one row per rating sent. */
    final Table poiRatings = new Table(90001);

    /** The moments of a user that forward a place (type "2"), oldest first, as the app reads them. */
    public List<Map<String, Object>> poiForwardsOf(long userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : feeds.where(f -> lng(f.get("userId")) == userId && "2".equals(f.get("type")))) {
            list.add(out(f));
        }
        return list;
    }

    /** The caller's used instances of a coupon (CouponInstBean keys, status "1"). */
    public List<Map<String, Object>> usedCouponsOf(long userId, long couponId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : couponInsts.where(c -> lng(c.get("_userId")) == userId
                && lng(c.get("couponId")) == couponId && "1".equals(c.get("status")))) {
            list.add(out(c));
        }
        return list;
    }

    /** The feedback rows of a type (POI, LACK_COUPON, ...), oldest first. */
    public List<Map<String, Object>> feedbackOf(String type) {
        return feedback.where(f -> type.equals(f.get("type")));
    }

    /** The ratings of a place, oldest first. */
    public List<Map<String, Object>> ratingsOf(long poiId) {
        return poiRatings.where(r -> lng(r.get("poiId")) == poiId);
    }
}
