/*
 * Stores and looks up saved playback positions in the VIDEO_POSITION table of the SQLite database
 * opened through PlayInfoDbHelper. Each method gets the database from the helper, runs one SQL
 * statement, and maps rows to BreakPointInfo by column position. Rows are identified either by the
 * numeric vid that save assigns or by the uid string; lookups return the first matching row or
 * null.
 */
package com.rallerel.common.position;

import android.content.Context;
import android.database.Cursor;
import com.rallerel.common.animation.Logger;

public class BreakPointDao {

    private final static String TAG = "BreakPointDao";

    /**
     * The helper opens and caches the database on first use, creating or upgrading the table at
     * that point.
     */
    private PlayInfoDbHelper dbHelper;

    public BreakPointDao(Context context) {
        dbHelper = new PlayInfoDbHelper(context, PlayInfoDbHelper.DB_NAME, null, PlayInfoDbHelper.DB_VERSION);
    }

    public int save(BreakPointInfo info) {
        // The new record's vid is one above the current maximum.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select max(vid) from VIDEO_POSITION", new String[]{});
        // The aggregate query returns a single row, so with a largest vid of 7 the record gets vid
        // 8; the value is written into the passed object, which the caller can read afterwards.
        if(cursor.moveToNext()){
            info.setVid(cursor.getInt(0) + 1);
        }
        // Returns the vid on success and 0 if the insert throws; the finally block closes the
        // max() cursor on both paths.
        try{
            // vdate goes through getVdate, so an unset date is stored as the current time.
            dbHelper.getReadableDatabase().execSQL(
                    "insert into VIDEO_POSITION (vid, uid, url, pos, vdate, duration) values(?,?,?,?,?,?)",
                    new Object[]{
                            info.getVid(),
                            info.getUid(),
                            info.getUrl(),
                            info.getPos(),
                            info.getVdate(),
                            info.getDuration()
                    }
            );
            Logger.log(TAG, "-----------saved BreakPoint : " + info.getVid());
            return info.getVid();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return 0;
    }

    public void update(BreakPointInfo info){
        // Rewrites every column of the row whose vid matches; if no row has that vid nothing
        // changes and no error is raised.
        dbHelper.getReadableDatabase().execSQL("update VIDEO_POSITION set uid=?,url=?,pos=?,vdate=?,duration=? where vid=?",
                new Object[]{
                        info.getUid(),
                        info.getUrl(),
                        info.getPos(),
                        info.getVdate(),
                        info.getDuration(),
                        info.getVid()
                });
        Logger.log(TAG, "-----------update breakpoint:" + info.getPos());
    }

    public BreakPointInfo findByVid(int vid){
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from VIDEO_POSITION where vid=?", new String[]{String.valueOf(vid)} );
        BreakPointInfo info = null;
        try{
            if (cursor.moveToNext()){
                info = new BreakPointInfo();
                // Columns are read by index in the CREATE TABLE order vid, uid, url, pos, vdate,
                // duration; the duration column added on upgrade is appended last, so upgraded
                // databases match this order too.
                info.setVid(cursor.getInt(0));
                info.setUid(cursor.getString(1));
                info.setUrl(cursor.getString(2));
                info.setPos(cursor.getInt(3));
                info.setVdate(cursor.getLong(4));
                info.setDuration(cursor.getInt(5));
            }else{
                info = null;
            }
            if(info != null){
                Logger.log(TAG, "-----------find breakpoint : " + info.getPos());
            }else{
                Logger.log(TAG, "-----------find breakpoint : null");
            }
            return info;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        // Reached only if reading the row throws; info may then be null or partly filled.
        return info;
    }

    public BreakPointInfo findByUid(String uid){
        // uid is not unique in the schema, so when several rows share it only the first one the
        // query returns is mapped.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from VIDEO_POSITION where uid=?", new String[]{uid} );
        BreakPointInfo info = null;
        try{
            if (cursor.moveToNext()){
                info = new BreakPointInfo();
                info.setVid(cursor.getInt(0));
                info.setUid(cursor.getString(1));
                info.setUrl(cursor.getString(2));
                info.setPos(cursor.getInt(3));
                info.setVdate(cursor.getLong(4));
                info.setDuration(cursor.getInt(5));
            }
            if(info != null){
                Logger.log(TAG, "-----------find breakpoint : " + info.getPos());
            }else{
                Logger.log(TAG, "-----------find breakpoint : null" );}
            return info;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return info;
    }

    public void deleteByVid(int vid){
        dbHelper.getReadableDatabase().execSQL("delete from VIDEO_POSITION where vid=?", new Object[]{vid});
        Logger.log(TAG, "-----------remove breakpoint : " + vid);
    }

    /**
     * Matches name against the uid column and removes every row with that value.
     */
    public void deleteByName(String name){
        dbHelper.getReadableDatabase().execSQL("delete from VIDEO_POSITION where uid=?", new Object[]{name});
        Logger.log(TAG, "-----------remove breakpoint : " + name);
    }

    /**
     * Empties the table but keeps the table itself.
     */
    public void clearAll(){
        dbHelper.getReadableDatabase().execSQL("DELETE FROM VIDEO_POSITION");
        Logger.log(TAG, "-----------remove all");
    }
}
