/*
 * Checks that a ResultReceiver built from a parcel holding a null binder writes a single binder
 * that reads back as the same object. It also checks that sending through that binder, directly or
 * via a forwarding remote binder, reaches onReceiveResult with the code and bundle.
 */
package app.resultreceiver.ipc;

import static org.junit.Assert.*;

import android.os.*;
import app.resultreceiver.ipc.ResultCallback.ResultCallbackStub;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    List<String> got = new ArrayList<>();

    @Test
    public void parcelsOneBinderAndSendReachesReceiver() throws Exception {
        Parcel p = Parcel.obtain(), a = Parcel.obtain(), b = Parcel.obtain();
        // The parcel is rewound so the constructor reads the null binder just written.
        p.writeStrongBinder(null);
        p.setDataPosition(0);
        ResultReceiver rr = new ResultReceiver(p) {
            @Override
            protected void onReceiveResult(int c, Bundle d) {
                got.add(c + (d == null ? "-" : d.getString("k")));
            }
        };
        rr.writeToParcel(a, 0);
        rr.writeToParcel(b, 0);
        a.setDataPosition(0);
        b.setDataPosition(0);
        IBinder binder = a.readStrongBinder();
        assertEquals(0, a.dataAvail());
        // Both writes carry the same binder object, so writing the receiver twice does not make a
        // second callback.
        assertSame(binder, b.readStrongBinder());
        a.setDataPosition(0);
        assertSame(binder, ResultReceiver.CREATOR.createFromParcel(a).callback);
        Bundle data = new Bundle();
        data.putString("k", "v");
        ResultCallbackStub.asInterface(binder).send(5, data);
        // Remote: no local interface, so calls go through a parcel.
        Binder fwd = new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel d, Parcel r, int f) throws RemoteException {
                assertEquals(IBinder.FLAG_ONEWAY, f);
                assertNull(r);
                return binder.transact(c, d, r, f);
            }
        };
        ResultCallbackStub.asInterface(fwd).send(6, data);
        // A null bundle arrives as null and is recorded as "7-".
        ResultCallbackStub.asInterface(fwd).send(7, null);
        assertEquals(Arrays.asList("5v", "6v", "7-"), got);
    }
}
