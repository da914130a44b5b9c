// Stand-in for the app store's split-install helper (installs split APKs on attach). The store
// is not here and there are no splits to install, so it reports success and does nothing.
package e.f.a.d.a.c;

import android.content.Context;

public class a {
    public static boolean a(Context context) {
        return true;
    }
}
