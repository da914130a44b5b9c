/*
 * Defines the callback binder a Custom Tabs service uses to reach the client, together with an
 * abstract stub that turns incoming Binder transactions into calls on the six interface methods.
 * Each transaction carries the interface token first, then its arguments in a fixed order, with
 * every Bundle or Uri preceded by an int flag where 0 means null. The stub registers itself under
 * the same descriptor string that enforceInterface checks, so both sides must use the identical
 * token. Subclasses supply the method bodies; the stub only parses arguments and, for
 * requestExtra, writes the returned Bundle back.
 */
package app.customtabs.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for callbacks from a Custom Tabs service to the client.
 */
public interface CustomTabsCallback extends IInterface {
    /**
     * Receiving side: unpacks incoming transactions and dispatches them to the interface methods.
     */
    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {
        public CustomTabsCallbackStub() {
            // Registers this object as the local implementation for the descriptor, so a
            // queryLocalInterface call in the same process gets it directly instead of a proxy.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code: 2 navigation event, 3 extra event, 4 channel ready,
         * 5 custom message, 6 validation result, 7 requestExtra; any other code falls through to
         * Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle resBundle;
            switch (code) {
                // Answers the descriptor query with the token string alone, with no exception
                // header.
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                case 2:
                    // Throws SecurityException when the caller wrote a different interface token,
                    // before any argument is read.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int navigationEvent = data.readInt();
                    Bundle extras;
                    // A 0 flag means the sender wrote no Bundle; reading one anyway would misalign
                    // every field after it.
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onNavigationEvent(navigationEvent, extras);
                    // Writes the no-exception header that the caller's readException expects
                    // before any result.
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String extraEvent = data.readString();
                    if (0 != data.readInt()) {
                        resBundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resBundle = null;
                    }
                    onExtraEvent(extraEvent, resBundle);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String message = data.readString();
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onCustomMessage(message, extras);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onChannelReady(extras);
                    reply.writeNoException();
                    return true;
                case 6:
                    Uri origin;
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int result = data.readInt();
                    if (0 != data.readInt()) {
                        origin = Uri.CREATOR.createFromParcel(data);
                    } else {
                        origin = null;
                    }
                    // The read order (int, Uri flag and Uri, boolean as int, Bundle flag and
                    // Bundle) must match the writer exactly; for example a sender passing result
                    // 1, a null origin and online true writes 1, 0, 1, then the Bundle flag.
                    boolean online = (0 != data.readInt());
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onValidationResult(result, origin, online, extras);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String key = data.readString();
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    // Only this transaction returns data: after the no-exception header comes a
                    // flag, 1 followed by the Bundle, or 0 when requestExtra returned null.
                    Bundle extraResult = requestExtra(key, extras);
                    reply.writeNoException();
                    if (extraResult != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value rather
                        // than an argument.
                        extraResult.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }


    /**
     * Forwards a navigation event to the client.
     */
    void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

    /**
     * Sends extra information from the service to client.
     */
    void onExtraEvent(String url, Bundle extras) throws RemoteException;

    /**
     * Sends a custom event from the service to the client.
     *
     * @param eventName The name of the custom event.
     * @param args      The arguments of the custom event.
     */
    void onCustomMessage(String eventName, Bundle args) throws RemoteException;

    /**
     * Notifies the client that the channel is ready.
     */
    void onChannelReady(Bundle extras) throws RemoteException;

    /**
     * Reports the result of a relation validation for the given origin.
     */
    void onValidationResult(int relation, Uri originAsUri, boolean result, Bundle extra) throws RemoteException;

    /**
     * Requests extra content from the client; the returned bundle may be null.
     */
    Bundle requestExtra(String key, Bundle extras) throws RemoteException;
}
