/*
 * A Binder registered by a test for the store's review bind intent. Each transaction reads the
 * request in the review service's parcel layout and sends the caller's callback a Bundle that
 * carries confirmation under confirmation_intent. It then sets answered so the test can wait for
 * it.
 */
package org.cocos2dx.javascript;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's in-app review service (the store is not rebuilt here), which the
 * real Play Core library binds to: it answers each review request with a confirmation intent.
 */
public class PlayStoreReviewService extends Binder {
    public static final String ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    private static final String SERVICE = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    private static final String CALLBACK = SERVICE + "Callback";

    public final PendingIntent confirmation;
    public volatile boolean answered;

    public PlayStoreReviewService(Context context) {
        confirmation = PendingIntent.getActivity(context, 0, new Intent("store.review"), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // enforceInterface throws if the caller's interface token differs, so only review-service
        // calls reach the reads below.
        data.enforceInterface(SERVICE);
        // The string and the optional Bundle are read and dropped only to advance the parcel to
        // the callback binder.
        data.readString();
        if (data.readInt() != 0) {
            Bundle.CREATOR.createFromParcel(data);
        }
        IBinder callback = data.readStrongBinder();
        Bundle answer = new Bundle();
        answer.putParcelable("confirmation_intent", confirmation);
        Parcel call = Parcel.obtain();
        call.writeInterfaceToken(CALLBACK);
        call.writeInt(1);
        answer.writeToParcel(call, 0);
        // With FLAG_ONEWAY the call does not wait for an answer, which is why reply may be null.
        callback.transact(2, call, null, IBinder.FLAG_ONEWAY);
        call.recycle();
        // Set only after the callback has been sent, and volatile so that a test polling from the
        // main thread sees it.
        answered = true;
        return true;
    }
}
