/*
 * Exposes a "history" SQLite table of played clips through a ContentProvider backed by
 * DatabaseHelper. Two URI forms are recognised: the whole table (code 1) and one row by id (code
 * 2, id taken from the second path segment). Insert accepts only the table form and always stamps
 * a "created" time, which query uses for its default newest-first order. Every successful write
 * notifies observers of the affected URI, and cursors returned by query watch the URI they were
 * opened with, so open lists refresh after inserts, updates and deletes.
 */
package com.mirevio.pad.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.mirevio.pad.sys.AppHelper;

import java.util.HashMap;

public class PlayHistoryProvider extends ContentProvider {

	private static boolean debugEnabled = true;
	private static void log(String msg) {
		if(debugEnabled) {
			AppHelper.log("videoPad:PlayHistoryProvider", msg);
		}
	}

	/**
	 * Codes 1 and 2 returned by match() select table-wide or single-row handling in every method;
	 * anything else throws IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher ;
    /**
     * Maps each exposed column to itself; the query builder rejects requested columns outside this
     * map.
     */
    private static HashMap<String, String> projectionMap;

    private DatabaseHelper dbHelper;

    static {
        uriMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.mirevio.pad.provider.PlayHistory", "history", 1);
        // The # wildcard only matches digits, so the id segment taken later is numeric.
        uriMatcher.addURI("com.mirevio.pad.provider.PlayHistory", "histories/#", 2);

        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("typeId", "typeId");
        projectionMap.put("clipId", "clipId");
        projectionMap.put("picUrl", "picUrl");
        projectionMap.put("vname", "vname");
        projectionMap.put("created", "created");
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
		 int count;

		 switch (uriMatcher.match(uri)) {
		 case 1:
		     // A null selection on the table URI removes every row.
		     count = db.delete("history", selection, selectionArgs);
		     break;

		 case 2:
		     String rowId = uri.getPathSegments().get(1);
		     // The row id is combined with any caller selection; histories/5 with "typeId=?"
		     // becomes "_id=5 AND (typeId=?)", the parentheses keeping an OR in the caller's
		     // clause from widening the match.
		     count = db.delete(
		         "history", 
		         "_id=" + rowId
		        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), 
		        selectionArgs);

		     break;

		 default:
		     throw new IllegalArgumentException("Unknown URI " + uri);
		 }

		  // Notifies the URI the caller passed, not the URI of each deleted row.
		  getContext().getContentResolver().notifyChange(uri, null);

		 return count;
	}

	@Override
	public String getType(Uri uri) {
	    String mimeType;

	    switch (uriMatcher.match(uri)) {
	    case 1: 
	        // The dir type describes the table URI; the item type below describes the single-row
	        // URI.
	        mimeType = "vnd.android.cursor.dir/vnd.imgo.history";
	        break;

	    case 2:
	        mimeType = "vnd.android.cursor.item/vnd.imgo.history";
	        break;

	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    } 

	    return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		log("insert");
	    // Rows can only be added through the table URI; an id URI is refused.
	    if (uriMatcher.match(uri) != 1) {
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }

	    ContentValues nVals;

	    if (initialValues != null) {
	        // Copies the caller's values so adding the timestamp does not alter the caller's
	        // object.
	        nVals = new ContentValues(initialValues);
	    } else {
	        nVals = new ContentValues();
	    }

	    Long created = System.currentTimeMillis();

	    // Make sure timestamp is set
	    nVals.put("created", created);

	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // "vname" is the null-column hack that lets SQLite insert an otherwise empty row; here
	    // "created" is always present.
	    long rowId = db.insert("history", "vname", nVals);

	    // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
	    // below.
	    if (rowId > 0) {
	        // The returned URI is the contract's base URI plus the new id, in the single-row form
	        // this provider matches.
	        Uri histUri = ContentUris.withAppendedId(PlayHistoryContract.contentUri, rowId);
	        getContext().getContentResolver().notifyChange(histUri, null);
	        log("insert end");
	        return histUri;
	    }

	    throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		 log("query");
		 SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		 switch (uriMatcher.match(uri)) {

		 case 1:
	        qb.setTables("history");
	        qb.setProjectionMap(projectionMap);
	        break;

		 case 2:
		     qb.setTables("history");
		     qb.setProjectionMap(projectionMap);
		     // For an id URI the row id is added to the WHERE clause, and the caller's selection
		     // is ANDed onto it by the builder.
		     qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		     break;
		 default:
		     throw new IllegalArgumentException("Unknown URI " + uri);
		 }

		  String orderBy;
		  // With no sort order given, rows come back newest first by "created".
		  if (TextUtils.isEmpty(sortOrder)) {
		     orderBy = "created DESC";
		 } else {
		      orderBy = sortOrder;
		  }

		 SQLiteDatabase db = dbHelper.getReadableDatabase();
		 Cursor c = qb.query(
		     db,            // The database to query
		     projection,    // The columns to return from the query
		     selection,     // The columns for the where clause
		     selectionArgs, // The values for the where clause
		     null,          // don't group the rows
		     null,          // don't filter by row groups
		     orderBy        // The sort order
		 );

		 // Tells the Cursor what URI to watch, so it knows when its source data changes
		 c.setNotificationUri(getContext().getContentResolver(), uri);
		 log("query end");
		  return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int count;

	    switch (uriMatcher.match(uri)) {
	    case 1:
	    	 count = db.update(
				 "history", 
			     values, 
			     selection, 
			     selectionArgs);
	        break;
	
	    case 2:
		     String rowId = uri.getPathSegments().get(1);
		
		     // Same id-plus-selection composition as delete, e.g. histories/7 with "vname=?"
		     // updates only row 7 when its name also matches.
		     count = db.update(
		    	 "history", 
		         values,
		         "_id=" + rowId
		        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), 
		        selectionArgs);
		     break;
          
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	
	    // Observers are notified even when count is 0.
	    getContext().getContentResolver().notifyChange(uri, null);
	
	    return count;
	}

}
