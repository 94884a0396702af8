/*
 * Keeps one latest-message snapshot per conversation partner, keyed by that partner's user id, in
 * a process-wide singleton. init reads the map from a UTF-8 JSON file in the app files directory
 * and store writes it back, both using a file name derived from the current SSO token.
 * saveChatSnapShot records incoming and outgoing messages, while the listing and unread-count
 * queries keep only partners that FriendManager reports as friends. The map is only created by
 * init, so init has to run before the other methods.
 */
package com.zenvetix.ttx.module.im.control;

import android.content.Context;

import com.zenvetix.ttx.module.im.model.TTXImChatSnapshot;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.fenvovel.ttx.data.friend.FriendManager;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TTXImChatSnapShotManager {
    private static final String FILE_NAME_PREFIX = "chat_snapshot_";
    private static TTXImChatSnapShotManager instance = new TTXImChatSnapShotManager();

    public static TTXImChatSnapShotManager getInstance() {
        return instance;
    }

    private ImChatSnapshotHolder imChatSnapshots;

    /**
     * Any failure, such as a missing file, a decode error or bad JSON, falls back to an empty
     * holder, and so does a null or empty load.
     */
    public void init(Context context) {
        try {
            File round = context.getFilesDir();
            File file = new File(round, getFileName());
            byte[] data = FileHelper.load(file);
            if (data != null && data.length > 0) {
                String dataJson = new String(data, "UTF-8");
                imChatSnapshots = JsonSerializer.getInstance().fromJsonString(dataJson, ImChatSnapshotHolder.class);
            } else {
                imChatSnapshots = new ImChatSnapshotHolder();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imChatSnapshots = new ImChatSnapshotHolder();
        }
    }

    /**
     * Serializes the whole holder; any exception is printed and swallowed, so the caller is not
     * told when a save fails.
     */
    public void store(Context context) {
        try {
            File round = context.getFilesDir();
            File file = new File(round, getFileName());
            FileHelper.save(file, JsonSerializer.getInstance().toJson(imChatSnapshots).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One file per SSO token; URL-encoding turns characters that are not file-name friendly into
     * percent escapes.
     */
    private String getFileName() {
        return FILE_NAME_PREFIX + URLEncoder.encode(ContextManager.getInstance().getSsoToken());
    }

    private boolean isTheSenderIsMe(IChatMessage item) {
        return item.getSenderId().equals(String.valueOf(ContextManager.getInstance().getCurrentUserId()));
    }

    /**
     * The key is the other party: the receiver for the user's own outgoing messages and the sender
     * for incoming ones, so each conversation has one entry. A non-numeric id throws
     * NumberFormatException, which is caught and printed, and nothing is stored.
     */
    public synchronized void saveChatSnapShot(IChatMessage chatMessage) {
        if (imChatSnapshots != null) {
            try {
                TTXImChatSnapshot chatSnapshot = new TTXImChatSnapshot();
                if (isTheSenderIsMe(chatMessage)) {
                    chatSnapshot.setUseId(Long.parseLong(chatMessage.getReceiverId()));
                } else {
                    chatSnapshot.setUseId(Long.parseLong(chatMessage.getSenderId()));
                }

                chatSnapshot.setMessage(chatMessage.getMessageContent().getContent());

                chatSnapshot.setMessageStatus(chatMessage.getMessageStatus());
                chatSnapshot.setMessageTime(chatMessage.getMessageTime());

                // Replaces any earlier snapshot for the same partner, whatever its message time.
                imChatSnapshots.getImChatSnapshots().put(chatSnapshot.getUseId(), chatSnapshot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cacheId is the partner user id used as the map key.
     */
    public synchronized void removeChatSnapshot(long cacheId) {
        if (imChatSnapshots != null && imChatSnapshots.getImChatSnapshots() != null) {
            imChatSnapshots.getImChatSnapshots().remove(cacheId);
        }
    }

    public synchronized TTXImChatSnapshot getUserSnapshot(long friendID) {
        if (imChatSnapshots != null && imChatSnapshots.getImChatSnapshots() != null) {
            return imChatSnapshots.getImChatSnapshots().get(friendID);
        }
        return null;
    }

    /**
     * Builds a new list that is sorted newest first and then loses every non-friend; times 5, 9
     * and 7 come out as 9, 7, 5.
     */
    public List<TTXImChatSnapshot> getChatSnapShots() {
        Comparator<TTXImChatSnapshot> comparator = new Comparator<TTXImChatSnapshot>() {

            @Override
            public int compare(TTXImChatSnapshot chatSnapshot1, TTXImChatSnapshot chatSnapshot2) {
                // Newest first. Equal times compare as equal.
                return Long.compare(chatSnapshot2.getMessageTime(), chatSnapshot1.getMessageTime());
            }
        };

        List<TTXImChatSnapshot> snapShots = new ArrayList<TTXImChatSnapshot>(imChatSnapshots.getImChatSnapshots()
                .values());

        Collections.sort(snapShots, comparator);

        // drop snapshots of users who are not friends
        for (int i = snapShots.size() - 1; i >= 0; i--) {
            TTXImChatSnapshot chatSnapshot = snapShots.get(i);
            if (!FriendManager.getInstance().isMyFriend(chatSnapshot.getUseId())) {
                snapShots.remove(i);
            }
        }

        return snapShots;
    }

    /**
     * Counts snapshots that are both unread and from friends; three unread snapshots, one of them
     * from a non-friend, give 2.
     */
    public int getUnReadChatSnapCount() {
        int unreadCount = 0;
        if (imChatSnapshots != null && imChatSnapshots.getImChatSnapshots() != null) {
            Collection<TTXImChatSnapshot> allSnapShots = imChatSnapshots.getImChatSnapshots().values();
            if (!allSnapShots.isEmpty()) {
                for (TTXImChatSnapshot snapShot : allSnapShots) {
                    // 16: unread
                    if (snapShot.getMessageStatus() == 16) {
                        if (FriendManager.getInstance().isMyFriend(snapShot.getUseId())) {
                            unreadCount++;
                        }
                    }
                }
            }
        }

        return unreadCount;
    }

    /**
     * Turns every sending snapshot into failed and leaves other statuses alone; the change stays
     * in memory until store runs.
     */
    public void setAllSendingSnapshotStatusToFail() {
        if (imChatSnapshots != null) {
            Collection<TTXImChatSnapshot> allSnapShots = imChatSnapshots.getImChatSnapshots().values();
            if (!allSnapShots.isEmpty()) {
                for (TTXImChatSnapshot snapShot : allSnapShots) {
                    // 1: sending, 4: failed
                    if (snapShot.getMessageStatus() == 1) {
                        snapShot.setMessageStatus(4);
                    }
                }
            }
        }
    }

    /**
     * The JSON form of the stored file; the map starts empty, so a new holder accepts puts
     * straight away.
     */
    static class ImChatSnapshotHolder {
        private HashMap<Long, TTXImChatSnapshot> imChatSnapshots = new HashMap<Long, TTXImChatSnapshot>();

        public HashMap<Long, TTXImChatSnapshot> getImChatSnapshots() {
            return imChatSnapshots;
        }

        public void setImChatSnapshots(HashMap<Long, TTXImChatSnapshot> imChatSnapshots) {
            this.imChatSnapshots = imChatSnapshots;
        }

        public void saveChatSnapShot(TTXImChatSnapshot chatSnapShot) {
            imChatSnapshots.put(chatSnapShot.getUseId(), chatSnapShot);
        }
    }
}
