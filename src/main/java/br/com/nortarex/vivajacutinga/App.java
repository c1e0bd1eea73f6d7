/*
 * Sets up the process and holds shared static state for the whole app: multidex is installed
 * before anything else, then onCreate turns the notification flag on and initializes the Facebook
 * SDK. The logged user, a temporary user, the last image file and the notification flag live in
 * static fields. getCurrentLoggedUser fills the user field from UtilsPreferences on first use and
 * opens the login screen when none is stored. The other getters and setters only read or write the
 * fields. The fields are held only in memory, so they are empty again after the process restarts
 * until reloaded.
 */
package br.com.nortarex.vivajacutinga;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import br.com.nortarex.vivajacutinga.activity.LoginActivity;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;

import com.facebook.FacebookSdk;

import java.io.File;

public class App extends MultiDexApplication {

    private static User sCurrentLoggedUser;
    private static User sTempUser;

    private static File lastImageFile;
    private static Boolean shouldShowNotification;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files while the base context is attached, before onCreate runs
        // and before any class stored in them is used.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setShouldShowNotification(true);

        FacebookSdk.sdkInitialize(this);
    }

    public static File getLastImageFile() {
        return lastImageFile;
    }

    public static void setLastImageFile(File lastImageFile) {
        App.lastImageFile = lastImageFile;
    }

    /**
     * Returns the cached user, otherwise loads it from preferences and caches it. If preferences
     * also hold none, it starts LoginActivity from the given context and returns null, so callers
     * still have to check the result.
     */
    public static User getCurrentLoggedUser(Context context) {
        if (sCurrentLoggedUser == null) {
            sCurrentLoggedUser = UtilsPreferences.getLoggedUser(context);
            if (sCurrentLoggedUser == null) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
        return sCurrentLoggedUser;
    }

    /**
     * Unlike getCurrentLoggedUser, this does not load from preferences or redirect, so it can be
     * null.
     */
    public static User getsCurrentLoggedUser() {
        return sCurrentLoggedUser;
    }

    public static void setsCurrentLoggedUser(User sCurrentLoggedUser) {
        App.sCurrentLoggedUser = sCurrentLoggedUser;
    }

    public static User getsTempUser() {
        return sTempUser;
    }

    public static void setsTempUser(User sTempUser) {
        App.sTempUser = sTempUser;
    }

    /**
     * The flag is boxed; it is true from onCreate on until a setter changes it.
     */
    public static Boolean shouldShowNotification() {
        return shouldShowNotification;
    }

    public static void setShouldShowNotification(Boolean shouldShowNotification) {
        App.shouldShowNotification = shouldShowNotification;
    }
}
