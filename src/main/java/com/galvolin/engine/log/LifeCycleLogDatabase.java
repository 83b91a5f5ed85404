/*
 * Stores LifeCycleItem entries in the LifeCycle SQLite table and reads back the newest one; the
 * writable database opens lazily on the first insert, clear or query and is then reused.
 */
package com.galvolin.engine.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;

public class LifeCycleLogDatabase {

	LifeCycleDbHelper dbHelper;
	
	public LifeCycleLogDatabase(Context context){
		dbHelper=new LifeCycleDbHelper(context);
	}
	
	SQLiteDatabase database;
	
	public void openDatabase(){
		if(database==null){
			database=dbHelper.getWritableDatabase();
		}
	}
	
	public boolean insertItem(LifeCycleItem item) {
		this.openDatabase();

		ContentValues values = new ContentValues();
		values.put("type", item.getType());
		// The time is stored as java.sql.Timestamp text, yyyy-mm-dd hh:mm:ss followed by a
		// fraction, and the item's map goes into data as JSON.
		values.put("timestamp", "" + new Timestamp(item.getTimestamp()));
		values.put("data", item.toJson());

		database.insert("LifeCycle", null, values);

		return true;
	}

	public void close() {
		database.close();
	}

	public boolean clearAll() {
		this.openDatabase();
		database.execSQL("DELETE FROM LifeCycle");
		return true;
	}

	public LifeCycleItem queryLatest() {
		this.openDatabase();
		String[] columns = { "type", "timestamp", "data" };
		// Sorting the timestamp text in descending order yields newest first because the text is
		// zero-padded from year down to seconds; only the first row is read.
		Cursor c = database.query("LifeCycle", columns, null, null, null, null, "timestamp DESC");

		if (c.moveToFirst()) {
			LifeCycleItem item = new LifeCycleItem();
			String type = c.getString(c.getColumnIndex("type"));
			String timestampString = c.getString(c.getColumnIndex("timestamp"));
			String data = c.getString(c.getColumnIndex("data"));

			// Parsing drops the fraction, so the read-back timestamp is in whole seconds;
			// loadFromJson then restores the map.
			item.setTimestampFromString(timestampString);
			item.setType(type);
			item.loadFromJson(data);
			c.close();
			return item;
		} else {
			c.close();
			return null;
		}
	}
}
