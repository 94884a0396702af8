/*
 * Stand-in for the app's backend, for tests and local runs only: sending a chat message (see
 * StandInServer). The message reaches each receiver's inbox as a type "5" row and is pushed on
 * the receiver's open IM streams (Store.addMessage).
 */
package standin.server;

import static standin.server.Store.lng;
import static standin.server.Store.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ImEndpoints {

    private ImEndpoints() {
    }

    static void register(StandInServer s) {
        s.app("/im/send", ImEndpoints::send);
    }

    /**
     * POST /im/send, body message=<MessageBean JSON> {id, sender, receivers[], createTime,
     * content, attachmentType, attachmentId}: {"status": "1"} once the message is in each
     * receiver's inbox. The sender is the token's user, whatever the bean says. Status "0" (and
     * nothing stored) without receivers, with a receiver that is no account, or with neither
     * text nor attachment.
     */
    static Object send(StandInServer.Req r) {
        Store st = r.store;
        Store.Account me = r.me();
        Map<String, Object> message = r.jsonParam("message");
        if (message == null) {
            return map("status", "0", "message", "message missing");
        }
        List<Long> receivers = new ArrayList<>();
        for (long id : Store.longList(message.get("receivers"))) {
            if (!st.accounts.containsKey(id)) {
                return map("status", "0", "message", "no such user: " + id);
            }
            receivers.add(id);
        }
        String content = Store.str(message.get("content"));
        String attachmentType = Store.str(message.get("attachmentType"));
        if (receivers.isEmpty()) {
            return map("status", "0", "message", "no receiver");
        }
        if ((content == null || content.trim().isEmpty()) && attachmentType == null) {
            return map("status", "0", "message", "empty message");
        }
        for (long to : receivers) {
            st.addMessage(to, "5", me.userId, null, content, attachmentType,
                    lng(message.get("attachmentId")), null);
        }
        return map("status", "1");
    }
}
