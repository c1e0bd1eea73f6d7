// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID, for this app's build
// and its host (Robolectric), where Google's token service can't be reached. getToken derives the
// token from the install's random id (made once and kept in the app's SharedPreferences file
// PREFS), the package name, the authorized entity (sender id) and the scope: the same install and
// sender get the same token, another install gets another one.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {
    public static final String PREFS = "com.google.android.gms.iid.stand_in";
    private static final String KEY_INSTALL_ID = "installId";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String installId = getInstallId();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (context.getPackageName() + "|" + authorizedEntity + "|" + scope + "|" + installId)
                            .getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(installId).append(':');
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private String getInstallId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_INSTALL_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_INSTALL_ID, id).commit();
            }
            return id;
        }
    }
}
