/*
 * Abstract base that opens a SQLite database file at a fixed path and runs the subclass table's
 * create statement on each open, so later queries find the table. The constructor sets the table,
 * so it exists before any open. Each open method hands a handle back to the caller, which must
 * close it with closeDb.
 */
package com.fenvovel.ttx.data.store;

import android.database.sqlite.SQLiteDatabase;

import com.fenvovel.ttx.data.store.impl.IDatabaseTable;

public abstract class BaseSqlLiteStorage {

    private String                         databasePath;

    protected IDatabaseTable               table;

    protected BaseSqlLiteStorage(String dbPath) {
        this.databasePath = dbPath;
        // This runs during construction, before subclass field initializers, so initializeTable
        // must not rely on subclass fields.
        table = initializeTable();
    }

    protected abstract IDatabaseTable initializeTable();

    private void initDatabase() {
        SQLiteDatabase database = openOrCreate();
        if (database != null) {
             database.execSQL(table.getCreateSQL());
        }
        closeDb(database);
    }

    protected final SQLiteDatabase openOrCreate() {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        if (database != null) {
            database.execSQL(table.getCreateSQL());
        }
        return database;
    }


    protected final SQLiteDatabase openReadOnly() {
        // A read-only open cannot create the file or the table, so a writable open creates both
        // first and then closes.
        initDatabase();  //ensure Database exist
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        return database;
    }

    protected final void closeDb(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Deletes all rows of the table.
     */
    protected final void clearDb() {
        SQLiteDatabase database = openOrCreate();
        if (database != null) {
            try {
                database.delete(table.getTableName(), null, null);
            } finally {
                database.close();
            }
        }
    }
}
