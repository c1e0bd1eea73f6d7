// Stand-in for the AWS Mobile SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider, for this
// app's build and its host (Robolectric), where Cognito can't be reached: it only holds what it is
// given; the stand-in S3 storage needs no credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    private final Context context;
    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.context = context;
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
