/*
 * Routes info, debug and error logging through one class. Each method passes the tag, the message
 * and any throwable straight to android.util.Log and returns Log's int result.
 */
package br.com.nortarex.vivajacutinga.util;

import android.util.Log;

/**
 * Class responsible for application logging.
 */
public class LogHandler {

    private static final boolean DEBUG = true;

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable thr) {
        return Log.e(tag, msg, thr);
    }
}
