/*
 * Opens playinfo.db and owns the VIDEO_POSITION schema: onCreate builds the current table and
 * onUpgrade adds columns that older versions lack.
 */
package com.rallerel.common.position;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayInfoDbHelper extends SQLiteOpenHelper{
    public static final String DB_NAME		         = "playinfo.db";
    public static final int    DB_VERSION	         = 3;
    public static final String TABLE_NAME            = "VIDEO_POSITION";
    private static final String CREATE_TABLE_SQL     = "CREATE TABLE IF NOT EXISTS VIDEO_POSITION (vid INTEGER PRIMARY KEY autoincrement,uid TEXT,url TEXT,pos INTEGER,vdate INTEGER,duration INTEGER)";

    public PlayInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Visits every version from oldVersion to newVersion inclusive, e.g. 1 to 3 visits 1, 2
        // and 3 and only 3 adds duration; new installs get duration from CREATE_TABLE_SQL and
        // never run this.
        for(; oldVersion <= newVersion; oldVersion++){
            switch (oldVersion) {
                case 3:
                    db.execSQL("ALTER TABLE VIDEO_POSITION ADD COLUMN duration INTEGER");
                    break;
            }
        }
    }
}
