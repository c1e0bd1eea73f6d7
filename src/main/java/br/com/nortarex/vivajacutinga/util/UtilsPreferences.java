/*
 * Stores the logged user, a notification token and a flag telling whether that token was sent, all
 * in one private SharedPreferences file. Each public getter and setter maps its value to a fixed
 * key and goes through the private overloads, which open the file on every call; the user is kept
 * as a JSON string written and read with Gson.
 */
package br.com.nortarex.vivajacutinga.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.nortarex.vivajacutinga.model.User;

import com.google.gson.Gson;

/**
 * Classe de preferências
 */
public class UtilsPreferences {

    private static final String LOGGED_USER = "LOGGED_USER";
    private static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
    private static final String LAST_NOTIFICATION_TOKEN = "LAST_NOTIFICATION_TOKEN";

    private static final String PREFERENCES_NAME = "SOUAMBEV_PREFERENCES";

    private static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after this save already sees the new value.
     */
    private static void saveSharedPreference(Context context, String key, String value) {
        SharedPreferences pref = UtilsPreferences.getSharedPreference(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    private static String getSharedPreference(Context context, String key) {
        SharedPreferences pref = UtilsPreferences.getSharedPreference(context);
        return pref.getString(key, null);
    }

    private static void saveSharedPreference(Context context, String key, boolean value) {
        SharedPreferences pref = UtilsPreferences.getSharedPreference(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * A key that was never saved reads as false, so a fresh install reports the token as not sent.
     */
    private static boolean getSharedPreferenceBoolean(Context context, String key) {
        SharedPreferences pref = UtilsPreferences.getSharedPreference(context);
        return pref.getBoolean(key, false);
    }

    /**
     * Removes every key in the file, including the logged user and both token entries.
     */
    public static void cleanAllPrefs(Context context) {
        UtilsPreferences
                .getSharedPreference(context)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Returns null when no user is stored, because the string lookup yields null, or when the
     * stored JSON cannot be parsed, since the exception is logged and swallowed.
     */
    public static User getLoggedUser(final Context context) {
        User result = null;

        try {
            String stringJson = UtilsPreferences.getSharedPreference(context, LOGGED_USER);
            result = new Gson()
                    .fromJson(stringJson, User.class);

        } catch (Exception e) {
            LogHandler.e("UtilsPreferences", "getLoggedUser", e);
        }

        return result;
    }

    public static void saveLoggedUser(final Context context, User user) {
        UtilsPreferences.saveSharedPreference(
                context,
                LOGGED_USER,
                new Gson().toJson(user)
        );
    }

    public static boolean getSentTokenToServer(Context context) {
        return UtilsPreferences.getSharedPreferenceBoolean(context, SENT_TOKEN_TO_SERVER);
    }

    public static void saveSentTokenToServer(Context context, boolean boolSent) {
        UtilsPreferences.saveSharedPreference(context, SENT_TOKEN_TO_SERVER, boolSent);
    }

    /**
     * Null until a token has been saved.
     */
    public static String getLastNotificationToken(Context context) {
        return UtilsPreferences.getSharedPreference(context, LAST_NOTIFICATION_TOKEN);
    }

    public static void saveLastNotificationToken(Context context, String regId) {
        UtilsPreferences.saveSharedPreference(context, LAST_NOTIFICATION_TOKEN, regId);
    }
}
