package com.lannorio.sdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counts one shared writable SQLiteDatabase; every data method acquires it, and it is
 * closed only when the count drops back to zero.
 */
public class DatabaseManager {

	private final DatabaseHelper helper;  
	private SQLiteDatabase database;  
    private AtomicInteger refCount = new AtomicInteger();
    
	public DatabaseManager(Context context, String createSql[], String dropSql[]){
		helper = DatabaseHelper.getInstance(context,createSql,dropSql);  
	}
	
	/**
	 * Only the first acquire opens the database; later calls reuse it and just raise the count.
	 */
	private synchronized void acquire() {  
        if (refCount.incrementAndGet() == 1) {  
            // Opening new database  
            database = helper.getWritableDatabase(); 
            // Write-ahead logging lets readers run alongside a single writer on the same file.
            database.enableWriteAheadLogging();
        }  
    }  

    /**
     * Each close() must match an earlier acquire; extra calls push the count below zero and then
     * no later release reaches zero again.
     */
    private synchronized void release() {  
        if (refCount.decrementAndGet() == 0) {  
            // Closing database  
            if(database!=null){
                database.close();
            }
        }
    }  
  	/**
  	 * 关闭数据库
  	 */
	public void close(){
		release();
	}
	/**
	 * 插入记录
	 * @param table 表名
	 * @param values 字段值
	 * @return 插入的id
	 */
	public long insert(String table,ContentValues values){
		// Locks on the shared helper, so every DatabaseManager sharing that instance serializes
		// its database calls.
		synchronized (helper) {
			// Nothing here calls release(); the count rises once per call and falls only through
			// close().
			this.acquire(); 
			return database.insert(table, null, values);
		}
	}
	/**
	 * 根据条件删除行。
	 * @param table 表名
	 * @param where where子句
	 * @param whereArgs where子句参数
	 * @return 受影响的行数
	 */
	public int delete(String table,String where,String[] whereArgs){
		synchronized (helper) {
			this.acquire(); 
			return database.delete(table, where, whereArgs);
		}
	}
	
	/**
	 * 查询第一条记录
	 * @param table 表名
	 * @param columns 查询栏
	 * @param keys 查询关键字
	 * @param values 查询关键字对应的值
	 * @return 查询结果游标
	 */
	public Cursor queryFirst(String table,String[] columns ,String keys,String[] values){
		synchronized (helper) {
			this.acquire(); 
			Cursor cursor = null;
			try {
				cursor =database.query(true, table, columns, keys, values, null, null, null, null);
				// When the query fails, the cursor is closed and null returned, so callers must
				// check for null before reading.
				if(cursor==null)return cursor;
				// The cursor is already on the first row; callers reading with moveToNext() from
				// here would skip that row.
				cursor.moveToFirst();
			} catch(Exception e){
				e.printStackTrace();
				if(cursor!=null)cursor.close();
				cursor=null;
			}
			return cursor;
		}
	}
	/**
	 * 完全查询
	 * @param table 表名
	 * @param columns 查询栏
	 * @param keys 查询关键字
	 * @param values 查询关键字对应的值
	 * @param groupby 分组栏
	 * @param having 指示组
	 * @param orderby 排序栏
	 * @param limit limit子句
	 * @return 查询结果
	 */
	public Cursor queryFull(String table, String[] columns, String keys,String[] values,String groupby,String having,String orderby,String limit){
		synchronized (helper) {
			this.acquire(); 
			Cursor cursor = null;
			try {
				cursor =database.query(true, table, columns, keys, values, groupby, having, orderby, limit);
				if(cursor==null)return cursor;
				cursor.moveToFirst();
			} catch(Exception e){
				e.printStackTrace();
				if(cursor!=null)cursor.close();
				cursor=null;
			}
			return cursor;
		}
	}
	
	/**
	 * 根据where子句更新。
	 * @param table 表名
	 * @param values 更新值
	 * @param where where子句
	 * @return 是否有行被更新
	 */
	public boolean update(String table,ContentValues values ,String where){
		synchronized (helper) {
			this.acquire(); 
			// Passes null whereArgs, so the where clause must carry its values inline rather than
			// as ? placeholders.
			return database.update(table, values, where, null) > 0;
		}
	}
	/**
	 * 根据where子句及其参数更新。
	 * @param table 表名
	 * @param values 更新值
	 * @param where where子句
	 * @param whereArgs where子句参数
	 * @return 是否有行被更新
	 */
	public boolean updateWithArgs(String table,ContentValues values,String where,String[] whereArgs){
		synchronized (helper) {
			this.acquire(); 
			return database.update(table, values, where, whereArgs) > 0;
		}
	}



	/**
	 * 根据条件查询sql中的order by指定顺序
	 * @param table 表名
	 * @param columns 要查询的列名
	 * @param orderby 排序栏
	 * @param limit limit子句
	 * @return 查询结果游标
	 */
	public Cursor queryOrdered(String table,String[] columns,String orderby,String limit){
		synchronized (helper) {
			this.acquire(); 
			Cursor cursor = null;
			try {
				cursor =database.query(true, table, columns,null, null, null, null,orderby, limit);
				if(cursor==null)return cursor;
				cursor.moveToFirst();
			} catch(Exception e){
				e.printStackTrace();
				if(cursor!=null)cursor.close();
				cursor=null;
			}
			return cursor;
		}
	}


}
