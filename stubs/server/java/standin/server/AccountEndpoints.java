/*
 * Stand-in for the app's backend, for tests and local runs only: account, profile and device
 * endpoints of the stand-in server (see StandInServer).
 */
package standin.server;

import static standin.server.Store.map;
import static standin.server.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/identity/anonymous", AccountEndpoints::anonymous);
        s.app("/profile/get", r -> r.store.userInfo(r.me(), r.me()));
        s.app("/profile/edit", AccountEndpoints::editProfile);
        s.app("/device/add", AccountEndpoints::addDevice);
    }

    /**
     * POST /identity/anonymous, body deviceJson [, policy=RAP]; no token. A device whose last
     * account is still anonymous gets that account back (isNewUser false); otherwise a new account
     * is made. Either way a new token is issued: {ssoToken, isNewUser}.
     */
    static Object anonymous(StandInServer.Req r) {
        Store st = r.store;
        Map<String, Object> device = r.jsonParam("deviceJson");
        Store.Account account = null;
        if (device != null) {
            Map<String, Object> known = st.devices.get(str(device.get("deviceInstId")));
            if (known != null && known.get("_userId") != null) {
                Store.Account previous = st.accounts.get(Store.lng(known.get("_userId")));
                if (previous != null && previous.anonymous) {
                    account = previous;
                }
            }
        }
        boolean isNewUser = account == null;
        if (account == null) {
            account = st.newAccount();
            account.policy = str(r.p("policy"));
        }
        if (device != null) {
            st.putDevice(device, account.userId);
        }
        return map("ssoToken", st.issueToken(account), "isNewUser", isNewUser);
    }

    /**
     * POST /profile/edit, body userProfileJson (the whole UserInfoBean or a part of it). Merges the
     * editable keys that are present and not null. A nickname another account uses gives status
     * "4". Setting the first avatar or nickname credits the matching score rules:
     * {status:"1", scores:[ScoreRecordBean]}.
     */
    static Object editProfile(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> in = r.jsonParam("userProfileJson");
        if (in == null) {
            return map("status", "0", "message", "userProfileJson missing");
        }
        String nick = str(in.get("nickName"));
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty()) {
                in.remove("nickName");
            } else if (!nick.equals(me.getNickName()) && st.nicknameTaken(nick, me.userId)) {
                return map("status", "4", "message", "nickname already used");
            } else {
                in.put("nickName", nick);
            }
        }
        boolean hadPhoto = notBlank(me.profile.get("photo"));
        boolean hadNick = notBlank(me.profile.get("nickName"));
        for (String key : Store.EDITABLE_PROFILE) {
            if (in.get(key) != null) {
                me.profile.put(key, in.get(key));
            }
        }
        me.profile.put("lastUpdated", Store.now());
        List<Map<String, Object>> scores = new ArrayList<>();
        if (!hadPhoto && notBlank(me.profile.get("photo"))) {
            scores.addAll(st.award(me, "avatar"));
        }
        if (!hadNick && notBlank(me.profile.get("nickName"))) {
            scores.addAll(st.award(me, "nickname"));
        }
        return map("status", "1", "scores", scores);
    }

    /** POST /device/add, body deviceJson (+ token): keeps the device and its account. */
    static Object addDevice(StandInServer.Req r) {
        Map<String, Object> device = r.jsonParam("deviceJson");
        if (device == null) {
            throw new StandInServer.HttpError(400, "deviceJson missing");
        }
        Store.Account me = r.user();
        r.store.putDevice(device, me == null ? null : me.userId);
        return map("status", "1");
    }

    private static boolean notBlank(Object o) {
        return o != null && !String.valueOf(o).trim().isEmpty();
    }
}
