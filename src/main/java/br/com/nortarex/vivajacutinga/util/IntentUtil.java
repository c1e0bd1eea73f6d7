package br.com.nortarex.vivajacutinga.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps.
 */
public class IntentUtil {

    /**
     * Opens a map app searching for the address.
     */
    public static void navigateTo(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        context.startActivity(intent);
    }
}
