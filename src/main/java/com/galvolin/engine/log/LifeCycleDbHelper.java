package com.galvolin.engine.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the statistics database with the LifeCycle table that LifeCycleLogDatabase writes: one
 * row per lifecycle item, with its type, its time as Timestamp text and its data as JSON text.
 */
public class LifeCycleDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "galvolin_lifecycle.db";
    /**
     * Raising this runs onUpgrade, which drops the table together with every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public LifeCycleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert, so it gives insert order.
        db.execSQL("CREATE TABLE LifeCycle (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, timestamp TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on an upgrade.
        db.execSQL("DROP TABLE IF EXISTS LifeCycle");
        onCreate(db);
    }
}
