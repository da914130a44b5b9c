/*
 * Lets a result code and Bundle travel back to the object that sent this receiver inside a parcel.
 * Writing the receiver puts a binder into the parcel, creating a local CallbackImpl on first
 * write; reading it back wraps that binder with ResultCallbackStub.asInterface. When the binder's
 * send is invoked, CallbackImpl routes the result to onReceiveResult, which subclasses override.
 */
package app.resultreceiver.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    /**
     * Final and null here, so CallbackImpl.send always takes the direct branch and onReceiveResult
     * runs on the thread that delivered send.
     */
    final Handler handler = null;
    ResultCallback callback;

    /**
     * Restores a receiver from a parcel, wrapping the binder it carries.
     */
    ResultReceiver(Parcel source) {
        // In the process that created the original, asInterface returns its own CallbackImpl;
        // elsewhere it returns a proxy.
        this.callback = ResultCallback.ResultCallbackStub.asInterface(source.readStrongBinder());
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel source) {
            return new ResultReceiver(source);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    /**
     * Default empty implementation.
     *
     * @param resultCode The integer result code provided by the sender.
     * @param resultData Additional data provided by the sender.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock keeps two concurrent writes from creating two different callbacks; every parcel
        // written after the first carries the same binder.
        synchronized (this) {
            if (callback == null) {
                callback = new CallbackImpl();
            }
            dest.writeStrongBinder(callback.asBinder());
        }
    }

    /**
     * Carries one result to onReceiveResult when posted to a Handler.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    class CallbackImpl extends ResultCallback.ResultCallbackStub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

}
