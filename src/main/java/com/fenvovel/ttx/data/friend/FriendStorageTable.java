/*
 * Describes one friend table for the database layer: its name plus the SQL to create and drop it,
 * with rows holding a user id, a relation value and the user object as a blob under an integer
 * primary key.
 */
package com.fenvovel.ttx.data.friend;

import android.provider.BaseColumns;

import com.fenvovel.ttx.data.store.impl.IDatabaseTable;

/**
 * The table of friends.
 * 
 * 
 */
public class FriendStorageTable implements IDatabaseTable {

    public static final String DEFAULT_TABLE_NAME = "friend_store";

    private String tableName;

    public static final String COLUMN_USERID = "user_id";

    public static final String COLUMN_RELATION = "relation";

    public static final String COLUMN_DATA = "user_obj";

    public FriendStorageTable(String tableName) {
        // A null, empty or whitespace-only name falls back to friend_store.
        if (tableName == null || "".equals(tableName.trim())) {
            this.tableName = DEFAULT_TABLE_NAME;
        } else {
            this.tableName = tableName;
        }
    }

    @Override
    public String getCreateSQL() {
        StringBuilder sb = new StringBuilder();
        // With the default name this gives CREATE TABLE IF NOT EXISTS friend_store(_id INTEGER
        // PRIMARY KEY,user_id INTEGER,relation INTEGER,user_obj BLOB); which can run repeatedly
        // without error.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append("(");
        sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,");
        sb.append(COLUMN_USERID).append(" INTEGER,");
        sb.append(COLUMN_RELATION).append(" INTEGER,");
        sb.append(COLUMN_DATA).append(" BLOB");
        sb.append(");");
        return sb.toString();
    }

    @Override
    public String getDropSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ").append(getTableName());
        return sb.toString();
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
