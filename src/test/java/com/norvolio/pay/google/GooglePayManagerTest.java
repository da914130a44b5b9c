/*
 * Runs GooglePayManager against the stubbed Play Billing client under Robolectric and checks what
 * reaches the game through the InAppBillingUtil shadow, whose callbacks land as strings in
 * Game.calls. The stub posts every answer to the main looper, so each asynchronous step is
 * followed by idle(). Its owned purchases sit in a static map, so the @After step relaunches,
 * queries and consumes whatever a test left owned. The helpers build on each other: details loads
 * product details, buy marks the product paid and runs the purchase flow, and consume spends a
 * purchase by its token.
 */
package com.norvolio.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.norvolio.utils.InAppBillingUtil;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePayManagerTest.Game.class)
public class GooglePayManagerTest {

    /**
     * Each callback becomes one line: "succ|get type skus data" or "fail code type data". The data
     * is always the fourth space-separated field, which consumeOwned relies on.
     */
    @Implements(InAppBillingUtil.class)
    public static class Game {
        /**
         * This list is static and shared by every test, so launch() clears it before each one.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onPurchaseSucc(String type, String skuIds, String data) {
            calls.add("succ " + type + " " + skuIds + " " + data);
        }

        @Implementation
        protected static void onPurchaseFail(int code, String type, String data) {
            calls.add("fail " + code + " " + type + " " + data);
        }

        @Implementation
        protected static void onPurchasesGet(String type, String skuIds, String data) {
            calls.add("get " + type + " " + skuIds + " " + data);
        }
    }

    private ActivityController<AppActivity> app;
    private final GooglePayManager pay = GooglePayManager.getInstance();

    @Before
    public void launch() {
        Game.calls.clear();
        // setup() runs create, start and resume. idle() then runs what the launch posted, such as
        // the stub's connection setup, which only sets ready when it runs.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
    }

    /** Owned purchases outlive the client: consume what a test left owned. */
    @After
    public void consumeOwned() throws Exception {
        // Relaunching gives a connected client even after a test destroyed the activity, and it
        // clears calls so only the query's answer is read.
        launch();
        pay.queryPurchases("inapp");
        idle();
        for (String call : Game.calls) {
            // The limit of 4 keeps the whole data field intact. Joined purchases are separated by
            // "|", as ownedPurchasesAreJoined shows. If nothing is owned, no call arrives and
            // nothing is consumed.
            for (String data : call.split(" ", 4)[3].split("\\|")) consume(data);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> details(String... skus) {
        final List<String> got = new ArrayList<>();
        pay.queryProductDetailsAsync("inapp", Arrays.asList(skus), (result, list) -> {
            // The stub answers with one ProductDetails per requested product, in request order, so
            // the returned ids mirror the arguments.
            for (ProductDetails d : list) got.add(d.getProductId());
        });
        idle();
        return got;
    }

    /** Buys sku paid by the test and returns its purchase data. */
    private String buy(String sku) {
        details(sku);
        // Without this the stub's flow reports code 1, and the purchase fails as in errorPaths.
        BillingClient.markPaid(sku);
        pay.initiatePurchaseFlow("inapp", sku, "p");
        idle();
        String last = Game.calls.get(Game.calls.size() - 1);
        assertTrue(last, last.startsWith("succ inapp [" + sku + "] {"));
        // The purchase data is everything from the first '{'. For example, "succ inapp [coins_100]
        // {...}" yields "{...}".
        return last.substring(last.indexOf('{'));
    }

    private void consume(String data) throws Exception {
        // The stub answers 0 and drops the purchase if the token is owned, and 8 otherwise.
        pay.consumeAsync(new JSONObject(data).getString("purchaseToken"));
        idle();
    }

    @Test
    public void setupConnects() {
        // The stub reports a feature supported only when ready, so this passes only once the
        // posted connection setup has run.
        assertTrue(pay.areSubscriptionsSupported());
    }

    @Test
    public void productDetailsReturnEachProduct() {
        assertEquals(Arrays.asList("coins_100", "coins_500"), details("coins_100", "coins_500"));
    }

    @Test
    public void paidPurchaseReachesGame() throws Exception {
        String data = buy("coins_100");
        assertEquals("coins_100", new JSONObject(data).getString("productId"));
    }

    @Test
    public void ownedPurchasesAreJoined() {
        String a = buy("a"), b = buy("b");
        Game.calls.clear();
        pay.queryPurchases("inapp");
        idle();
        // Both purchases stay owned in insertion order, so a single "get" call carries "[a]|[b]"
        // and both data strings joined the same way.
        assertEquals(Arrays.asList("get inapp [a]|[b] " + a + "|" + b), Game.calls);
    }

    @Test
    public void consumedPurchaseIsNoLongerOwned() throws Exception {
        consume(buy("gems"));
        Game.calls.clear();
        pay.queryPurchases("inapp");
        idle();
        // With nothing owned, the query reports no call at all, not an empty "get".
        assertEquals(0, Game.calls.size());
    }

    @Test
    public void destroyEndsConnection() {
        details("coins_100");
        app.pause().stop().destroy();
        pay.initiatePurchaseFlow("inapp", "coins_100", "p");
        // This fail arrives without any idle(), so it is reported synchronously once the activity
        // is gone.
        assertEquals(Arrays.asList("fail 3 inapp {\"developerPayload\":\"p\",\"productId\":\"coins_100\"}"), Game.calls);
    }

    @Test
    public void errorPaths() {
        details("coins_100");
        pay.initiatePurchaseFlow("inapp", "coins_100", "p");
        idle();
        pay.initiatePurchaseFlow("inapp", "never_queried", "q");
        // The first fail comes from the stub's unpaid flow after idle(). The second is synchronous
        // for a product whose details were never loaded.
        assertEquals(Arrays.asList("fail 1 inapp {\"developerPayload\":\"p\",\"productId\":\"coins_100\"}",
                "fail 3 inapp {\"developerPayload\":\"q\",\"productId\":\"never_queried\"}"), Game.calls);
        pay.consumeAsync("twice");
        idle();
        pay.consumeAsync("twice");
        // This holds only if the second consumeAsync of the same token queued nothing on the main
        // looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
