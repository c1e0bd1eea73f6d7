// Stand-in for the AWS Mobile SDK's com.amazonaws.services.s3.model.ObjectMetadata, for this app's
// build and its host (Robolectric): the user metadata of an upload, which TransferUtility sends as
// "x-amz-meta-<name>" request headers.
package com.amazonaws.services.s3.model;

import java.util.HashMap;
import java.util.Map;

public class ObjectMetadata {
    private Map<String, String> userMetadata = new HashMap<>();

    public void setUserMetadata(Map<String, String> userMetadata) {
        this.userMetadata = userMetadata;
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }
}
