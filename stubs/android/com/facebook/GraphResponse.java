// Stand-in for the Facebook SDK's com.facebook.GraphResponse, for this app's build and its host
// (Robolectric): the answer of a stand-in GraphRequest, holding the JSON it was built from.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + jsonObject + "}";
    }
}
