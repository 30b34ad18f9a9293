/*
 * Creates the play history database and handles version changes. Version 1 builds the history
 * table. Any version change throws away the stored rows and builds the table again.
 */
package com.mirevio.pad.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind PlayHistoryProvider: one "history" table with the columns the provider
 * projects.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "play_history.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, typeId INTEGER, clipId INTEGER, picUrl TEXT, vname TEXT, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no history. The table and its rows are dropped before onCreate rebuilds
		// it, so raising DATABASE_VERSION empties every user's play history.
		db.execSQL("DROP TABLE IF EXISTS history");
		onCreate(db);
	}
}
