/*
 * SQLite open helper kept as a process-wide singleton and built with the table SQL supplied by its
 * callers. getInstance sets the create and drop statements only on the first call; later calls get
 * the same instance and their arrays are ignored. onUpgrade drops tables with the stored
 * statements and then rebuilds them through onCreate.
 */
package com.lannorio.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static volatile DatabaseHelper instance;  

	/**
	 * Set only by getInstance; a helper made with the public constructor leaves both arrays null.
	 */
	private String[] createSql;  
	private String[] dropSql;
	
	public DatabaseHelper(Context context) {  
        super(context, "OASSDK", null, 8);   
    }  

    public static DatabaseHelper getInstance(Context context, String[] createSql, String[] dropSql) {  
        synchronized (DatabaseHelper.class) {  
            if (instance == null) {
                instance = new DatabaseHelper(context);
                instance.createSql = createSql;
                instance.dropSql = dropSql;
            }  
        }  
        return instance;  
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		int sqlSize= createSql.length;
		for(int i=0;i<sqlSize;i++){
			// Null or blank entries are skipped, so callers may pad the array.
			if(null!=createSql[i] && createSql[i].trim().length()>0){ 
				db.execSQL(createSql[i]);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion  + ", which will destroy all old data");
		int sqlSize= dropSql.length;
		for(int i=0;i<sqlSize;i++){
			// Drop statements are run without the blank check, so every entry must be valid SQL.
			db.execSQL(dropSql[i]);
		}
		onCreate(db);
	}

}
