/*
 * Opens the SQLite file named by DATABASE_NAME through SQLiteAssetHelper, which copies the
 * database from the app's assets on first use. It also names the cache table and its columns for
 * subclasses such as CacheDAO.
 */
package br.com.nortarex.vivajacutinga.sqlite;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

class GenericDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "ikkonic_json_cache.sqlite";

    private static final int DATABASE_VERSION = 1;

    /**
     * Database tables.
     */
    interface TABLES {
        String CACHE = "TB_CACHE";
    }

    /**
     * Cache table fields.
     */
    interface CacheTables {
        String URL = "CACHE_URL";
        String JSON = "CACHE_JSON";
        String LAST_UPDATE = "CACHE_LAST_UPDATE";
    }

    GenericDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
