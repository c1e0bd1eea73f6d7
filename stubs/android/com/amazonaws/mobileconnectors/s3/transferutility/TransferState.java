// Stand-in for the AWS Mobile SDK's TransferState, for this app's build and its host
// (Robolectric): WAITING until the upload thread starts, then IN_PROGRESS, and one of COMPLETED,
// FAILED or CANCELED at the end.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED, CANCELED
}
