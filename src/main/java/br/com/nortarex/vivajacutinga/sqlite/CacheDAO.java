/*
 * Caches JSON response text per URL in the TB_CACHE SQLite table, together with a millisecond
 * timestamp of when it was written. insertJson writes or replaces the row for a URL, loadCache
 * reads it back as a CacheBean, and forceUpdate zeroes the timestamp. Each call opens its own
 * database handle and closes it before returning normally. Every exception is logged and swallowed
 * instead of being thrown to the caller.
 */
package br.com.nortarex.vivajacutinga.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.nortarex.vivajacutinga.util.LogHandler;

import java.util.Date;

/**
 * Auxiliar methods to access SQLITE database.
 *
 */
public class CacheDAO extends GenericDatabase {

    private static final String TAG = "CONNECTION";

    public CacheDAO(Context context) {
        super(context);
    }

    /**
     * This is an inner, non-static class, so each instance belongs to a CacheDAO. loadCache fills
     * its package-visible fields directly rather than through the setters.
     */
    public class CacheBean {
        String url;
        String json;
        long lastUpdate;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getJson() {
            return json;
        }

        public void setJson(String json) {
            this.json = json;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

    }

    /**
     * Returns null both when no row matches and when any step throws. The limit "1" caps the query
     * at one row. Column 0 is JSON and column 1 is LAST_UPDATE, following the projection order
     * above.
     */
    public CacheBean loadCache(String URL) {
        CacheBean result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TABLES.CACHE, new String[] {
                    CacheTables.JSON,
                    CacheTables.LAST_UPDATE
            }, CacheTables.URL + "=?", new String[] {
                    URL
            }, null, null, null, "1");
            if (cursor != null && cursor.getCount() > 0) { // existe
                result = new CacheBean();
                cursor.moveToFirst();
                result.url = URL;
                result.json = cursor.getString(0);
                result.lastUpdate = cursor.getLong(1);
                LogHandler.i(TAG, "(SQLITE)(SUCCESS) loadCache: (URL) " + URL + " (CACHE) " + result.json);
            } else {
                LogHandler.i(TAG, "(SQLITE)(EMPTY) loadCache: (URL) " + URL);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            LogHandler.e(TAG, "(SQLITE)(ERROR) loadCache: " + URL, e);
        }
        return result;
    }

    /**
     * Only changes an existing row. If no row has this URL, the update matches nothing and no row
     * is created.
     */
    public void forceUpdate(String URL) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Zero is the epoch, so this entry becomes older than any entry written by insertJson,
            // which stores the current time.
            values.put(CacheTables.LAST_UPDATE, 0);
            String whereClause = CacheTables.URL + "=?";
            String[] whereArgs = new String[] {
                    URL
            };
            db.update(TABLES.CACHE, values, whereClause, whereArgs);
            db.close();
            LogHandler.i(TAG, "(SQLITE)(SUCCESS) FORCE UPDATE: (URL) " + URL);
        } catch (Exception e) {
            LogHandler.e(TAG, "(SQLITE)(ERROR) FORCE UPDATE: (URL) " + URL, e);
        }
    }

    public void insertJson(String URL, String json) {
        try {
            // Milliseconds since the epoch, the same unit loadCache later returns in lastUpdate.
            long date = new Date().getTime();
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CacheTables.URL, URL);
            values.put(CacheTables.JSON, json);
            values.put(CacheTables.LAST_UPDATE, date);
            // CONFLICT_REPLACE deletes any row that breaks a uniqueness constraint and inserts
            // this one. Whether re-inserting a URL refreshes its row depends on URL being unique
            // in the table schema.
            db.insertWithOnConflict(TABLES.CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            LogHandler.i(TAG, "(SQLITE)(SUCCESS) insertJson: (URL) " + URL + " (CACHE) " + json + " (LAST_UPDATE) " +
                    date);
        } catch (Exception e) {
            LogHandler.e(TAG, "(SQLITE)(ERROR) insertJson: (URL) " + URL, e);
        }
    }
}
