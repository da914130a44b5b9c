// Stand-in for the Play Billing client (shrunk name c_2). No Play Store is here: it answers
// unpaid. Setup succeeds, product details come back for each product asked, and a purchase flow
// reports code 1 (user cancelled). Only a test's markPaid(productId) pays for one purchase of
// that product; the purchase is then owned until consumed. Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class c_2 {
    private static final Set<String> paid = new HashSet<>();
    // The store's owned purchases by token; they outlive the client, as on a device.
    private static final Map<String, m> owned = new LinkedHashMap<>();
    private static int lastToken;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final p updates;
    private boolean ready;

    c_2(p updates) {
        this.updates = updates;
    }

    /** A test's own call: the next purchase flow for productId is paid. */
    public static void markPaid(String productId) {
        paid.add(productId);
    }

    public static a f(Context context) {
        return new a();
    }

    public static class a {
        private p updates;

        public a c(p updates) {
            this.updates = updates;
            return this;
        }

        public a b() {
            return this;
        }

        public c_2 a() {
            return new c_2(updates);
        }
    }

    public void i(final e_2 listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new g_2(0));
        });
    }

    public boolean d() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    public g_2 c(String feature) {
        return new g_2(ready ? 0 : -1);
    }

    public void g(final q query, final l listener) {
        main.post(() -> {
            List<k> details = new ArrayList<>();
            for (q.b product : query.products) {
                details.add(new k(product.id, product.type));
            }
            listener.onProductDetailsResponse(new g_2(0), details);
        });
    }

    public void h(final r query, final o listener) {
        main.post(() -> {
            List<m> list = new ArrayList<>();
            for (m purchase : owned.values()) {
                if (purchase.type.equals(query.type)) {
                    list.add(purchase);
                }
            }
            listener.onQueryPurchasesResponse(new g_2(0), list);
        });
    }

    public void a(final h_2 params, final i_2 listener) {
        main.post(() -> listener.onConsumeResponse(new g_2(owned.remove(params.token) != null ? 0 : 8), params.token));
    }

    public g_2 e(Activity activity, final f_2 params) {
        main.post(() -> {
            List<m> bought = new ArrayList<>();
            for (f_2.b product : params.products) {
                if (paid.remove(product.details.id)) {
                    m purchase = new m(product.details.id, product.details.type, "token" + ++lastToken);
                    owned.put(purchase.token, purchase);
                    bought.add(purchase);
                }
            }
            updates.onPurchasesUpdated(new g_2(bought.isEmpty() ? 1 : 0), bought.isEmpty() ? null : bought);
        });
        return new g_2(0);
    }
}
