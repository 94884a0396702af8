/*
 * Stand-in for the app's backend, for tests and local runs only: the per-friend settings the
 * caller keeps on a friendship, its alias and its protection flags (see StandInServer).
 */
package standin.server;

import static standin.server.Store.map;

import java.util.Map;

final class FriendEndpoints {

    private FriendEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/relationship/updateFriendAlias", FriendEndpoints::updateAlias);
        s.app("/relationship/updateFriendProtect", FriendEndpoints::updateProtect);
    }

    /**
     * POST /relationship/updateFriendAlias, id [, alias]: sets (or, without alias, clears) the
     * name the caller gives the friend. Status 1, or 0 when id is not the caller's friend.
     */
    static Object updateAlias(StandInServer.Req r) {
        Map<String, Object> edge = friendEdge(r);
        if (edge == null) {
            return map("status", "0", "message", "not friends");
        }
        String alias = r.p("alias");
        edge.put("alias", alias == null || alias.isEmpty() ? null : alias);
        return map("status", "1");
    }

    /**
     * POST /relationship/updateFriendProtect, id, private, spam: the caller's protection flags for
     * the friend. Status 1, or 0 when id is not the caller's friend.
     */
    static Object updateProtect(StandInServer.Req r) {
        Map<String, Object> edge = friendEdge(r);
        if (edge == null) {
            return map("status", "0", "message", "not friends");
        }
        edge.put("private", r.bool("private", false));
        edge.put("spam", r.bool("spam", false));
        return map("status", "1");
    }

    /** The caller's row of the friendship with id, or null. */
    private static Map<String, Object> friendEdge(StandInServer.Req r) {
        return r.store.relation(r.me().userId, r.lng("id", 0), "friend");
    }
}
