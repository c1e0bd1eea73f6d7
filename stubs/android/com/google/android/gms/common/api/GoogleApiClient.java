// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, for this
// app's build and its host (Robolectric), where Play services can't be had. It only keeps its
// state in fields: the APIs added with their options, the auto-managing activity, and whether it
// is connected (an auto-managed client counts as connected once built; disconnect() ends that).
// It never fails to connect, so the OnConnectionFailedListener is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis;
    private FragmentActivity autoManager;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis, FragmentActivity autoManager) {
        this.apis = apis;
        this.autoManager = autoManager;
        this.connected = autoManager != null;
    }

    /** The options an API was added with (stand-in only: read by the sign-in stand-in). */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (autoManager == activity) {
            autoManager = null;
        }
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity autoManager;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManager = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, autoManager);
        }
    }
}
