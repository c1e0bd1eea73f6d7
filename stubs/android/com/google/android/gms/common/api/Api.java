// Stand-in for Google Play services' com.google.android.gms.common.api.Api, for this app's build
// and its host (Robolectric): a named API that GoogleApiClient.Builder.addApi takes with options O.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
