/*
 * Uploads a bitmap to an S3 bucket and reports the object's URL through a listener. create stores
 * the activity and the listener. uploadUserImage compresses the bitmap to a temporary JPEG, starts
 * a TransferUtility upload under a random UUID key, and polls progress every 100 ms for logging.
 * uploadListener turns COMPLETED into a MediaBeanRequest for onSuccess, and FAILED into an alert
 * plus onError. The credentials provider and S3 client are static and shared by all instances,
 * while imageKeyName and mediaType are per-instance and read at completion, so one instance should
 * run one upload at a time.
 */
package br.com.nortarex.vivajacutinga.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Auxiliary class for AWS S3 integration.
 *
 */
public class AWSUploader {
    private static final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    private static final String BUCKET_NAME = "YOUR_S3_BUCKET_NAME";
    private static final String S3_TAG = "S3 UPLOAD";
    /**
     * Created lazily from the application context on first use, then reused by every instance.
     */
    private static CognitoCachingCredentialsProvider sCredProvider;
    private static AmazonS3Client sS3Client;
    /**
     * This is an instance field, so each AWSUploader builds its own TransferUtility on its first
     * upload, on top of the shared static S3 client.
     */
    private TransferUtility sTransferUtility;
    /**
     * Set in uploadUserImage and used by uploadListener's onError to cancel uploads.
     */
    private TransferUtility transferUtility;

    private Activity activity;

    private String imageKeyName;
    private OnS3ResultListener onS3ResultListener;
    private MediaBean.MediaType mediaType;

    /**
     * The region is US_EAST_1. Later calls return the first provider no matter which context they
     * pass.
     */
    private CognitoCachingCredentialsProvider getCredProvider(Context context) {
        if (sCredProvider == null) {
            sCredProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    COGNITO_POOL_ID,
                    Regions.US_EAST_1
            );
        }

