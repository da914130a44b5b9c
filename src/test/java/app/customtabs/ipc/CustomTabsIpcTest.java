/*
 * Checks the hand-written binder glue for a custom-tabs service and its callback. Remote decodes
 * each service transaction into a text line in got, and callAll makes every service call through a
 * proxy. The first test covers asInterface on null, on a local binder and on a remote one, then
 * refused transactions and the static defaultImpl fallback. The second test writes callback
 * transactions the way a service would and checks that cb reads each code's arguments in order.
 */
package app.customtabs.ipc;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.*;
import app.customtabs.ipc.CustomTabsService.CustomTabsServiceStub;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsIpcTest {
    /**
     * Interface descriptors: Remote's enforceInterface checks SD, and the callback answers
     * INTERFACE_TRANSACTION with CD.
     */
    static final String SD = "android.support.customtabs.ICustomTabsService", CD = "android.support.customtabs.ICustomTabsCallback";
    List<String> got = new ArrayList<>();
    Uri uri = Uri.parse("http://a");
    Bundle extra;

    /**
     * b and s round-trip a string through a Bundle under "k", with s giving "-" for null. bun
     * reads the nullable-Parcelable form, an int flag of 0 for null or else the Bundle that
     * follows.
     */
    static Bundle b(String v) { Bundle b = new Bundle(); b.putString("k", v); return b; }
    static String s(Bundle b) { return b == null ? "-" : b.getString("k"); }
    static String bun(Parcel d) { return d.readInt() != 0 ? s(Bundle.CREATOR.createFromParcel(d)) : "-"; }

    /**
     * Each callback is recorded as text in got; requestExtra returns the field extra, which stays
     * null until a test sets it.
     */
    final CustomTabsCallback.CustomTabsCallbackStub cb = new CustomTabsCallback.CustomTabsCallbackStub() {
        public void onNavigationEvent(int e, Bundle x) { got.add("nav " + e + s(x)); }
        public void onExtraEvent(String u, Bundle x) { got.add("extra " + u + s(x)); }
        public void onCustomMessage(String n, Bundle x) { got.add("msg " + n + s(x)); }
        public void onChannelReady(Bundle x) { got.add("ready " + s(x)); }
        public void onValidationResult(int r, Uri o, boolean ok, Bundle x) { got.add("valid " + r + o + ok + s(x)); }
        public Bundle requestExtra(String k, Bundle x) { got.add("req " + k + s(x)); return extra; }
    };

    // The service: reads each call back in the proxy's order.
    class Remote extends Binder {
        boolean handle = true;

        @Override
        protected boolean onTransact(int c, Parcel d, Parcel r, int f) {
            // When handle is false the transaction is refused, and callAll then sees false from
            // every call unless defaultImpl is set.
            if (!handle) return false;
            d.enforceInterface(SD);
            // Code 2 carries a long (warmup's value); every other code starts with a binder,
            // printed "cb" when it is cb itself and "null" for anything else.
            String s = c + " " + (c == 2 ? d.readLong() : d.readStrongBinder() == cb ? "cb" : "null");
            if (c == 10) s += bun(d);
            if (c == 4) {
                s += (d.readInt() != 0 ? Uri.CREATOR.createFromParcel(d) : "-") + bun(d);
                List<Bundle> l = d.createTypedArrayList(Bundle.CREATOR);
                s += l == null ? "-" : s(l.get(1)) + l.size();
            }
            // Nothing may be left unread, so an argument the proxy writes beyond what is read here
            // fails the test.
            assertEquals(0, d.dataAvail());
            got.add(s);
            r.writeNoException();
            // No exception followed by int 1, which every proxy call returns as true.
            r.writeInt(1);
            return true;
        }
    }

    int callAll(CustomTabsService t) throws Exception {
        // The calls run in the same order as the want list, so each entry in want matches one call
        // here.
        boolean[] r = {t.warmup(7), t.newSession(cb), t.newSession(null), t.mayLaunchUrl(cb, b("x")), t.mayLaunchUrl(null, null),
                t.mayLaunchUrlWithBundles(cb, uri, b("y"), Arrays.asList(b("z"), b("w"))), t.mayLaunchUrlWithBundles(null, null, null, null)};
        int n = 0;
        for (boolean x : r) if (x) n++;
        return n;
    }

    @Test
    public void serviceClientWritesCallsInOrderAndFallsBack() throws Exception {
        assertNull(CustomTabsServiceStub.asInterface(null));
        Remote remote = new Remote();
        CustomTabsService p = CustomTabsServiceStub.asInterface(remote);
        Binder local = new Binder();
        local.attachInterface(p, SD);
        // With an interface attached, asInterface returns that object itself instead of wrapping
        // the binder in a proxy.
        assertSame(p, CustomTabsServiceStub.asInterface(local));
        assertEquals(7, callAll(p));
        List<String> want = Arrays.asList("2 7", "3 cb", "3 null", "10 cbx", "10 null-", "4 cbhttp://ayw2", "4 null---");
        assertEquals(want, got);
        got.clear();
        remote.handle = false;
        assertEquals(0, callAll(p));
        // defaultImpl is a static field of the nested proxy class, reached by reflection. Pointing
        // it at a proxy over a fresh Remote that handles calls makes the refused calls replay
        // through it, so got again equals want. The finally block resets it because static state
        // outlives this test.
        Field f = Class.forName(CustomTabsServiceStub.class.getName() + "$CustomTabsServiceProxy").getField("defaultImpl");
        f.setAccessible(true);
        f.set(null, CustomTabsServiceStub.asInterface(new Remote()));
        try {
            assertEquals(7, callAll(p));
        } finally {
            f.set(null, null);
        }
        assertEquals(want, got);
    }

    // Sends a call as the service writes it; returns the reply.
    Parcel send(int code, Object... args) throws Exception {
        // Arguments are encoded the way bun and the stub read them: Boolean as int 1 or 0, null as
        // int 0, and a Parcelable as flag 1 followed by its body.
        Parcel d = Parcel.obtain(), r = Parcel.obtain();
        d.writeInterfaceToken(CD);
        for (Object a : args) {
            if (a instanceof Integer) d.writeInt((Integer) a);
            else if (a instanceof String) d.writeString((String) a);
            else if (a instanceof Boolean) d.writeInt((Boolean) a ? 1 : 0);
            else if (a == null) d.writeInt(0);
            else {
                d.writeInt(1);
                ((Parcelable) a).writeToParcel(d, 0);
            }
        }
        // cb is a local Binder, so transact calls its onTransact directly; the dataAvail check
        // then catches any argument the stub left unread.
        assertTrue(cb.transact(code, d, r, 0));
        assertEquals(0, d.dataAvail());
        // Throws if the stub wrote an exception into the reply instead of a result.
        r.readException();
        return r;
    }

    @Test
    public void callbackReadsEachCodeInSenderOrder() throws Exception {
        // Code 2 with 3 and a "v" bundle reaches onNavigationEvent and is recorded as "nav 3v".
        send(2, 3, b("v"));
        send(2, 4, null);
        send(3, "u", null);
        send(4, b("v"));
        send(5, "m", b("v"));
        send(6, 2, uri, true, b("v"));
        send(6, 1, null, false, null);
        // A null requestExtra result is written as flag 0. Once extra is set, the reply carries
        // flag 1 and then the bundle "e".
        assertEquals(0, send(7, "k", null).readInt());
        extra = b("e");
        Parcel r = send(7, "q", b("v"));
        assertEquals(1, r.readInt());
        assertEquals("e", s(Bundle.CREATOR.createFromParcel(r)));
        assertEquals(Arrays.asList("nav 3v", "nav 4-", "extra u-", "ready v", "msg mv", "valid 2http://atruev", "valid 1nullfalse-",
                "req k-", "req qv"), got);
        r = Parcel.obtain();
        // The callback answers INTERFACE_TRANSACTION by writing its descriptor into the reply.
        assertTrue(cb.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), r, 0));
        assertEquals(CD, r.readString());
    }
}
