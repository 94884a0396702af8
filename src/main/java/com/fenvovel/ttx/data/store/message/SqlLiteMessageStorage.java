/*
 * Stores chat messages in one SQLite table and hands out a single cached instance per database
 * path through findOrCreateStorage. openDB must run before any other call, since every method
 * works on the db field and it stays null until then; a writable open also creates the current
 * table. store, update and replace look each message up by its message id and sender id, then
 * insert or rewrite the row from generateContentValues. The search methods build WHERE clauses
 * from participant ids, status codes and a time bound, fetch newest first, and rebuild ChatMessage
 * objects from the stored JSON in oldest-first order. setAllMessageRead and
 * setAllSendingMessageStatusToFail reload rows, change their status and write them back through
 * updateMessage.
 */
package com.fenvovel.ttx.data.store.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvovel.ttx.data.message.ChatMessage;
import com.fenvovel.ttx.data.message.IChatMessage;
import com.fenvovel.ttx.data.message.Message;
import com.fenvovel.ttx.messenger.store.IChatMessageStorage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * SQLite backed chat message storage, one instance per database file path.
 */
public class SqlLiteMessageStorage implements IChatMessageStorage {

    public static final String TAG = "ttx.SqlLiteMessageStorage";

    /**
     * it describes the database file path.
     */
    private String databasePath;

    /**
     * the opened database.
     */
    private SQLiteDatabase db;

    /**
     * mark the database open as readable only or readable & writable.
     */
    private boolean isWritable;

    /**
     * Shared by every instance and keyed by the exact path string, so two different spellings of
     * the same file produce two separate instances, each with its own connection; Hashtable
     * synchronizes each single get or put.
     */
    private static Map<String, SqlLiteMessageStorage> instanceMapper = new Hashtable<String, SqlLiteMessageStorage>();

    /**
     * it describes the store table for the chat messages.
     */
    private MessageStoreTable charMessageTable;

    /**
     * constructor, and set the database file path.
     * 
     * @param physicalPath the database file path
     */
    private SqlLiteMessageStorage(String physicalPath) {
        // Only the path is stored here; no database is opened until openDB is called.
        this.databasePath = physicalPath;
        // Every instance starts on the default table; setOperateTable can later point it at
        // another table name.
        this.charMessageTable = new MessageStoreTable(MessageStoreTable.DEFAULT_TABLE_NAME);
    }

    @Override
    public void resetStoragePath(String physicalDbPath) {
        // Only the stored path changes; an already open db keeps pointing at the old file until
        // closeDB and openDB run again.
        if (this.databasePath == null || !this.databasePath.equals(physicalDbPath)) {
            this.databasePath = physicalDbPath;
        }
    }

