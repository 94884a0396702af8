package com.fenvovel.ttx.data.store.message;

import com.fenvovel.ttx.data.store.impl.IDatabaseTable;

/**
 * ChatMessageTable
 * 
 * a chat message table: _id is the local row id, local_timestamp holds the
 * message time, message_id contains the message id, msg_json contains the
 * message json string, msg_status is the message status, sender_id is the
 * sender id, receiver_id is the receiver id.
 * 
 */
public class MessageStoreTable implements IDatabaseTable {

    /*
     * the default table name.
     */
    public static final String DEFAULT_TABLE_NAME = "message_store";

    /**
     * the table name.
     */
    private String tableName;

    public static final String COLUMN_LOCAL_ID = "_id";

    public static final String COLUMN_MESSAGE_TIME = "local_timestamp";

    public static final String COLUMN_MSG_ID = "message_id";

    public static final String COLUMN_MSG_JSON = "msg_json";

    public static final String COLUMN_MSG_TYPE = "msg_type";

    public static final String COLUMN_SATUS = "msg_status";

    public static final String COLUMN_SENDER = "sender_id";

    public static final String COLUMN_RECEIVER = "receiver_id";

    /**
     * constructor with a table name; a null or blank name falls back to the
     * default table name.
     */
    public MessageStoreTable(String tableName) {
        // A null or whitespace-only name falls back to the default, but a non-blank name is kept
        // as given, surrounding spaces included.
        if (null == tableName || "".equals(tableName.trim())) {
            this.tableName = DEFAULT_TABLE_NAME;
        } else {
            this.tableName = tableName;
        }
    }

    @Override
    public String getCreateSQL() {
        // IF NOT EXISTS lets this run on every writable open and on every table switch without
        // failing when the table is already there. msg_json holds the message JSON as bytes.
        return "CREATE TABLE IF NOT EXISTS " + getTableName()
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_MESSAGE_TIME
                + " INTEGER,"
                + COLUMN_MSG_ID + " INTEGER,"
                + COLUMN_SENDER + " TEXT,"
                + COLUMN_RECEIVER + " TEXT,"
                + COLUMN_SATUS + " INTEGER,"
                + COLUMN_MSG_JSON + " BLOB);";
    }

    @Override
    public String getDropSQL() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * There is no blank-name fallback here; the value goes straight into the CREATE and DROP
     * statements.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