        return sCredProvider;
    }

    private AmazonS3Client getS3Client(Context context) {
        if (sS3Client == null) {
            sS3Client = new AmazonS3Client(getCredProvider(context.getApplicationContext()));
        }

        return sS3Client;
    }

    private TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            sTransferUtility = new TransferUtility(
                    getS3Client(context.getApplicationContext()),
                    context.getApplicationContext()
            );
        }

        return sTransferUtility;
    }

    /**
     * Factory of this class.
     *
     * @param activity       Activity
     * @param resultListener Listener to get the upload results.
     * @return A new {@link AWSUploader}.
     */
    public static AWSUploader create(Activity activity, OnS3ResultListener resultListener) {
        // The class has only the implicit constructor, so activity and listener are set only when
        // an instance is built here.
        AWSUploader uploader = new AWSUploader();
        uploader.activity = activity;
        uploader.onS3ResultListener = resultListener;
        return uploader;
    }

    public interface OnS3ResultListener {
        void onSuccess(MediaBeanRequest response);

        void onError();
    }

    /**
     * Uploads an image to AWS S3.
     *
     * @param bitmap    {@link Bitmap} to upload.
     * @param mediaType {@link br.com.nortarex.vivajacutinga.model.bean.MediaBean.MediaType}.
     */
    public void uploadUserImage(Bitmap bitmap, MediaBean.MediaType mediaType) {
        // Kept until the upload completes, when uploadListener copies its code into the
        // MediaBeanRequest.
        this.mediaType = mediaType;
        final TransferObserver observer;

        // Random name to prevent collision with same name.
        imageKeyName = UUID.randomUUID().toString();

        ObjectMetadata myObjectMetadata = new ObjectMetadata();

        Map<String, String> userMetadata = new HashMap<>();
        // The same UUID also travels with the S3 object as user metadata under "myKey".
        userMetadata.put("myKey", imageKeyName);
        myObjectMetadata.setUserMetadata(userMetadata);

        LogHandler.d(S3_TAG, "Upload Key = " + imageKeyName);

        // A null file means the temp file could not be created or written; then nothing is
        // uploaded and the listener's onError is called.
        File uploadImageFile = compressImageToFile(activity, bitmap, imageKeyName);
        if (uploadImageFile != null) {
            LogHandler.d(S3_TAG, "Upload Size = " + uploadImageFile.length());

            // getTransferUtility takes only the activity's application context from it.
            transferUtility = getTransferUtility(activity);

            observer = transferUtility.upload(
                    BUCKET_NAME,
                    imageKeyName,
                    uploadImageFile,
                    myObjectMetadata);

            // State changes reach uploadListener, which turns COMPLETED and FAILED into calls on
            // onS3ResultListener.
            observer.setTransferListener(uploadListener);

            // The no-argument Handler binds to the calling thread's Looper, so this method must
            // run on a thread that has one, such as the main thread. The first progress check runs
            // 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    s3UploadProgress(observer);
                }
            }, 100);
        } else {
            onS3ResultListener.onError();
        }
    }

    /**
     * Logs the percentage and schedules itself again after 100 ms while the transfer is
     * IN_PROGRESS and under 100%. Any other state ends the polling, including a check that arrives
     * before the transfer enters IN_PROGRESS.
     */
    private void s3UploadProgress(final TransferObserver observer) {
        if (observer.getState() == TransferState.IN_PROGRESS) {
            long bytesCurrent = observer.getBytesTransferred();
            long bytesTotal = observer.getBytesTotal();
            // Example: 300 of 1200 bytes gives 30000 / 1200 = 25. Integer division truncates, so
            // 1199 of 1200 gives 99 and polling continues.
            int percentage = (int) ((bytesCurrent * 100) / bytesTotal);
            LogHandler.d(S3_TAG, "[onProgressChanged] " + percentage + "%");
            if (percentage < 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        s3UploadProgress(observer);
                    }
                }, 100);
            }
        }
    }

    /**
     * Auxiliary method.
     *
     * @return Compressed {@link File}.
     */
    private static File compressImageToFile(Activity activity, Bitmap loadedBitmap, String fileName) {
        // Writes the bitmap as JPEG at quality 70 into a temp file in the external cache
        // directory; createTempFile appends random characters to the name. Returns null when the
        // file could not be created or written.
        File imageFile = null;
        try {
            imageFile = File.createTempFile(fileName, ".jpg", activity.getExternalCacheDir());
            FileOutputStream out = new FileOutputStream(imageFile);
            loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            LogHandler.e("MediaController.uploadFile()", "Error compressing image to upload", e);
            imageFile = null;
        }
        return imageFile;
    }

    /** S3 Upload file listener. */
    private TransferListener uploadListener = new TransferListener() {

        @Override
        public void onStateChanged(int id, TransferState state) {
            LogHandler.d(S3_TAG, "[onStateChanged] " + state.toString());
            switch (state) {
                case COMPLETED:
                    // Built from the bucket and the key of the latest uploadUserImage call on this
                    // instance.
                    String mediaUrl = getS3Client(activity).getResourceUrl(BUCKET_NAME, imageKeyName);
                    LogHandler.d(S3_TAG, "IMAGE UPLOAD COMPLETED: " + mediaUrl);
                    MediaBeanRequest mediaBean = new MediaBeanRequest();
                    // The type code comes from the argument to uploadUserImage. The file type is
                    // always PICTURE and main is always false.
                    mediaBean.setType(mediaType.code);
                    mediaBean.setFileType(MediaBean.MediaFileType.PICTURE.type);
                    mediaBean.setMain(false);
                    mediaBean.setUrl(mediaUrl);
                    onS3ResultListener.onSuccess(mediaBean);
                    break;
                case FAILED:
                    // Runs this listener's own onError with a null exception first. That logs,
                    // cancels uploads and shows the alert before the result listener is told of
                    // the failure.
                    onError(0, null);
                    onS3ResultListener.onError();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            LogHandler.e(S3_TAG, "ERROR", ex);
            // Cancels every UPLOAD transfer known to this TransferUtility, not only the current
            // one.
            transferUtility.cancelAllWithType(TransferType.UPLOAD);
            // This overload pairs the given message with the application_label_warning title.
            UtilsDialog.showAlertDialog(activity, R.string.application_media_upload_error);
        }
    };
}