    @Override
    public void openDB(boolean isWritable) {
        try {
            // The mode is recorded before opening so setOperateTable knows whether it may create
            // tables; if the open throws, db keeps whatever value it held before.
            this.isWritable = isWritable;
            if (isWritable) {
                this.db = openOrCreate();
            } else {
                this.db = openReadOnly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeDB() {
        try {
            // If openDB never succeeded, db is null and the resulting exception is caught and
            // printed here.
            this.db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOperateTable(String tableName) {
        // The name is switched even in read-only mode, where the table must already exist because
        // no CREATE is issued.
        this.charMessageTable.setTableName(tableName);
        if (isWritable) {
            try {
                if (null != this.db) {
                    // The create statement uses IF NOT EXISTS, so calling this again for an
                    // existing table leaves its rows untouched.
                    this.db.execSQL(this.charMessageTable.getCreateSQL());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dropCurrentTable() {
        try {
            if (null != this.db) {
                // The table is dropped under its current name, and this instance keeps that name;
                // later writes find no table until setOperateTable or openDB(true) runs the create
                // statement again.
                this.db.execSQL(this.charMessageTable.getDropSQL());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * find the instance for the given database path, and generate a new one if
     * necessary.
     * 
     * @param physicalPath the database file path
     * @return the corresponding instance for the given path, or null if the
     *         path is null.
     */
    public static final SqlLiteMessageStorage findOrCreateStorage(String physicalPath) {
        // A null path yields null rather than an instance, so callers must check the result.
        if (null == physicalPath) {
            return null;
        }
        // The first call for a path builds the instance and later calls return that same object;
        // for example, two calls with "/data/a.db" share one connection and one table choice.
        if (!instanceMapper.containsKey(physicalPath)) {
            instanceMapper.put(physicalPath, new SqlLiteMessageStorage(physicalPath));
        }
        return instanceMapper.get(physicalPath);
    }

    /**
     * open(or create) the db file under the database path.
     * 
     * @return the database instance.
     */
    private SQLiteDatabase openOrCreate() {
        // The null argument means the default cursor factory; the table for the current name is
        // created on every writable open.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        if (null != database) {
            database.execSQL(this.charMessageTable.getCreateSQL());
        }
        return database;
    }

    /**
     * open the db file(read only) under the database path.
     * 
     * @return the database instance.
     */
    private SQLiteDatabase openReadOnly() {
        // Unlike openOrCreate this does not create the file or the table; a missing file makes the
        // call throw, and openDB catches and prints that.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        return database;
    }

    @Override
    public void storeMessages(IChatMessage... messages) {
        try {
            // All messages of one call go in a single transaction, so either every insert is kept
            // or, on any throwable, none are.
            db.beginTransaction();
            for (IChatMessage message : messages) {
                if (message != null) {
                    // Duplicates are detected by message id plus sender id; for message id 42 from
                    // sender 100 the clause is "message_id=42 AND sender_id=100".
                    String whereClause = MessageStoreTable.COLUMN_MSG_ID + "="
                            + message.getMessageContent().getMessageId() + " AND "
                            + MessageStoreTable.COLUMN_SENDER + "=" + message.getSenderId();
                    Cursor cur = db
                            .query(this.charMessageTable.getTableName(), new String[] {
                                    MessageStoreTable.COLUMN_MSG_ID
                            }, whereClause, null, null, null, null);
                    boolean isExist = false;
                    // moveToFirst returns true only when the query matched at least one row.
                    if (null != cur && cur.moveToFirst()) {
                        isExist = true;
                    }
                    if (null != cur) {
                        cur.close();
                    }
                    // Existing rows are never overwritten here; within one call, a second message
                    // with the same key sees the first insert on this connection and is skipped as
                    // well.
                    if (!isExist) {
                        ContentValues values = generateContentValues(message);
                        db.insert(this.charMessageTable.getTableName(), "", values);
                    }
                }
            }
            // Reached only if no throwable escaped the loop; otherwise endTransactionQuietly ends
            // the transaction without this mark and the inserts of this call are rolled back. The
            // catch below discards the error silently.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            endTransactionQuietly();
        }
    }

    @Override
    public void updateMessage(IChatMessage... chatMessages) {
        // Rewrites only rows that already exist; messages with no matching row are ignored.
        try {
            db.beginTransaction();
            for (IChatMessage message : chatMessages) {
                // This clause is built outside the inner try, so a null element throws to the
                // outer catch, which skips setTransactionSuccessful and rolls back the whole
                // batch.
                String whereClause = MessageStoreTable.COLUMN_MSG_ID + "="
                        + message.getMessageContent().getMessageId() + " AND "
                        + MessageStoreTable.COLUMN_SENDER + "=" + message.getSenderId();
                // The per-message try lets a failing query or update for one message leave the
                // other messages of the batch in the transaction.
                try {
                    Cursor cur = db
                            .query(this.charMessageTable.getTableName(), new String[] {
                                    MessageStoreTable.COLUMN_MSG_ID
                            }, whereClause, null, null, null, null);
                    boolean isExist = false;
                    if (null != cur && cur.moveToFirst()) {
                        isExist = true;
                    }
                    if (null != cur) {
                        cur.close();
                    }
                    if (isExist) {
                        ContentValues values = generateContentValues(message);
                        if (values != null) {
                            // Every column from generateContentValues is rewritten, including
                            // status and JSON, on all rows matching the id and sender key.
                            db.update(this.charMessageTable.getTableName(), values, whereClause, null);
                        }
                    }
                } catch (Exception ex) {
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly();
        }
    }

    /**
     * ends the open transaction on the current database, if any.
     */
    private void endTransactionQuietly() {
        try {
            // The inTransaction check makes this a no-op when beginTransaction itself failed or no
            // transaction is open.
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void replaceMessage(IChatMessage... chatMessages) {

        // Inserts messages that are missing and rewrites those that exist, using the same message
        // id and sender key as storeMessages.
        try {
            db.beginTransaction();
            for (IChatMessage message : chatMessages) {
                String whereClause = MessageStoreTable.COLUMN_MSG_ID + "="
                        + message.getMessageContent().getMessageId() + " AND "
                        + MessageStoreTable.COLUMN_SENDER + "=" + message.getSenderId();
                try {
                    Cursor cur = db
                            .query(this.charMessageTable.getTableName(), new String[] {
                                    MessageStoreTable.COLUMN_MSG_ID
                            }, whereClause, null, null, null, null);
                    boolean isExist = false;
                    if (null != cur && cur.moveToFirst()) {
                        isExist = true;
                    }
                    if (null != cur) {
                        cur.close();
                    }
                    if (isExist) {
                        ContentValues values = generateContentValues(message);
                        if (values != null) {
                            db.update(this.charMessageTable.getTableName(), values, whereClause, null);
                        }
                    } else {
                        // When generateContentValues returns null, the message is neither inserted
                        // nor updated.
                        ContentValues values = generateContentValues(message);
                        if (values != null) {
                            db.insert(this.charMessageTable.getTableName(), "", values);
                        }
                    }
                } catch (Exception ex) {
                }
            }
            db.setTransactionSuccessful();
            // The transaction is committed and ended inside the try, after the whole loop has run.
            db.endTransaction();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getUnReadMessageCount(long phoneNum) {
        Cursor cur = null;
        try {
            // status 16: received and not read yet
            String selectCondition = MessageStoreTable.COLUMN_SENDER + "='" + phoneNum + "' AND "
                    + MessageStoreTable.COLUMN_SATUS + "=" + 16;
            // Only the row count is used; the selected columns do not affect the result.
            cur = db.query(this.charMessageTable.getTableName(), new String[] {
                    MessageStoreTable.COLUMN_MESSAGE_TIME, MessageStoreTable.COLUMN_SATUS
            }, selectCondition, null, null, null, null);
            return cur.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public long getLastestReceivedMessageTime(long phoneNum) {
        Cursor cur = null;
        try {
            // sender and receiver columns are TEXT, so the phone number is compared as a quoted
            // string such as receiver_id='100'.
            String whereClause = MessageStoreTable.COLUMN_RECEIVER + "='" + phoneNum + "'";
            // status 16: received unread, status 8: received read
            whereClause = "(" + whereClause + ") AND (" + MessageStoreTable.COLUMN_SATUS + "=" + 16
                    + " OR " + MessageStoreTable.COLUMN_SATUS + "=" + 8 + ")";

            String orderBy = MessageStoreTable.COLUMN_MESSAGE_TIME + " DESC";
            // LIMIT "0,1" means offset 0 and one row, so with times 100, 300 and 200 the
            // descending order yields 300.
            String limit = "0,1";

            cur = db.query(this.charMessageTable.getTableName(), new String[] {
                    MessageStoreTable.COLUMN_MESSAGE_TIME
            }, whereClause, null, null, null, orderBy, limit);
            if (cur.moveToFirst()) {
                return cur.getLong(0);
            } else {
                // Returns 0 when no received message exists, the same value used for errors.
                return 0;
            }
        } catch (Exception ex) {
            return 0;
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one row from a message; the content JSON is stored as its UTF-8 bytes in the BLOB
     * column. Any exception, such as a null content, makes it return null.
     */
    private ContentValues generateContentValues(IChatMessage message) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put(MessageStoreTable.COLUMN_MSG_ID, message.getMessageContent().getMessageId());
            values.put(MessageStoreTable.COLUMN_MESSAGE_TIME, message.getMessageTime());
            values.put(MessageStoreTable.COLUMN_MSG_JSON, message.getMessageContent().toJsonString()
                    .getBytes("UTF-8"));
            values.put(MessageStoreTable.COLUMN_RECEIVER, message.getReceiverId());

            values.put(MessageStoreTable.COLUMN_SATUS, message.getMessageStatus());
            values.put(MessageStoreTable.COLUMN_SENDER, message.getSenderId());
        } catch (Exception ex) {
            ex.printStackTrace();
            values = null;
        }
        return values;
    }

    /**
     * builds an OR condition over the status bits set in the given mask.
     */
    private String getStatusConditionString(int status) {
        // Turns a bit mask into an OR list in the order 1, 4, 2, 8, 16; for mask 5 it yields
        // "msg_status=1 OR msg_status=4". Mask 0, or bits outside these five, yields an empty
        // string, which callers treat as no status filter.
        StringBuffer statusCondition = new StringBuffer();
        if ((status & 1) > 0) {
            statusCondition.append(MessageStoreTable.COLUMN_SATUS).append("=").append(1);
        }
        if ((status & 4) > 0) {
            if (statusCondition.length() > 0) {
                statusCondition.append(" OR ");
            }
            statusCondition.append(MessageStoreTable.COLUMN_SATUS).append("=").append(4);
        }
        if ((status & 2) > 0) {
            if (statusCondition.length() > 0) {
                statusCondition.append(" OR ");
            }
            statusCondition.append(MessageStoreTable.COLUMN_SATUS).append("=").append(2);
        }
        if ((status & 8) > 0) {
            if (statusCondition.length() > 0) {
                statusCondition.append(" OR ");
            }
            statusCondition.append(MessageStoreTable.COLUMN_SATUS).append("=")
                    .append(8);
        }
        if ((status & 16) > 0) {
            if (statusCondition.length() > 0) {
                statusCondition.append(" OR ");
            }
            statusCondition.append(MessageStoreTable.COLUMN_SATUS).append("=")
                    .append(16);
        }
        return statusCondition.toString();
    }

    @Override
    public List<IChatMessage> searchMessage(long phoneNum1, long phoneNum2, int msgType, long startIdx, int maxCount,
            boolean includeAssi) {
        List<IChatMessage> messageLists = null;
        Cursor cur = null;
        try {
            // Selects one direction of a conversation; with includeAssi the reverse direction is
            // ORed in, so both parties' messages are returned.
            String whereClause = MessageStoreTable.COLUMN_SENDER + "='" + phoneNum1 + "' AND "
                    + MessageStoreTable.COLUMN_RECEIVER + "='" + phoneNum2 + "'";
            if (includeAssi) {
                String selectClause2 = MessageStoreTable.COLUMN_SENDER + "='" + phoneNum2 + "' AND "
                        + MessageStoreTable.COLUMN_RECEIVER + "='" + phoneNum1 + "'";
                whereClause = "(" + whereClause + ") OR (" + selectClause2 + ")";
            }

            // msgType is read as a status bit mask, not an exact value; for example 24 selects
            // statuses 8 and 16.
            String msgTypeCondition = getStatusConditionString(msgType);
            if (msgTypeCondition != null && msgTypeCondition.length() > 0) {
                whereClause = "(" + whereClause + ") AND (" + msgTypeCondition + ")";
            }
            // startIdx is a time bound, not an offset: only messages strictly earlier than it
            // match, which lets a caller page backwards by passing the earliest time it already
            // holds; 0 or below means no bound.
            if (startIdx > 0) {
                whereClause = "(" + MessageStoreTable.COLUMN_MESSAGE_TIME + "<" + startIdx + ") AND (" + whereClause
                        + ")";
            }

            String orderBy = MessageStoreTable.COLUMN_MESSAGE_TIME + " DESC";
            String limit = null;

            if (maxCount > 0) {
                // For maxCount 20 the limit is "0,20"; zero or a negative count leaves the query
                // unlimited.
                limit = "0," + maxCount;
            }

            cur = db
                    .query(this.charMessageTable.getTableName(), new String[] {
                            MessageStoreTable.COLUMN_SATUS, MessageStoreTable.COLUMN_MSG_JSON,
                            MessageStoreTable.COLUMN_LOCAL_ID
                    }, whereClause, null, null, null, orderBy, limit);

            messageLists = new ArrayList<IChatMessage>();
            // The index of each column is looked up once, before the loop reads the rows.
            final int columnStatusIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_SATUS);
            final int columnJsonIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_MSG_JSON);
            final int columnLocalIdIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_LOCAL_ID);

            // On an empty result moveToFirst fails and isAfterLast is already true, so an empty
            // list is returned rather than null.
            cur.moveToFirst();
            ChatMessage chatMessage = null;
            int status = 0;
            byte[] jsonArray = null;
            String jsonStr = null;
            while (!cur.isAfterLast()) {
                status = cur.getInt(columnStatusIdx);
                jsonArray = cur.getBlob(columnJsonIdx);
                jsonStr = new String(jsonArray);
                long localId = cur.getLong(columnLocalIdIdx);
                chatMessage = new ChatMessage(status, new Message(jsonStr));
                chatMessage.setLocalId(localId);
                // Rows arrive newest first, and inserting each at index 0 reverses them; times
                // 300, 200, 100 become a list ordered 100, 200, 300.
                messageLists.add(0, chatMessage);
                cur.moveToNext();
            }
            return messageLists;
        } catch (Exception e) {
            // Any failure returns null, so callers must tell null (error) apart from an empty list
            // (no matches).
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Selects every message from fromId to toId with no status condition, newest first, returned
     * oldest first; maxCount of zero or below removes the limit.
     */
    private List<IChatMessage> searchUnReadMessage(long fromId, long toId, int maxCount) {
        List<IChatMessage> messageLists = null;
        Cursor cur = null;
        try {
            String whereClause = MessageStoreTable.COLUMN_SENDER + "='" + fromId + "' AND "
                    + MessageStoreTable.COLUMN_RECEIVER + "='" + toId + "'";
            String limit = null;
            if (maxCount > 0) {
                limit = "0," + maxCount;
            }

            String orderBy = MessageStoreTable.COLUMN_MESSAGE_TIME + " DESC";
            cur = db
                    .query(this.charMessageTable.getTableName(), new String[] {
                            MessageStoreTable.COLUMN_SATUS, MessageStoreTable.COLUMN_MSG_JSON,
                            MessageStoreTable.COLUMN_LOCAL_ID
                    }, whereClause, null, null, null, orderBy, limit);

            messageLists = new ArrayList<IChatMessage>();
            final int columnStatusIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_SATUS);
            final int columnJsonIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_MSG_JSON);
            final int columnLocalIdIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_LOCAL_ID);

            cur.moveToFirst();
            ChatMessage chatMessage = null;
            int status = 0;
            byte[] jsonArray = null;
            String jsonStr = null;
            while (!cur.isAfterLast()) {
                status = cur.getInt(columnStatusIdx);
                jsonArray = cur.getBlob(columnJsonIdx);
                jsonStr = new String(jsonArray);
                long localId = cur.getLong(columnLocalIdIdx);
                chatMessage = new ChatMessage(status, new Message(jsonStr));
                chatMessage.setLocalId(localId);
                messageLists.add(0, chatMessage);
                cur.moveToNext();
            }
            return messageLists;
        } catch (Exception e) {
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Works like searchMessage without a status mask, but drops every row with status 4 in the
     * outermost condition.
     */
    public List<IChatMessage> searchMessageExcludeSendFaildMessage(long phoneNum1, long phoneNum2, long startIdx,
            int maxCount, boolean includeAssi) {
        List<IChatMessage> messageLists = null;
        Cursor cur = null;
        try {
            String whereClause = MessageStoreTable.COLUMN_SENDER + "='" + phoneNum1 + "' AND "
                    + MessageStoreTable.COLUMN_RECEIVER + "='" + phoneNum2 + "'";
            if (includeAssi) {
                String selectClause2 = MessageStoreTable.COLUMN_SENDER + "='" + phoneNum2 + "' AND "
                        + MessageStoreTable.COLUMN_RECEIVER + "='" + phoneNum1 + "'";
                whereClause = "(" + whereClause + ") OR (" + selectClause2 + ")";
            }

            String orderBy = MessageStoreTable.COLUMN_MESSAGE_TIME + " DESC";
            String limit = null;

            if (maxCount > 0) {
                limit = "0," + maxCount;
            }

            if (startIdx > 0) {
                // The time bound is added before the status filter wraps the whole clause, so both
                // must hold together with the participant condition.
                whereClause = "(" + MessageStoreTable.COLUMN_MESSAGE_TIME + "<" + startIdx + ") AND (" + whereClause
                        + ")";
            }

            // status 4: send failed
            whereClause = "(" + MessageStoreTable.COLUMN_SATUS + "<>" + 4 + ") AND ("
                    + whereClause + ")";

            cur = db
                    .query(this.charMessageTable.getTableName(), new String[] {
                            MessageStoreTable.COLUMN_SATUS, MessageStoreTable.COLUMN_MSG_JSON,
                            MessageStoreTable.COLUMN_LOCAL_ID
                    }, whereClause, null, null, null, orderBy, limit);

            messageLists = new ArrayList<IChatMessage>();
            final int columnStatusIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_SATUS);
            final int columnJsonIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_MSG_JSON);
            final int columnLocalIdIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_LOCAL_ID);

            cur.moveToFirst();
            ChatMessage chatMessage = null;
            int status = 0;
            byte[] jsonArray = null;
            String jsonStr = null;
            while (!cur.isAfterLast()) {
                status = cur.getInt(columnStatusIdx);
                jsonArray = cur.getBlob(columnJsonIdx);
                jsonStr = new String(jsonArray);
                long localId = cur.getLong(columnLocalIdIdx);
                chatMessage = new ChatMessage(status, new Message(jsonStr));
                chatMessage.setLocalId(localId);
                messageLists.add(0, chatMessage);
                cur.moveToNext();
            }
            return messageLists;
        } catch (Exception e) {
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public void setAllMessageRead(long fromId, long toId) {
        // -1 removes the limit, so every row from fromId to toId that searchUnReadMessage returns
        // is loaded.
        List<IChatMessage> unReadMessages = searchUnReadMessage(fromId, toId, -1);
        if (unReadMessages != null && unReadMessages.size() > 0) {
            final IChatMessage[] messages = new IChatMessage[unReadMessages.size()];
            IChatMessage message = null;
            for (int i = 0; i < unReadMessages.size(); i++) {
                message = unReadMessages.get(i);
                // status 8: received read
                message.setMessageStatus(8);
                messages[i] = message;
            }
            // updateMessage finds each row again through the message id and sender id of the
            // rebuilt message and writes it with status 8.
            this.updateMessage(messages);
        }
    }

    /**
     * Unlike searchMessage, msgType is compared as one exact status value, not as a bit mask.
     */
    private List<IChatMessage> searchSendMessage(long fromId, int msgType, long startIdx, long maxCount) {
        List<IChatMessage> messageLists = null;
        Cursor cur = null;
        try {
            String whereClause = MessageStoreTable.COLUMN_SENDER + "='" + fromId + "' AND "
                    + MessageStoreTable.COLUMN_SATUS + "=" + msgType;
            if (startIdx > 0) {
                whereClause = "(" + MessageStoreTable.COLUMN_MESSAGE_TIME + "<" + startIdx + ") AND (" + whereClause
                        + ")";
            }

            String orderBy = MessageStoreTable.COLUMN_MESSAGE_TIME + " DESC";
            String limit = null;

            if (maxCount > 0) {
                limit = "0," + maxCount;
            }

            cur = db
                    .query(this.charMessageTable.getTableName(), new String[] {
                            MessageStoreTable.COLUMN_MSG_JSON, MessageStoreTable.COLUMN_LOCAL_ID
                    }, whereClause, null, null, null, orderBy, limit);

            messageLists = new ArrayList<IChatMessage>();
            final int columnJsonIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_MSG_JSON);
            final int columnLocalIdIdx = cur.getColumnIndex(MessageStoreTable.COLUMN_LOCAL_ID);

            cur.moveToFirst();
            ChatMessage chatMessage = null;
            byte[] jsonArray = null;
            String jsonStr = null;
            while (!cur.isAfterLast()) {
                jsonArray = cur.getBlob(columnJsonIdx);
                jsonStr = new String(jsonArray);
                long localId = cur.getLong(columnLocalIdIdx);
                // Every row matched that exact status, so the requested value is used for the
                // message instead of reading the status column, which is not selected.
                chatMessage = new ChatMessage(msgType, new Message(jsonStr));
                chatMessage.setLocalId(localId);
                messageLists.add(0, chatMessage);
                cur.moveToNext();
            }
            return messageLists;
        } catch (Exception e) {
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public void setAllSendingMessageStatusToFail(long fromId) {
        // status 1: sending
        List<IChatMessage> sendingMessages = searchSendMessage(fromId, 1, -1, -1);
        // The -1 arguments above mean no time bound and no limit, so every message from fromId
        // with status 1 is loaded here.
        if (sendingMessages != null && sendingMessages.size() > 0) {
            final IChatMessage[] messages = new IChatMessage[sendingMessages.size()];
            IChatMessage message = null;
            for (int i = 0; i < sendingMessages.size(); i++) {
                message = sendingMessages.get(i);
                // status 4: send failed
                message.setMessageStatus(4);
                messages[i] = message;
            }
            // All changed messages are written in one updateMessage transaction.
            this.updateMessage(messages);
        }
    }

    @Override
    public void deleteMessage(IChatMessage message) {
        try {
            // Deletes by the local _id, which the search methods copy into each message with
            // setLocalId.
            String where = MessageStoreTable.COLUMN_LOCAL_ID + "=" + message.getLocalId();
            db.delete(this.charMessageTable.getTableName(), where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
