// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver, for this app's build
// and its host (Robolectric): forwards a received RECEIVE broadcast, extras and all, to the app's
// own service that declares the RECEIVE action (its GcmListenerService).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.removeCategory(context.getPackageName()); // GCM's category is for this receiver only
        service.setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(service, 0);
        if (found != null && !found.isEmpty()) {
            service.setComponent(new ComponentName(found.get(0).serviceInfo.packageName,
                    found.get(0).serviceInfo.name));
        }
        context.startService(service);
    }
}
