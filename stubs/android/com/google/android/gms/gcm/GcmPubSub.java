// Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub, for this app's build
// and its host (Robolectric), where GCM can't be had: subscribe records the topic under the token
// (see getSubscribedTopics) and, like a refused subscription, throws IOException without a token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private final Map<String, Set<String>> topics = new ConcurrentHashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IOException("No registration token");
        }
        topics.computeIfAbsent(registrationToken, k -> ConcurrentHashMap.newKeySet()).add(topic);
    }

    /** The topics the token was subscribed to so far (stand-in only, for checks). */
    public Set<String> getSubscribedTopics(String registrationToken) {
        return new LinkedHashSet<>(topics.getOrDefault(registrationToken, Set.of()));
    }
}
