/*
 * Describes one SQLite table of binary values: its name and the statements that create it when
 * absent and drop it. Each row has a row id, a numeric key, the data blob and an integer update
 * time.
 */
package com.fenvovel.ttx.data.store.impl;

import android.provider.BaseColumns;

public class BinaryStoreTable implements IDatabaseTable {

    public final static String COLUMN_KEY         = "key";

    public final static String COLUMN_DATA        = "binary_data";

    public final static String COLUMN_UPDATE_TIME = "lastmodify_timestamp";



    /**
     * {@inheritDoc}
     */
    public String getCreateSQL() {
        // The key column has no unique constraint, so repeated keys are possible.
        return "CREATE TABLE IF NOT EXISTS " +
                    getTableName() + "(" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY," +
                    COLUMN_KEY + " INTEGER," +
                    COLUMN_DATA + " BLOB," +
                    COLUMN_UPDATE_TIME + " INTEGER" +
                    ");";
    }

    /**
     * {@inheritDoc}
     */
    public String getTableName() {
        return "binary_store_table";
    }
    
    public String getDropSQL() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

}
