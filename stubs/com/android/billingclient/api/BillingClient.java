// Stand-in for the Play Billing client. No Play Store is here: it answers unpaid. Setup
// succeeds, product details come back for each product asked, and a purchase flow reports code 1
// (user cancelled). Only a test's markPaid(productId) pays for one purchase of that product; the
// purchase is then owned until consumed. Callbacks run on the main looper.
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

public class BillingClient {
    private static final Set<String> paid = new HashSet<>();
    // The store's owned purchases by token; they outlive the client, as on a device.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int lastToken;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener updates;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener updates) {
        this.updates = updates;
    }

    /** A test's own call: the next purchase flow for productId is paid. */
    public static void markPaid(String productId) {
        paid.add(productId);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener updates;

        public Builder setListener(PurchasesUpdatedListener updates) {
            this.updates = updates;
            return this;
        }

        /**
         * Here this only returns the builder. Play Billing's build() throws unless pending
         * purchases were enabled, while this stub builds with or without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(updates);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(0));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The feature argument is ignored, so any feature counts as supported whenever ready; Play
     * Billing answers per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(ready ? 0 : -1);
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams query, final ProductDetailsResponseListener listener) {
        main.post(() -> {
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : query.products) {
                details.add(new ProductDetails(product.id, product.type));
            }
            listener.onProductDetailsResponse(new BillingResult(0), details);
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams query, final PurchasesResponseListener listener) {
        main.post(() -> {
            List<Purchase> list = new ArrayList<>();
            for (Purchase purchase : owned.values()) {
                if (purchase.type.equals(query.type)) {
                    list.add(purchase);
                }
            }
            listener.onQueryPurchasesResponse(new BillingResult(0), list);
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(new BillingResult(owned.remove(params.token) != null ? 0 : 8), params.token));
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        main.post(() -> {
            List<Purchase> bought = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams product : params.products) {
                if (paid.remove(product.details.id)) {
                    Purchase purchase = new Purchase(product.details.id, product.details.type, "token" + ++lastToken);
                    owned.put(purchase.token, purchase);
                    bought.add(purchase);
                }
            }
            updates.onPurchasesUpdated(new BillingResult(bought.isEmpty() ? 1 : 0), bought.isEmpty() ? null : bought);
        });
        return new BillingResult(0);
    }
}
