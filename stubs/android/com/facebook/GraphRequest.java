// Stand-in for the Facebook SDK's com.facebook.GraphRequest, for this app's build and its host
// (Robolectric), where Facebook's Graph API can't be reached. newMeRequest answers "me" from the
// AccessToken's account: executeAsync posts the callback to the main thread with a JSONObject
// holding those of the fields named in the "fields" parameter (comma-separated; default "id,name")
// that the account has (id, name, email); other fields are left out.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        String fields = parameters != null && parameters.getString("fields") != null
                ? parameters.getString("fields") : "id,name";
        try {
            for (String field : fields.split(",")) {
                String value = null;
                switch (field.trim()) {
                    case "id": value = accessToken.getUserId(); break;
                    case "name": value = accessToken.getName(); break;
                    case "email": value = accessToken.getEmail(); break;
                    default: break;
                }
                if (value != null) {
                    object.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
