// Stand-in for the AWS Mobile SDK's com.amazonaws.services.s3.AmazonS3Client, for this app's build
// and its host (Robolectric), where the S3 cloud can't be reached. Objects live at
// <base>/<bucket>/<key>, base being the system property vivajacutinga.s3.url (read at each call;
// default https://s3.amazonaws.com), e.g. the stand-in server's http://127.0.0.1:<port>/s3.
// TransferUtility uploads there with PUT and getResourceUrl gives the URL they are served back at.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {
    public static final String BASE_URL_PROPERTY = "vivajacutinga.s3.url";
    public static final String DEFAULT_BASE_URL = "https://s3.amazonaws.com";

    private final CognitoCachingCredentialsProvider credentialsProvider;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public String getResourceUrl(String bucketName, String key) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + bucketName + "/" + key;
    }
}
