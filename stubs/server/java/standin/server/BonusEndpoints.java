/*
 * Stand-in for the app's backend, for tests and local runs only: points, coins, the goods that
 * coins buy and their exchanges (see StandInServer).
 */
package standin.server;

import static standin.server.Store.bool;
import static standin.server.Store.listOf;
import static standin.server.Store.lng;
import static standin.server.Store.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class BonusEndpoints {

    private BonusEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/bonus/balance", BonusEndpoints::balance);
        s.app("/bonus/scoreHistory", BonusEndpoints::scoreHistory);
        s.app("/bonus/coinsHistory", BonusEndpoints::coinsHistory);
        s.app("/bonus/scoreRules", BonusEndpoints::scoreRules);
        s.app("/bonus/coinsRules", BonusEndpoints::coinsRules);
        s.app("/bonus/useCoins", BonusEndpoints::useCoins);
    }

    /** GET /bonus/balance?ssoToken: BonusBalanceBean {coins, score} of the caller. */
    static Object balance(StandInServer.Req r) {
        Store.Account me = r.me();
        return map("coins", r.store.coinsOf(me.userId), "score", r.store.scoreOf(me.userId));
    }

    /** GET /bonus/scoreHistory?ssoToken: [ScoreRecordBean {ruleName, score, updateTime}], newest first. */
    static Object scoreHistory(StandInServer.Req r) {
        Store.Account me = r.me();
        return newestFirst(r.store.scoreRecords.where(x -> lng(x.get("_userId")) == me.userId));
    }

    /**
     * GET /bonus/coinsHistory?ssoToken: [CoinRecordBean {ruleName, coins, balance, shippingStatus,
     * updateTime}] of the caller's exchanges, newest first.
     */
    static Object coinsHistory(StandInServer.Req r) {
        Store.Account me = r.me();
        return newestFirst(r.store.coinRecords.where(x -> lng(x.get("_userId")) == me.userId));
    }

    /** GET /bonus/scoreRules[?city]: [BonusRuleBean {name, description}] of the ways to earn points. */
    static Object scoreRules(StandInServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> rule : r.store.scoreRules.rows.values()) {
            list.add(map("name", rule.get("name"), "description", rule.get("description")));
        }
        return list;
    }

    /**
     * GET /bonus/coinsRules[?city]: [CoinsRuleBean] of the goods that can be had now (between
     * beginTime and endTime), with their ways of exchange (coinsExchange).
     */
    static Object coinsRules(StandInServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        long now = Store.now();
        for (Map<String, Object> rule : r.store.coinsRules.rows.values()) {
            if (r.store.isActive(rule, now)) {
                list.add(Store.out(rule));
            }
        }
        return list;
    }

    /**
     * POST /bonus/useCoins?ssoToken, body coinsRuleId, exchangeId [, phone, address, email]: spends
     * the exchange's coins on the goods and answers the new CoinRecordBean {ruleName, coins (the
     * negative change), balance (the coins left), shippingStatus "OPEN", updateTime}. The app sends
     * the goods' first exchangeId for each of their ways, so without the fields that exchange needs
     * another way of the goods that needs none of the missing ones (a pick-up) is taken. HTTP 404
     * for goods or an exchange that is not offered now, 400 when a field the exchange needs is
     * missing, 403 when the caller has too few coins.
     */
    static Object useCoins(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> rule = st.coinsRules.get(r.lng("coinsRuleId", 0));
        if (rule == null || !st.isActive(rule, Store.now())) {
            throw new StandInServer.HttpError(404, "no such goods");
        }
        Map<String, Object> exchange = null;
        for (Map<String, Object> e : listOf(rule.get("coinsExchange"))) {
            if (lng(e.get("exchangeId")) == r.lng("exchangeId", 0)) {
                exchange = e;
            }
        }
        for (Map<String, Object> e : listOf(rule.get("coinsExchange"))) {
            if (exchange != null && lacks(exchange, r) && !lacks(e, r)) {
                exchange = e;
            }
        }
        if (exchange == null) {
            throw new StandInServer.HttpError(404, "no such exchange");
        }
        if (lacks(exchange, r)) {
            throw new StandInServer.HttpError(400, "phone or address missing");
        }
        long cost = lng(exchange.get("coins"));
        long left = st.coinsOf(me.userId) - cost;
        if (left < 0) {
            throw new StandInServer.HttpError(403, "not enough coins");
        }
        Map<String, Object> record = st.coinRecords.add(map("ruleName", rule.get("name"), "coins", -cost,
                "balance", left, "shippingStatus", "OPEN", "updateTime", Store.now(),
                "_userId", me.userId, "_ruleId", lng(rule.get("id")), "_exchangeId", lng(exchange.get("exchangeId")),
                "_phone", r.p("phone"), "_address", r.p("address"), "_email", r.p("email")));
        return Store.out(record);
    }

    /** Whether the request lacks the phone or the address that the exchange needs. */
    private static boolean lacks(Map<String, Object> exchange, StandInServer.Req r) {
        return bool(exchange.get("needPhone")) && blank(r.p("phone"))
                || bool(exchange.get("needAddress")) && blank(r.p("address"));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(Store.out(row));
        }
        Collections.reverse(list);
        return list;
    }
}
