/*
 * Keeps byte arrays under long keys in one SQLite table, with an in-memory map and a
 * most-recent-first key list in front of it. A write goes to the table, and a lookup on the key
 * picks update or insert. A read checks the map first and otherwise queries the table. All stores
 * on one database path share a single open helper through a static map, and that helper creates
 * the table when the file is first opened. String keys throw.
 */
package com.fenvovel.ttx.data.store.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvovel.ttx.data.store.IPersistentLargeDataStore;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Store data to sqlite.
 * as a sqlite store ,we can't assume that the key value  is int or string.
 * both ok ,depend on usage.   so we should designed store's  function for default,ie use long  both int or  string   are long to store key.
 * 
 */
public class SqliteStore implements IPersistentLargeDataStore {

	public static final String TAG = "SqliteStore";
    private Context             context;
    /**
     * Schema version given to the open helper; onUpgrade does nothing, so raising it leaves
     * existing rows as they are.
     */
    private int                 version       = 1;
    private Object              indexMutex    = new Object();
    private String              databasePath;
    /**
     * Upper bound on the length of memoryCacheIndex. With zero or less, each newly indexed key is
     * evicted at once.
     */
    private int                 cacheSize;
    /**
     * Keys with the most recent first. The tail is evicted once the index grows past cacheSize.
     */
    private Vector<Long>        memoryCacheIndex;
    /**
     * Cached values by key. An entry goes when its key falls off the end of memoryCacheIndex, on
     * remove, or on cleanupMemory.
     */
    private HashMap<Long, byte[]> memoryCache;
    StoreOpenHelper   helper;

    /**
     * @param context
     * @param DatafilePath
     *            database path
     * @param CacheSize
     *            maximum number of entries kept in the memory cache
     */
    public SqliteStore(Context context, String DatafilePath, int CacheSize) {
        super();
        if (DatafilePath == null) {
            throw new InvalidParameterException("database file path should be an valid filepath.");
        }
        this.databasePath = DatafilePath;
        this.cacheSize = CacheSize;
        memoryCacheIndex = new Vector<Long>();
        memoryCache = new HashMap<Long, byte[]>();
        // Looks up or creates the helper for this path. SQLiteOpenHelper opens the database only
        // on the first read or write.
        helper = StoreOpenHelper.findInstance(context, DatafilePath, version);
    }


    /**
     * Any failure, including an Error, is logged and gives null. Every caller checks for null and
     * then skips the database work.
     */
    private SQLiteDatabase openDB(boolean init , boolean readOnly){
    	SQLiteDatabase database =null;
    	try {
			if (readOnly) {
				database = helper.getReadableDatabase();
			} else {
				database = helper.getWritableDatabase();
			}
		} catch (Throwable throwable) {
			Log.e(TAG, "can't open " + databasePath, throwable);
		}
    	return database;
    }
    
    
    /**
     * initialize database resource.
     */
    public void initialize() {
        // Returns the same helper the constructor found when one already exists for this path.
        helper = StoreOpenHelper.findInstance(context, this.databasePath, version);
        
    }




    /**
     * check value existence
     */
    private boolean hasValueInDatabase(SQLiteDatabase db ,Long k) {

        // True when the key query finds at least one row. A null db gives false without a query.
        // The time taken is logged at debug level.
        boolean result = false;

        
        /*
         * check existence;
         */
        long start =System.currentTimeMillis();
        if (db!=null) {
        	try {
        		// The key is a number, so it goes straight into the where text; key 42 gives
        		// key=42.
        		String where = BinaryStoreTable.COLUMN_KEY + "=" + k.longValue();
        		Cursor cur = null;
        		try{
        			
        			cur = db.query(helper.getTable().getTableName(), new String[] { BinaryStoreTable.COLUMN_KEY },
				                    where, null, null, null, null);
				            if (cur != null && cur.moveToFirst()) {
				                result = true;
				            }
        		} finally {
        			if (cur != null) {
        				cur.close();
        			}
        		}
			} finally {
				long cost =System.currentTimeMillis()-start;
				Log.d(TAG, "check hasvalue in Db cost "+cost);
			}
        }
		
        return result;

    }

    public void store() {
    }

