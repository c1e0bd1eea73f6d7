// Stand-in for the AWS Mobile SDK's TransferObserver, for this app's build and its host
// (Robolectric): the state and byte counts of one TransferUtility upload. Its listener's calls are
// posted to the main thread; a listener set after the state has left WAITING is first handed the
// current state. A failure is reported as the FAILED state (the cause is logged), not through
// onError: the app's own FAILED branch calls its onError.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

public class TransferObserver {
    private final int id;
    final TransferType type;
    private final long bytesTotal;
    private volatile long bytesTransferred;
    private TransferState state = TransferState.WAITING;
    private TransferListener listener;
    volatile HttpURLConnection connection;

    TransferObserver(int id, TransferType type, long bytesTotal) {
        this.id = id;
        this.type = type;
        this.bytesTotal = bytesTotal;
    }

    public int getId() {
        return id;
    }

    public synchronized TransferState getState() {
        return state;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (listener != null && state != TransferState.WAITING) {
            postState(listener, state);
        }
    }

    /** Moves to newState unless the transfer has already ended; returns whether it moved. */
    synchronized boolean changeState(TransferState newState) {
        if (state == TransferState.COMPLETED || state == TransferState.FAILED || state == TransferState.CANCELED) {
            return false;
        }
        state = newState;
        if (listener != null) {
            postState(listener, newState);
        }
        return true;
    }

    synchronized void progress(final long current) {
        bytesTransferred = current;
        final TransferListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onProgressChanged(id, current, bytesTotal);
                }
            });
        }
    }

    private void postState(final TransferListener target, final TransferState newState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onStateChanged(id, newState);
            }
        });
    }
}
