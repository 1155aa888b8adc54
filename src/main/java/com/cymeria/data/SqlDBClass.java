/*
 * Defines the app's single SQLite database and thin wrappers around its query, insert, update and
 * delete calls. The constructor only records the name and version. onCreate runs the first time a
 * readable or writable database is requested, and it builds all five tables at once. Every wrapper
 * fetches the database itself, so callers construct the helper, call its methods and then close
 * it.
 */
package com.cymeria.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlDBClass extends SQLiteOpenHelper {

	public static final String MAINTYPELIST = "maintype";

	public static final String MYPURCHAS = "mypurchase";

	public static final String COLLECT = "collect";

	public static final String FAVORITE = "favorite";

	public static final String BROWSING = "browsing";

	public static final String CITIES = "city";

	private static final String DATABASE_NAME = "tuan17";

	/**
	 * onCreate runs only when the database file does not exist yet, so an installed database keeps
	 * the schema it was first created with.
	 */
	private static final int DATABASE_VERSION = 1;

	public SqlDBClass(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase sdb) {
		String sql_type = "create table " + MAINTYPELIST + " (type_id text not null,sort text not null,name text not null);";
		sdb.execSQL(sql_type);

		String sql_city = "create table " + CITIES + " (id text not null,lat text not null,lng text not null,parent_id text not null,level text not null,name text not null);";
		sdb.execSQL(sql_city);
		// browsing and collect share one schema with an autoincrement _id, which the id-based
		// delete and update below match on; their other columns may be null, unlike the not-null
		// columns of the other tables.
		String sql_browsing = "create table " + BROWSING + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,id text,time text ,title text,price text,oldprice text,discount text,sellnum text,customerName text,content text,img text);";
		sdb.execSQL(sql_browsing);
		
		String sql_collect = "create table " + COLLECT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,id text,time text ,title text,price text,oldprice text,discount text,sellnum text,customerName text,content text,img text);";
		sdb.execSQL(sql_collect);

		String sql_favorite = "create table " + FAVORITE + " (fid text not null);";
		sdb.execSQL(sql_favorite);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * Returns the cursor still open; the caller has to close it.
	 */
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cur;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example a null value for a
	 * not-null column in maintype or city.
	 */
	public long insert(String table, ContentValues cv) {
		long row = getWritableDatabase().insert(table, null, cv);
		return row;
	}

	/**
	 * Matches on _id, so it works only on tables that have that column (browsing and collect);
	 * returns the number of rows removed.
	 */
	public int delete(String table, int id) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "_id=?";
		String[] whereValue = { Integer.toString(id) };
		return db.delete(table, where, whereValue);
	}

	/**
	 * A null where clause deletes every row; the result is the count deleted.
	 */
	public int delete(String table) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(table, null, null);
	}

	/**
	 * Changes only the columns present in cv on the row whose _id matches; returns 0 when no row
	 * matches.
	 */
	public int update(String table, int id, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "_id=?";
		String[] whereValue = { Integer.toString(id) };
		return db.update(table, cv, where, whereValue);
	}

	/* 自定义sql语句 */
	public void exequery(SQLiteDatabase db, String sql) {
		// Runs on the database passed in, not on one this helper opened.
		db.execSQL(sql);
	}

}
