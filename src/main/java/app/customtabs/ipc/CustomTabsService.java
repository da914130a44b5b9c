/*
 * Defines the calls a client makes on a Custom Tabs service and the client-side machinery to make
 * them across processes. asInterface turns a service IBinder into a CustomTabsService, returning
 * the in-process object when one is registered under the descriptor and otherwise wrapping the
 * binder in a private proxy. Each proxy method writes the interface token and its arguments into a
 * pooled Parcel, calls transact with a fixed code, rethrows any remote exception with
 * readException and reads a boolean result as an int. If transact reports the code was not handled
 * and a static fallback is set, the call is repeated on that fallback.
 */
package app.customtabs.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface used by the client to talk to a Custom Tabs service.
 */
public interface CustomTabsService extends IInterface {
    /**
     * Client-side entry point that wraps a service binder in a proxy.
     */
    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {

        public static CustomTabsService asInterface(IBinder serviceBinder) {
            // A null binder yields null, so callers must check the result before use.
            if (serviceBinder == null) {
                return null;
            }
            IInterface iInterface = serviceBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A local object is returned as is, so in-process calls skip parceling; the instanceof
            // check keeps an unrelated interface registered under the same descriptor from being
            // cast.
            if (iInterface != null && iInterface instanceof CustomTabsService) {
                return (CustomTabsService) iInterface;
            }
            // Any other binder, including one from another process, is wrapped so that method
            // calls become transactions.
            return new CustomTabsServiceProxy(serviceBinder);
        }

        /**
         * Get the fallback instance used when a transaction is not handled by the remote side.
         *
         * @return the fallback instance, or null if none is set.
         */
        public static CustomTabsService getDefaultImpl() {
            return CustomTabsServiceProxy.defaultImpl;
        }

        private static class CustomTabsServiceProxy implements CustomTabsService {
            /**
             * Shared by every proxy instance and read through getDefaultImpl whenever a
             * transaction is not handled.
             */
            public static CustomTabsService defaultImpl;
            /**
             * The service binder all transactions go to; asBinder hands back this same object, so
             * the proxy keeps the remote identity.
             */
            private IBinder remote;

            CustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                // Both parcels come from Android's pool and go back in the finally block,
                // including on the fallback return and when an exception is thrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // transact returns false when the remote side does not handle code 2; only
                    // then, and only with a fallback set, is the call redirected.
                    if (!this.remote.transact(2, data, reply, 0) && CustomTabsServiceStub.getDefaultImpl() != null) {
                        return CustomTabsServiceStub.getDefaultImpl().warmup(flags);
                    }
                    // readException rethrows an exception the service wrote into the reply; on
                    // success the next int is the boolean result, nonzero meaning true.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback is sent as a binder so the service can call back into it; a
                    // null callback is written as a null binder.
                    _data.writeStrongBinder((callback == null ? null : callback.asBinder()));
                    boolean _status = remote.transact(3, _data, _reply, 0);
                    if (!_status && CustomTabsServiceStub.getDefaultImpl() != null) {
                        return CustomTabsServiceStub.getDefaultImpl().newSession(callback);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean mayLaunchUrl(CustomTabsCallback callback, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder((callback == null ? null : callback.asBinder()));
                    // The 1/0 flag before the Bundle lets the receiving side tell a null Bundle
                    // from an empty one.
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Uses code 10, while the variant with a URL and a bundle list uses 4; the
                    // codes, not the method names, select the handler on the service side.
                    boolean _status = remote.transact(10, _data, _reply, 0);
                    if (!_status && CustomTabsServiceStub.getDefaultImpl() != null) {
                        return CustomTabsServiceStub.getDefaultImpl().mayLaunchUrl(callback, extras);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean mayLaunchUrlWithBundles(CustomTabsCallback callback, Uri url, Bundle session, List<Bundle> other) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder((callback == null ? null : callback.asBinder()));
                    // Arguments go in a fixed order: callback binder, URL flag and URL, session
                    // flag and Bundle, then the typed list, matching what the service reads.
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (session != null) {
                        _data.writeInt(1);
                        session.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // writeTypedList writes the list's size followed by each Bundle.
                    _data.writeTypedList(other);
                    boolean _status = remote.transact(4, _data, _reply, 0);
                    if (!_status && CustomTabsServiceStub.getDefaultImpl() != null) {
                        return CustomTabsServiceStub.getDefaultImpl().mayLaunchUrlWithBundles(callback, url, session, other);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Sends a bundle for the session of the given callback.
     */
    boolean mayLaunchUrl(CustomTabsCallback callback, Bundle extras) throws RemoteException;

    /**
     * Sends a URL, a bundle and a list of further bundles for the session of the given callback.
     */
    boolean mayLaunchUrlWithBundles(CustomTabsCallback callback, Uri url, Bundle session, List<Bundle> other) throws RemoteException;

    /**
     * Asks the service to warm up.
     */
    boolean warmup(long flags) throws RemoteException;

    /**
     * Creates a new session through a currently established connection.
     *
     * @param callback Client-provided object, to be used by the service to communicate with the
     *                 client app.
     */
    boolean newSession(CustomTabsCallback callback) throws RemoteException;
}
