// Stand-in for the AWS Mobile SDK's TransferType, for this app's build and its host (Robolectric):
// the kind of transfer, as TransferUtility.cancelAllWithType takes it.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType {
    UPLOAD, DOWNLOAD, ANY
}
