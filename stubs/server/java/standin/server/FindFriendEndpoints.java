/*
 * Stand-in for the app's backend, for tests and local runs only: the endpoints of finding friends
 * (address-book matching, people you may know, suggestions after registering, user search) and of
 * inviting contacts by SMS (see StandInServer).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FindFriendEndpoints {

    /** The most suggestions after registering that one request gets. */
    static final int MAX_RECOMMEND = 20;

    private FindFriendEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/relationship/syncContactHash", FindFriendEndpoints::syncContactHash);
        s.app("/relationship/getPossibleKnown", FindFriendEndpoints::possibleKnown);
        s.app("/relationship/getFriendRecommend", FindFriendEndpoints::friendRecommend);
        s.app("/relationship/smsInvitation", FindFriendEndpoints::smsInvitation);
        s.app("/relationship/inviteFriend", FindFriendEndpoints::inviteFriend);
        s.app("/identity/searchUser", FindFriendEndpoints::searchUser);
    }

    /**
     * POST /relationship/syncContactHash, hashes=["md5", ...] (raw JSON): keeps the caller's hashes
     * and answers [UserViewBean] of the other accounts whose MD5(mobile) or MD5(email) is among
     * them, with the plain mobile or email whose hash matched (the caller has it already).
     */
    static Object syncContactHash(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Set<String> hashes = new HashSet<>();
        String json = r.p("hashes");
        if (json != null && !json.trim().isEmpty()) {
            try {
                for (Object h : StandInServer.JSON.readValue(json, List.class)) {
                    if (h != null) {
                        hashes.add(String.valueOf(h).toLowerCase());
                    }
                }
            } catch (IOException e) {
                throw new StandInServer.HttpError(400, "hashes is not a JSON array");
            }
        }
        st.contactHashes.put(me.userId, hashes);
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Store.Account a : st.accounts.values()) {
            if (a.userId == me.userId) {
                continue;
            }
            boolean byMobile = a.mobile != null && hashes.contains(Store.md5(a.mobile));
            boolean byEmail = a.email != null && hashes.contains(Store.md5(a.email));
            if (byMobile || byEmail) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("userId", a.userId);
                view.put("nickName", a.getNickName());
                view.put("photo", a.profile.get("photo"));
                view.put("sex", (int) lng(a.profile.get("sex")));
                view.put("relationShipType", st.relationShipType(me, a.userId));
                view.put("mobile", byMobile ? a.mobile : null);
                view.put("email", byEmail ? a.email : null);
                view.put("isSysUser", "false");
                view.put("createTime", a.createTime);
                view.put("hashCode", a.mobile == null ? null : Store.md5(a.mobile));
                matched.add(view);
            }
        }
        return matched;
    }

    /**
     * GET /relationship/getPossibleKnown?cnt: [UserInfoBean] of the registered users who are not the
     * caller's friends yet and whom the caller may know: those in the caller's address book, those
     * whose address book holds the caller, and friends of friends; most links first, at most cnt.
     */
    static Object possibleKnown(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Set<String> myHashes = st.contactHashes.getOrDefault(me.userId, new HashSet<>());
        Map<Store.Account, Integer> links = new LinkedHashMap<>();
        for (Store.Account a : st.accounts.values()) {
            if (a.userId == me.userId || a.anonymous || st.isFriend(me.userId, a.userId)) {
                continue;
            }
            int n = 0;
            if (a.mobile != null && myHashes.contains(Store.md5(a.mobile))
                    || a.email != null && myHashes.contains(Store.md5(a.email))) {
                n++;
            }
            Set<String> theirs = st.contactHashes.getOrDefault(a.userId, new HashSet<>());
            if (me.mobile != null && theirs.contains(Store.md5(me.mobile))
                    || me.email != null && theirs.contains(Store.md5(me.email))) {
                n++;
            }
            for (Map<String, Object> rel : st.relations.where(x -> lng(x.get("_from")) == a.userId
                    && "friend".equals(x.get("type")))) {
                if (st.isFriend(me.userId, lng(rel.get("_to")))) {
                    n++;
                }
            }
            if (n > 0) {
                links.put(a, n);
            }
        }
        List<Store.Account> ranked = new ArrayList<>(links.keySet());
        ranked.sort(Comparator.comparing((Store.Account a) -> -links.get(a)));
        List<Map<String, Object>> users = new ArrayList<>();
        for (Store.Account a : Store.page(ranked, 0, r.num("cnt", 0))) {
            users.add(st.userInfo(a, me));
        }
        return users;
    }

    /**
     * GET /relationship/getFriendRecommend?ct&renew: [UserInfoBean] of registered users with a
     * nickname who are not the caller's friends, those whose city is ct first, then the newest;
     * at most MAX_RECOMMEND. renew=true starts after the users the last reply gave, where there are
     * more.
     */
    static Object friendRecommend(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        String city = r.p("ct");
        List<Store.Account> candidates = new ArrayList<>();
        for (Store.Account a : st.accounts.values()) {
            String nick = a.getNickName();
            if (a.userId != me.userId && !a.anonymous && nick != null && !nick.isEmpty()
                    && !st.isFriend(me.userId, a.userId)) {
                candidates.add(a);
            }
        }
        candidates.sort(Comparator.comparing((Store.Account a) -> city != null && !city.isEmpty()
                && city.equals(a.profile.get("city")) ? 0 : 1).thenComparing(a -> -a.createTime));
        int from = r.bool("renew", false) && candidates.size() > MAX_RECOMMEND ? MAX_RECOMMEND : 0;
        List<Map<String, Object>> users = new ArrayList<>();
        for (Store.Account a : Store.page(candidates, from, MAX_RECOMMEND)) {
            users.add(st.userInfo(a, me));
        }
        return users;
    }

    /**
     * POST /relationship/smsInvitation, pids=m1,m2,... (raw): logs an SMS invitation to each number;
     * status "1" with the points credited for it, or "0" when no number was sent.
     */
    static Object smsInvitation(StandInServer.Req r) {
        Store.Account me = r.me();
        List<String> phones = new ArrayList<>();
        for (String v : r.all("pids")) {
            for (String phone : v.split(",")) {
                if (!phone.trim().isEmpty() && !"null".equals(phone.trim())) {
                    phones.add(phone.trim());
                }
            }
        }
        if (phones.isEmpty()) {
            return map("status", "0", "message", "no numbers");
        }
        for (String phone : phones) {
            r.store.smsInvitations.add(map("_from", me.userId, "phone", phone, "createTime", Store.now()));
        }
        return map("status", "1", "scores", r.store.award(me, "sms_invite"));
    }

    /** POST /relationship/inviteFriend, pid: logs an SMS invitation to the number; status 1, or 0 without one. */
    static Object inviteFriend(StandInServer.Req r) {
        Store.Account me = r.me();
        String phone = r.p("pid");
        if (phone == null || phone.trim().isEmpty()) {
            return map("status", 0, "message", "no number");
        }
        r.store.smsInvitations.add(map("_from", me.userId, "phone", phone.trim(), "createTime", Store.now()));
        return map("status", 1);
    }

    /**
     * POST /identity/searchUser, crieriaJson={"value":[v],"exactMatch":b,"type":t}, idx, cnt:
     * [UserInfoBean] of the other users whose nickname (type 0) contains v, or equals it when
     * exactMatch (case aside), or whose email (type 1) is v. idx counts pages of cnt users, as the
     * search screen turns them.
     */
    @SuppressWarnings("unchecked")
    static Object searchUser(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.user();
        Map<String, Object> criteria = r.jsonParam("crieriaJson");
        if (criteria == null || !(criteria.get("value") instanceof List)
                || ((List<Object>) criteria.get("value")).isEmpty()) {
            throw new StandInServer.HttpError(400, "crieriaJson without a value");
        }
        String value = String.valueOf(((List<Object>) criteria.get("value")).get(0)).trim().toLowerCase();
        boolean exact = Store.bool(criteria.get("exactMatch"));
        boolean byEmail = lng(criteria.get("type")) == 1;
        List<Store.Account> found = new ArrayList<>();
        for (Store.Account a : st.accounts.values()) {
            if (me != null && a.userId == me.userId) {
                continue;
            }
            String field = byEmail ? a.email : a.getNickName();
            if (field == null || field.isEmpty() || value.isEmpty()) {
                continue;
            }
            field = field.toLowerCase();
            if (byEmail || exact ? field.equals(value) : field.contains(value)) {
                found.add(a);
            }
        }
        int cnt = r.num("cnt", 20);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Store.Account a : Store.page(found, r.num("idx", 0) * Math.max(cnt, 0), cnt)) {
            users.add(st.userInfo(a, me));
        }
        return users;
    }
}
