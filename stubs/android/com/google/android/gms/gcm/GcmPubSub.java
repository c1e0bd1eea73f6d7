// Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub, for this app's build
// and its host (Robolectric), where GCM can't be had: subscribe records the topic (see
// getSubscribedTopics) and, like a refused subscription, throws IOException without a token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IOException("No registration token");
        }
        topics.add(topic);
    }

    /** The topics subscribed so far (stand-in only, for checks). */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }
}
