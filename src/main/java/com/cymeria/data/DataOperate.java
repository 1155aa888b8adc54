/*
 * Copies lists of fetched model objects into the local SQLite tables defined by SqlDBClass, one
 * row per list element, and empties whole tables on request. Each public method opens its own
 * SqlDBClass helper on the stored Context, does its inserts or delete, and closes the helper
 * before returning, so no database handle outlives a call. The Context is kept from construction
 * until clear() sets it to null, so any insert or delete after clear() gives the helper a null
 * Context.
 */
package com.cymeria.data;

import android.content.ContentValues;
import android.content.Context;

import com.cymeria.source.Bargain;
import com.cymeria.source.City;
import com.cymeria.source.Type;

import java.util.List;

public class DataOperate {
	private Context mContext = null;

	public DataOperate(Context context) {
		mContext = context;
	}

	public void clear() {

		mContext = null;
	}

	public void insertTypes(List<Type> mTypes) {

		// A null or empty list returns before any helper is created, so nothing is opened or
		// written.
		if (mTypes == null || mTypes.size() <= 0) {
			return;
		}
		SqlDBClass sdc = new SqlDBClass(mContext);
		if (mTypes != null && mTypes.size() > 0) {
			for (int i = 0; i < mTypes.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("type_id", mTypes.get(i).getId());
				cv.put("sort", mTypes.get(i).getSort());
				cv.put("name", mTypes.get(i).getName());
				// Each element becomes its own insert; a list of three types issues three separate
				// single-row inserts.
				sdc.insert(SqlDBClass.MAINTYPELIST, cv);
				cv.clear();

			}
		}
		sdc.close();
	}

	/**
	 * Stores one id in the favorite table's fid column; nothing checks for an existing row, so the
	 * same id can be stored twice.
	 */
	public void insertFavorite(String id) {
		SqlDBClass sdc = new SqlDBClass(mContext);
		ContentValues cv = new ContentValues();
		cv.put("fid", id);
		sdc.insert(SqlDBClass.FAVORITE, cv);
		cv.clear();
		sdc.close();
	}

	public void insertCity(List<City> mCity) {

		if (mCity == null || mCity.size() <= 0) {
			return;
		}
		SqlDBClass sdc = new SqlDBClass(mContext);
		if (mCity != null && mCity.size() > 0) {
			for (int i = 0; i < mCity.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("id", mCity.get(i).getId());
				cv.put("lat", mCity.get(i).getLat());
				cv.put("lng", mCity.get(i).getLng());
				cv.put("parent_id", mCity.get(i).getParentId());
				cv.put("level", mCity.get(i).getLevel());
				cv.put("name", mCity.get(i).getName());
				sdc.insert(SqlDBClass.CITIES, cv);
				cv.clear();

			}
		}
		sdc.close();

	}

	/**
	 * The named table must have the id, time, title and other columns written below, as browsing
	 * and collect do; the time column takes the bargain's end date.
	 */
	public void insertTuanInfo(List<Bargain> mBargain,String tableName) {

		if (mBargain == null || mBargain.size() <= 0) {
			return;
		}
		SqlDBClass sdc = new SqlDBClass(mContext);
		if (mBargain != null && mBargain.size() > 0) {
			for (int i = 0; i < mBargain.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("id", mBargain.get(i).getId());
				cv.put("time", mBargain.get(i).getEnddate());
				cv.put("title", mBargain.get(i).getTitle());
				cv.put("price", mBargain.get(i).getPrice());
				cv.put("oldprice", mBargain.get(i).getOldprice());
				cv.put("discount", mBargain.get(i).getDiscount());
				cv.put("sellnum", mBargain.get(i).getSellnum());
				cv.put("customerName", mBargain.get(i).getCustomerName());
				cv.put("content", mBargain.get(i).getContent());
				cv.put("img", mBargain.get(i).getImg());
				sdc.insert(tableName, cv);
				cv.clear();

			}
		}
		sdc.close();

	}

	/**
	 * Removes every row of the named table but keeps the table.
	 */
	public void deleteTable(String TableName) {

		SqlDBClass sdc = new SqlDBClass(mContext);
		sdc.delete(TableName);
		sdc.close();

	}

}