    /**
     * Counts rows through a cursor over every key. Gives 0 when the database cannot be opened.
     */
    public int itemCount(){
    	int count =0 ;
    	SQLiteDatabase db = openDB(false, true);
    	if (db==null) {
    		return count;
    	}
    	Cursor cur = null;
    	try{
    		cur = db.query(helper.getTable().getTableName(), new String[] { BinaryStoreTable.COLUMN_KEY },
                    null, null, null, null, null);
    		if (cur!=null) {
    			count= cur.getCount();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
    	return count;
    }
    
    
    /**
     * An unopenable database or an empty table gives an empty array.
     */
    public long[] allKeys(){
    	 long[] result = new long[0];
    	 SQLiteDatabase db = openDB(false, true);
    	 if (db==null) {
    		 return result;
		}
    	 
    	 Cursor cur = null;
 		try {
 			result = new long[0];
 			
 			cur = db.query(helper.getTable().getTableName(), new String[] { BinaryStoreTable.COLUMN_KEY },
 						null, null, null, null, null);
     		if (cur!=null &&cur.moveToFirst()) {
     			// The array is sized from the row count, so the loop reads each row once. With 3
     			// rows it fills result[0..2] as the cursor moves forward.
     			result = new long[cur.getCount()];
     			for (int i = 0; i < result.length; i++) {
     				result[i] = cur.getLong(0);
     				cur.moveToNext();
				}
     		}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
    	return result;
    }

    
    
    /**
     * Clears cached values only. memoryCacheIndex keeps its keys, and the table is untouched.
     */
    public void cleanupMemory() {
        memoryCache.clear();
    }

    public void release() {
        

    }

    /**
     * Moves a key to the front of the index, or drops it when removed is true. When the index then
     * exceeds cacheSize, the last key leaves both the index and the cache. Example with cacheSize
     * 2 and index [5,3]: adding 7 gives [7,5,3], so 3 is evicted. Adding 5 instead gives [5,3],
     * and nothing is evicted.
     */
    private void updateIndex(Long lastKey, boolean removed) {
        synchronized (indexMutex) {
            // Removing the key first keeps it from appearing twice when it is used again.
            memoryCacheIndex.remove(lastKey);
            if (!removed) {
                memoryCacheIndex.insertElementAt(lastKey, 0);
                if (memoryCacheIndex.size() > cacheSize) {
                    Long currentKey = memoryCacheIndex.remove(memoryCacheIndex.size() - 1);
                    memoryCache.remove(currentKey);
                }
            }
        }
    }

    public byte[] remove(long k) {
        return remove(new Long(k));
    }
    
    /**
     * Deletes every row with this key when the database opens, then drops the cached value. The
     * result is the cached value, so it is null when the key was only in the table.
     */
    public byte[] remove(Long k) {
        
        SQLiteDatabase db = openDB(false, false);
    	if (db!=null) {
    		String where = BinaryStoreTable.COLUMN_KEY + "=" + k.longValue();
    		db.delete(helper.getTable().getTableName(), where, null);
    	}
       
        byte[] d = memoryCache.remove(k);
        if (d != null) {
            updateIndex(k, true);
        }
        return d;
    }


    public byte[] put(long k, byte[] d) {
    	return put(new Long(k), d);
    }
    
    public byte[] put(Long k, byte[] d) {
        // Only a key already in the map gets its cached value replaced. A new key is not added to
        // the map, though updateIndex below still puts it at the front of the index.
        if (memoryCache.containsKey(k)) {
            memoryCache.put(k, d);
        }
        long start =0;
        long updateIndexC =0;
        long oHandlerC =0;
        long updateC =0  ;
        start =System.currentTimeMillis();
        updateIndex(k, false);
        updateIndexC = System.currentTimeMillis()-start;
        
        long openStart= System.currentTimeMillis();
        SQLiteDatabase db = openDB(false,false);
        oHandlerC = System.currentTimeMillis()-openStart;
        // Nothing is written when the database cannot be opened, but the index change above stays
        // in place.
        if(db!=null) {
        	ContentValues cv = new ContentValues();
        	cv.put(BinaryStoreTable.COLUMN_KEY, k.longValue());
        	cv.put(BinaryStoreTable.COLUMN_DATA, d);
        	cv.put(BinaryStoreTable.COLUMN_UPDATE_TIME, System.currentTimeMillis());
        	long updateStart= System.currentTimeMillis();
        	// A key already in the table gets its row rewritten instead of a second row. For key
        	// 42 already present this is an update; otherwise a new row is inserted.
        	boolean removed =  hasValueInDatabase(db,k);
        	if (removed) {
        		String where = BinaryStoreTable.COLUMN_KEY + "=" + k.longValue();
        		db.update(helper.getTable().getTableName(), cv, where, null);
			} else {
				db.insert(helper.getTable().getTableName(), "", cv);
			}
        	updateC = System.currentTimeMillis()-updateStart;
        	Log.d(TAG, "put "+k+" cost[updateIndex, openDb, update]= "+"["+updateIndexC+","+oHandlerC+","+updateC+"]"+" isUpdate="+removed+":total:"+(System.currentTimeMillis()-start));
        }
        
        // Returns the data passed in, not the previous value, or null when it could not be stored.
        return db != null ? d : null;
    }

    public byte[] get(long k){
    	return get(new Long(k));
    }
    
    public byte[] get(Long k) {
        // A cached key is answered from the map, even when its cached value is null.
        if (memoryCache.containsKey(k)) {
            return memoryCache.get(k);
        } else {
            byte[] d = null;
            long start=System.currentTimeMillis();
            // A table hit is returned but not added to the cache.
            SQLiteDatabase db = openDB(false,true);
            long OC = System.currentTimeMillis()-start;
            if (db==null) {
				return null;
			}
            
            String where = BinaryStoreTable.COLUMN_KEY + "=" + k.longValue();
            Cursor cur = null;
            long QC=0;
            long RC=0;
            try {
            	long queryStart=System.currentTimeMillis();
                cur = db.query(helper.getTable().getTableName(), new String[] {
                		BinaryStoreTable.COLUMN_KEY,
                        BinaryStoreTable.COLUMN_DATA,
                }, where, null, null, null, null);
                QC = System.currentTimeMillis()-queryStart;
                long readStart=System.currentTimeMillis();
                if (cur != null && cur.moveToFirst()) {
                    // Column 1 is the blob because the projection lists the key and then the data.
                    // Only the first matching row is read.
                    d = cur.getBlob(1);
                    RC =System.currentTimeMillis()-readStart;
                }

            } finally {
                if (cur != null) {
                    cur.close();
                }
                Log.d(TAG, "get "+k+" cost [opendDb, quaryDb, readDb]=["+OC+","+QC+","+RC+"] total::"+(System.currentTimeMillis()-start));
            }
           
            return d;
        }
    }

    /**
     * Deletes all rows but keeps the table, the memory cache and the index as they are.
     */
    public void destroy() {
    	SQLiteDatabase db =openDB(false, false);
    	if (db!=null) {
			//clear data by delete all data in this table.
			String sql ="DELETE FROM "+helper.getTable().getTableName(); 
			db.execSQL(sql);
		}
    }


    public byte[] put(String k, byte[] v) {
        throw new UnsupportedOperationException();
    }

    public byte[] get(String k) {
        throw new UnsupportedOperationException();
    }

    /*
     * a  instance per Database ,more than one is unallowed  
     */
    static class StoreOpenHelper extends SQLiteOpenHelper {

        /**
         * Keyed by the database path given to findInstance.
         */
        public static Map<String,StoreOpenHelper> instanceMapper = new HashMap<String, SqliteStore.StoreOpenHelper>();
        private static Object mutex = new Object();

        
        public StoreOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        /**
         * find an instance for this database, creating it on first use.
         */
        public static StoreOpenHelper findInstance(Context context,String dbName,int version){
        	// The check and the insert share one lock, so two first calls for one path create a
        	// single helper.
        	synchronized (mutex) {
        		if (!instanceMapper.containsKey(dbName)) {
        			instanceMapper.put(dbName, new StoreOpenHelper(context, dbName, null, version));
				}
			}
        	return instanceMapper.get(dbName);
        }
        
        
        private BinaryStoreTable table = new BinaryStoreTable();

        /**
         * @return the table
         */
        public BinaryStoreTable getTable() {
            return table;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onCreate(android
         * .database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this when it opens a newly created file, so the table exists
			// before any query runs.
			db.execSQL(table.getCreateSQL());
        }

        /*
         * (non-Javadoc)
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android
         * .database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
