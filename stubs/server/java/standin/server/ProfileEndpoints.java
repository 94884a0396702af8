/*
 * Stand-in for the app's backend, for tests and local runs only: the endpoints of another user's
 * profile and of the friend actions on it (add, accept or refuse, delete, the friend list), and
 * of logging in, registering and changing credentials (see StandInServer).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/profile/getByUserId", ProfileEndpoints::profilesByUserId);
        s.app("/relationship/getFriends", ProfileEndpoints::friends);
        s.app("/relationship/addFriend", ProfileEndpoints::addFriend);
        s.app("/relationship/confirmFriend", ProfileEndpoints::confirmFriend);
        s.app("/relationship/cancelFriend", ProfileEndpoints::cancelFriend);
        s.path("/docs/user_contract.html", ProfileEndpoints::userContract);
        s.app("/sina/bind", r -> bind(r, "SINA"));
        s.app("/qq/bind", r -> bind(r, "QQ"));
        s.app("/sina/unbind", r -> unbind(r, "SINA"));
        s.app("/qq/unbind", r -> unbind(r, "QQ"));
        s.app("/sina/signIn", r -> thirdPartySignIn(r, "SINA"));
        s.app("/qq/signIn", r -> thirdPartySignIn(r, "QQ"));
        s.app("/identity/signIn", ProfileEndpoints::signIn);
        s.app("/identity/signUp", ProfileEndpoints::signUp);
        s.app("/identity/createAccount", ProfileEndpoints::createAccount);
        s.app("/identity/sendVerifyCode", ProfileEndpoints::sendVerifyCode);
        s.app("/identity/checkVerifyCode", ProfileEndpoints::checkVerifyCode);
        s.app("/identity/changePassword", ProfileEndpoints::changePassword);
        s.app("/identity/updatePassword", ProfileEndpoints::updatePassword);
        s.app("/identity/changeEmail", ProfileEndpoints::changeEmail);
        s.app("/identity/changePhone", ProfileEndpoints::changePhone);
        s.app("/identity/isUniqueEmail", r -> map("status", r.store.accountByEmail(r.p("email")) == null ? "1" : "0"));
        s.app("/identity/isUniqueNickname", r -> map("status",
                r.store.nicknameTaken(String.valueOf(r.p("nickname")).trim(), -1) ? "0" : "1"));
    }

    // ---- profiles and friends -----------------------------------------------------------------

    /** POST /profile/getByUserId, userIds (query and body): [UserInfoBean] as the caller sees them. */
    static Object profilesByUserId(StandInServer.Req r) {
        Store.Account viewer = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (long id : r.longs("userIds")) {
            Store.Account a = r.store.accounts.get(id);
            if (a != null && !list.stream().anyMatch(u -> lng(u.get("userId")) == id)) {
                list.add(r.store.userInfo(a, viewer));
            }
        }
        return list;
    }

    /**
     * GET /relationship/getFriends [, id]: FriendListBean {friendList, inviterList} of the caller,
     * or the friends of user id as the caller sees them (no inviters).
     */
    static Object friends(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long of = r.lng("id", me.userId);
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Map<String, Object> rel : st.relations.where(x -> lng(x.get("_from")) == of
                && "friend".equals(x.get("type")))) {
            Store.Account a = st.accounts.get(lng(rel.get("_to")));
            if (a != null) {
                friends.add(st.userInfo(a, me));
            }
        }
        List<Map<String, Object>> inviters = new ArrayList<>();
        for (Map<String, Object> inv : st.invitations.where(i -> of == me.userId && lng(i.get("_to")) == me.userId
                && "pending".equals(i.get("_state")))) {
            Store.Account a = st.accounts.get(lng(inv.get("_from")));
            if (a != null) {
                inviters.add(st.userInfo(a, me));
            }
        }
        return map("friendList", friends, "inviterList", inviters);
    }

    /**
     * POST /relationship/addFriend, id [, comment]. Status 1 invitation sent, 2 already invited,
     * 3 friends now (already, or the other had invited the caller, which this accepts),
     * 4 too many pending invitations (Store.MAX_PENDING_INVITATIONS); 0 no such user or oneself.
     */
    static Object addFriend(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long to = r.lng("id", 0);
        if (to == me.userId || !st.accounts.containsKey(to)) {
            return map("status", "0", "message", "no such user");
        }
        if (st.isFriend(me.userId, to)) {
            return map("status", "3");
        }
        if (st.hasPendingInvitation(to, me.userId)) {
            st.answerInvitation(to, me.userId, true);
            return map("status", "3");
        }
        if (st.hasPendingInvitation(me.userId, to)) {
            return map("status", "2");
        }
        if (st.invitations.count(i -> lng(i.get("_from")) == me.userId && "pending".equals(i.get("_state")))
                >= Store.MAX_PENDING_INVITATIONS) {
            return map("status", "4");
        }
        st.invitations.add(map("_from", me.userId, "_to", to, "comment", r.p("comment"),
                "createTime", Store.now(), "_state", "pending"));
        return map("status", "1");
    }

    /** POST /relationship/confirmFriend, id, answer: answers the pending invitation from id. */
    static Object confirmFriend(StandInServer.Req r) {
        Store.Account me = r.me();
        long from = r.lng("id", 0);
        if (!r.store.hasPendingInvitation(from, me.userId)) {
            return map("status", "0", "message", "no invitation");
        }
        r.store.answerInvitation(from, me.userId, r.bool("answer", false));
        return map("status", "1");
    }

    /** POST /relationship/cancelFriend, id: ends the friendship both ways. */
    static Object cancelFriend(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        long other = r.lng("id", 0);
        if (!st.isFriend(me.userId, other)) {
            return map("status", "0", "message", "not friends");
        }
        for (Map<String, Object> rel : st.relations.where(x -> "friend".equals(x.get("type"))
                && (lng(x.get("_from")) == me.userId && lng(x.get("_to")) == other
                || lng(x.get("_from")) == other && lng(x.get("_to")) == me.userId))) {
            st.relations.remove(lng(rel.get("id")));
        }
        return map("status", "1");
    }


    // ---- photos and microblog accounts --------------------------------------------------------

    /** GET {website}/docs/user_contract.html: the user agreement that the register screens show. */
    static Object userContract(StandInServer.Req r) {
        String html = "<html><head><meta charset=\"utf-8\"><title>User agreement</title></head><body>"
                + "<h1>User agreement</h1><p>By registering you agree to use the service lawfully, to keep"
                + " your password to yourself and to let the service keep what you post.</p></body></html>";
        return new StandInServer.Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * POST /sina/bind, /qq/bind: accessToken, externalId (the microblog account), tokenExpired.
     * Status 1 bound ({result: {name}}), 2 the account is bound to another user, 3 the caller has
     * one bound already; 0 without a token or account.
     */
    static Object bind(StandInServer.Req r, String key) {
        Store.Account me = r.me();
        String external = r.p("externalId");
        if (isBlank(r.p("accessToken")) || isBlank(external)) {
            return map("status", "0", "message", "accessToken and externalId are required");
        }
        Store.Account owner = r.store.accountByThirdParty(key, external);
        if (owner != null && owner != me) {
            return map("status", "2");
        }
        if (Boolean.TRUE.equals(me.thirdPartyCredential.get(key))) {
            return map("status", "3");
        }
        me.thirdPartyCredential.put(key, true);
        me.thirdPartyUserName.put(key, external);
        return map("status", "1", "result", map("name", external));
    }

    /** POST /sina/unbind, /qq/unbind: status 1, or 0 when nothing was bound. */
    static Object unbind(StandInServer.Req r, String key) {
        Store.Account me = r.me();
        if (!Boolean.TRUE.equals(me.thirdPartyCredential.get(key))) {
            return map("status", "0", "message", "not bound");
        }
        me.thirdPartyCredential.put(key, false);
        me.thirdPartyUserName.remove(key);
        return map("status", "1");
    }

    /**
     * POST /sina/signIn, /qq/signIn: accessToken, externalId, tokenExpired, deviceJson. Logs in to
     * the account the microblog account is bound to, or to a new one bound to it:
     * status "1" + AccountBean keys + UserInfoBean keys at the same level.
     */
    static Object thirdPartySignIn(StandInServer.Req r, String key) {
        Store st = r.store;
        String external = r.p("externalId");
        if (isBlank(r.p("accessToken")) || isBlank(external)) {
            return map("status", "0", "message", "accessToken and externalId are required");
        }
        Store.Account account = st.accountByThirdParty(key, external);
        if (account == null) {
            account = st.newAccount();
            account.anonymous = false;
            account.thirdPartyCredential.put(key, true);
            account.thirdPartyUserName.put(key, external);
        }
        Map<String, Object> device = r.jsonParam("deviceJson");
        if (device != null) {
            st.putDevice(device, account.userId);
        }
        Map<String, Object> out = st.userInfo(account, account);
        out.putAll(st.accountBean(account, st.issueToken(account)));
        out.put("status", "1");
        return out;
    }

    // ---- login, register and credentials ------------------------------------------------------

    /**
     * POST /identity/signIn: login (email or phone) and pwd [, deviceJson]; the older form sends
     * email instead of login. Status 1 with a new ssoToken; 2 no such account, 3 wrong password.
     * The older form also gets the AccountBean keys, signature and userType; its credentialStatus
     * is 2 while the password has expired (Store.Account.passwordExpired).
     */
    static Object signIn(StandInServer.Req r) {
        Store st = r.store;
        boolean legacy = r.p("login") == null;
        String login = legacy ? r.p("email") : r.p("login");
        Store.Account account = st.accountByEmail(login);
        if (account == null) {
            account = st.accountByMobile(login);
        }
        if (account == null) {
            return map("status", "2", "message", "no such account");
        }
        if (account.password == null || !account.password.equals(r.p("pwd"))) {
            return map("status", "3", "message", "wrong password");
        }
        Map<String, Object> device = r.jsonParam("deviceJson");
        if (device != null) {
            st.putDevice(device, account.userId);
        }
        String token = st.issueToken(account);
        if (!legacy) {
            return map("status", "1", "ssoToken", token);
        }
        Map<String, Object> out = st.accountBean(account, token);
        out.put("status", "1");
        out.put("signature", Store.md5(token));
        out.put("userType", "1");
        return out;
    }

    /**
     * POST /identity/signUp, no token: email + pwd + nickname, or phone + verifyCode [+ pwd,
     * nickname]; a phone whose code checkVerifyCode accepted may come without verifyCode. A phone
     * with the code last sent to it logs in to the account that has the phone
     * (status "7"), or registers it (status "1"); a wrong code gives "12". Refused: "3" email
     * taken, "4" nickname taken, "2" both, "8" phone taken (with a password, as a new register).
     * Success carries userId and the AccountBean keys (ssoToken, userInfo).
     */
    static Object signUp(StandInServer.Req r) {
        Store st = r.store;
        String email = r.p("email");
        String phone = r.p("phone");
        String nick = r.p("nickname") == null ? null : r.p("nickname").trim();
        boolean nickTaken = !isBlank(nick) && st.nicknameTaken(nick, -1);
        Store.Account account;
        String status = "1";
        if (phone != null) {
            String code = st.verifyCodes.get(phone);
            boolean verified = r.p("verifyCode") == null ? st.verifiedCredentials.contains(phone)
                    : code != null && code.equals(r.p("verifyCode"));
            if (!verified) {
                return map("status", "12", "message", "wrong verify code");
            }
            st.verifyCodes.remove(phone);
            st.verifiedCredentials.remove(phone);
            account = st.accountByMobile(phone);
            if (account != null && r.p("pwd") != null) {
                return map("status", nickTaken ? "9" : "8");
            }
            if (account != null) {
                status = "7";
            } else if (nickTaken) {
                return map("status", "4");
            } else {
                account = st.newAccount();
                account.mobile = phone;
            }
        } else if (email != null) {
            boolean emailTaken = st.accountByEmail(email) != null;
            if (emailTaken || nickTaken) {
                return map("status", emailTaken && nickTaken ? "2" : emailTaken ? "3" : "4");
            }
            account = st.newAccount();
            account.email = email;
        } else {
            return map("status", "0", "message", "email or phone required");
        }
        if (!"7".equals(status)) {
            account.anonymous = false;
            if (r.p("pwd") != null) {
                account.password = r.p("pwd");
            }
            if (!isBlank(nick)) {
                account.profile.put("nickName", nick);
            }
            if (r.p("city") != null) {
                account.profile.put("city", r.p("city"));
            }
        }
        Map<String, Object> device = r.jsonParam("deviceJson");
        if (device != null) {
            st.putDevice(device, account.userId);
        }
        Map<String, Object> out = st.accountBean(account, st.issueToken(account));
        out.put("status", status);
        out.put("userId", (int) account.userId);
        return out;
    }

    /**
     * POST /identity/createAccount: email or phone [, pwd]; attaches them to the caller's account
     * (a blank pwd leaves the password as it is): status "1", "10" an email or "8" a phone of
     * another account.
     */
    static Object createAccount(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        String email = r.p("email");
        String phone = r.p("phone");
        if (email != null && st.accountByEmail(email) != null && st.accountByEmail(email) != me) {
            return map("status", "10");
        }
        if (phone != null && st.accountByMobile(phone) != null && st.accountByMobile(phone) != me) {
            return map("status", "8");
        }
        if (email != null) {
            me.email = email;
        }
        if (phone != null) {
            me.mobile = phone;
        }
        if (!isBlank(r.p("pwd"))) {
            me.password = r.p("pwd");
        }
        me.anonymous = false;
        return map("status", "1");
    }

    /**
     * GET /identity/sendVerifyCode: credentialId (a phone or an email address), isCheck. Issues a
     * new five-digit code, kept for checkVerifyCode and signUp (as an SMS would carry it): status 1.
     * With isCheck, a phone that another account has gives status 2 and no code.
     */
    static Object sendVerifyCode(StandInServer.Req r) {
        Store st = r.store;
        String id = r.p("credentialId");
        if (isBlank(id)) {
            return map("status", "0", "message", "credentialId missing");
        }
        Store.Account me = r.user();
        Store.Account owner = st.accountByMobile(id);
        if (r.bool("isCheck", false) && owner != null && owner != me) {
            return map("status", "2", "message", "phone bound to another account");
        }
        st.verifyCodes.put(id, String.format("%05d", st.nextCode()));
        return map("status", "1");
    }

    /**
     * POST /identity/checkVerifyCode: credentialId, type, verifyCode: status 1 when it matches
     * (the credential then counts as verified for signUp).
     */
    static Object checkVerifyCode(StandInServer.Req r) {
        String code = r.store.verifyCodes.get(r.p("credentialId"));
        boolean ok = code != null && code.equals(r.p("verifyCode"));
        if (ok) {
            r.store.verifiedCredentials.add(r.p("credentialId"));
        }
        return map("status", ok ? 1 : 0);
    }

    /** POST /identity/changePassword: oldPwd, newPwd: status 1, or 0 for a wrong old password. */
    static Object changePassword(StandInServer.Req r) {
        Store.Account me = r.me();
        if (me.password == null || !me.password.equals(r.p("oldPwd"))) {
            return map("status", "0", "message", "wrong password");
        }
        if (isBlank(r.p("newPwd"))) {
            return map("status", "0", "message", "new password missing");
        }
        me.password = r.p("newPwd");
        me.passwordExpired = false;
        return map("status", "1");
    }

    /** POST /identity/updatePassword: pwd; renews the caller's password: status "1". */
    static Object updatePassword(StandInServer.Req r) {
        Store.Account me = r.me();
        if (isBlank(r.p("pwd"))) {
            return map("status", "0", "message", "pwd missing");
        }
        me.password = r.p("pwd");
        me.passwordExpired = false;
        return map("status", "1");
    }

    /**
     * POST /identity/changeEmail: pwd (the app sends it empty), email. Status "1" with the scores
     * of a first email; "10" the address belongs to another account.
     */
    static Object changeEmail(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        String email = r.p("email");
        if (isBlank(email)) {
            return map("status", "0", "message", "email missing");
        }
        Store.Account owner = st.accountByEmail(email);
        if (owner != null && owner != me) {
            return map("status", "10");
        }
        boolean first = me.email == null;
        me.email = email;
        return map("status", "1", "scores", first ? st.award(me, "email") : new ArrayList<>());
    }

    /** POST /identity/changePhone: phone [, pwd]. Status "1" (+ scores), "8" phone of another account. */
    static Object changePhone(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        String phone = r.p("phone");
        if (isBlank(phone)) {
            return map("status", "0", "message", "phone missing");
        }
        Store.Account owner = st.accountByMobile(phone);
        if (owner != null && owner != me) {
            return map("status", "8");
        }
        boolean first = me.mobile == null;
        me.mobile = phone;
        if (r.p("pwd") != null) {
            me.password = r.p("pwd");
        }
        return map("status", "1", "scores", first ? st.award(me, "phone") : new ArrayList<>());
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
