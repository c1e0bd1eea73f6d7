// Stand-in for the AWS Mobile SDK's TransferUtility, for this app's build and its host
// (Robolectric), where the S3 cloud can't be reached. upload() really uploads, on a background
// thread: an HTTP PUT of the file's bytes to s3.getResourceUrl(bucket, key) (the stand-in server
// stores it and serves it back there), with Content-Type guessed from the file name and the user
// metadata as "x-amz-meta-<name>" headers. The observer goes IN_PROGRESS, then COMPLETED on a 2xx
// answer or FAILED on any other answer or I/O error. cancelAllWithType cancels unfinished uploads.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final String TAG = "TransferUtility";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final AmazonS3Client s3;
    private final List<TransferObserver> transfers = new CopyOnWriteArrayList<>();

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.s3 = s3;
    }

    public TransferObserver upload(String bucket, String key, final File file, final ObjectMetadata metadata) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.UPLOAD, file.length());
        final String url = s3.getResourceUrl(bucket, key);
        transfers.add(observer);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    put(observer, url, file, metadata);
                } finally {
                    transfers.remove(observer);
                }
            }
        }, TAG + "-" + observer.getId());
        thread.setDaemon(true);
        thread.start();
        return observer;
    }

    public void cancelAllWithType(TransferType type) {
        for (TransferObserver observer : transfers) {
            if ((type == TransferType.ANY || observer.type == type) && observer.changeState(TransferState.CANCELED)) {
                HttpURLConnection connection = observer.connection;
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static void put(TransferObserver observer, String url, File file, ObjectMetadata metadata) {
        if (!observer.changeState(TransferState.IN_PROGRESS)) {
            return;
        }
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(file)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            observer.connection = connection;
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(observer.getBytesTotal());
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
            if (metadata != null && metadata.getUserMetadata() != null) {
                for (Map.Entry<String, String> entry : metadata.getUserMetadata().entrySet()) {
                    connection.setRequestProperty("x-amz-meta-" + entry.getKey(), entry.getValue());
                }
            }
            long done = 0;
            byte[] buffer = new byte[8192];
            try (OutputStream out = connection.getOutputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    observer.progress(done);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "PUT " + url + " answered " + code);
            }
            observer.changeState(code >= 200 && code < 300 ? TransferState.COMPLETED : TransferState.FAILED);
        } catch (IOException e) {
            Log.w(TAG, "PUT " + url + " failed", e);
            observer.changeState(TransferState.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
