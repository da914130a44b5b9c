/*
 * Defines a one-way binder channel for delivering a result code and optional Bundle, with a stub
 * that receives calls and a proxy that sends them. asInterface picks the in-process stub when the
 * binder belongs to this process and otherwise wraps it in the proxy. The proxy writes the token,
 * the code, a null flag and the Bundle, and sends transaction 1 without waiting for a reply; the
 * stub reads the same fields in the same order and calls send. Because the call is one-way,
 * nothing is written back and exceptions inside a remote send do not reach the sender.
 */
package app.resultreceiver.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {

    /**
     * Delivers a result code and optional data to the receiver.
     */
    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class ResultCallbackStub extends Binder implements ResultCallback {

        public ResultCallbackStub() {
            // Registers under the descriptor the proxy writes, so enforceInterface accepts its
            // calls and local lookups find this object.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iin != null && iin instanceof ResultCallback) {
                return (ResultCallback) iin;
            }
            return new ResultCallbackProxy(obj);
        }

        public static ResultCallback getDefaultImpl() {
            return ResultCallbackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Case 1 writes nothing to reply, since the proxy sends this transaction one-way with
            // no reply parcel.
            switch (code) {
                case 1:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // A 0 flag means the sender passed a null Bundle.
                    if ((0 != data.readInt())) {
                        resultData = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }
                    this.send(resultCode, resultData);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ResultCallbackProxy implements ResultCallback {
            /**
             * Fallback implementation used when the remote side does not handle a call.
             */
            public static ResultCallback defaultImpl;
            private IBinder remote;

            ResultCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * @param resultCode {@link int} the result code
             * @param resultData {@link Bundle} data for the result
             */
            @Override
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    _data.writeInt(resultCode);
                    if (resultData != null) {
                        _data.writeInt(1);
                        resultData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for send to run, which is
                    // why there is no reply parcel and no readException.
                    boolean _status = remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                    // The fallback is used only when transact returns false and getDefaultImpl is
                    // not null.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().send(resultCode, resultData);
                    }
                } finally {
                    // Only the outgoing parcel was obtained, so only it is recycled.
                    _data.recycle();
                }
            }
        }
    }
}
