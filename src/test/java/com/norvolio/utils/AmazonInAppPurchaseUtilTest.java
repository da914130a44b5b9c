/*
 * Tests the Amazon Appstore purchase path. AmazonInAppPurchaseUtil's static calls issue SDK
 * requests, which show up only as log lines tagged Kiwi. The SDK's answers are then fed by hand to
 * an AmazonIAPPurchasingListener. A shadow of GooglePayHelper records what reaches the game,
 * decoding the Base64 arguments so the JSON can be compared. The installer package set before
 * launch decides whether the app counts as Amazon. Each response is delivered by calling a
 * listener method directly, then idling the main looper so the posted reports run.
 */
package com.norvolio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.norvolio.pay.google.GooglePayHelper;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmazonInAppPurchaseUtilTest.Native.class)
public class AmazonInAppPurchaseUtilTest {
    /**
     * Success and product-detail arguments arrive Base64-encoded and are decoded here; fail
     * arguments are recorded raw. Fields are joined with '|', so tests split on it.
     */
    @Implements(GooglePayHelper.class)
    public static class Native {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onPurchaseSuccess(String orderId, String receipt, String store) {
            calls.add("success|" + orderId + "|" + decode(receipt) + "|" + decode(store));
        }

        @Implementation
        protected static void onPurchaseFail(String orderId, String reason, String data) {
            calls.add("fail|" + orderId + "|" + reason + "|" + data);
        }

        @Implementation
        protected static void onSkuDetailsGet(String details) {
            calls.add("details|" + decode(details));
        }
    }

    private AmazonIAPPurchasingListener listener;

    private static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP));
    }

    /** Launches the app as installed by the given store, or by none. */
    private static AppActivity launchFrom(String installer) {
        Context app = RuntimeEnvironment.getApplication();
        // Launch reads this value. Passing null makes the app look as if no store installed it.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Before
    public void launch() {
        Native.calls.clear();
        // Launching from the Amazon installer is what registers the listener and asks for user
        // data; the first test checks the log for both.
        AppActivity activity = launchFrom("com.amazon.venezia");
        // No Appstore answers here: the test plays it through a listener made as init makes it.
        listener = new AmazonIAPPurchasingListener(activity);
    }

    private static boolean sdkLogged(String text) {
        // Any earlier message with this text counts, including ones logged at launch. Tests that
        // need a fresh check call ShadowLog.clear() first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static UserData user(String marketplace) {
        return new UserDataBuilder().setUserId("u1").setMarketplace(marketplace).build();
    }

    private static Receipt receipt(String id, String sku) {
        // Every receipt is consumable and dated now; only the id and the product differ between
        // calls.
        return new ReceiptBuilder().setReceiptId(id).setSku(sku).setProductType(ProductType.CONSUMABLE).setPurchaseDate(new Date()).build();
    }

    private void purchase(PurchaseResponse.RequestStatus status) {
        // Each call sends receipt r1 for product a with user u1 in US. Only the status changes.
        listener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setUserData(user("US")).setReceipt(receipt("r1", "a")).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRegistersListenerAndAsksForUserDataOnlyForAmazon() {
        assertTrue(sdkLogged("PurchasingListener registered: " + AmazonIAPPurchasingListener.class.getName()));
        assertTrue(sdkLogged("sendGetUserData"));

        assertTrue(AmazonInAppPurchaseUtil.isAmazon);

        // Each relaunch resets the static isAmazon flag. For a Play Store install, or none,
        // nothing may be registered or requested; the log is cleared first so the launch in
        // @Before doesn't count.
        for (String installer : new String[] {"com.android.vending", null}) {
            ShadowLog.clear();
            launchFrom(installer);
            assertFalse(AmazonInAppPurchaseUtil.isAmazon);
            assertFalse(sdkLogged("PurchasingListener registered"));
            assertFalse(sdkLogged("sendGetUserData"));
        }
    }

    @Test
    public void productDataIsReportedOnlyOnSuccess() {
        // The duplicate "a" is accepted; only the logged request is checked here.
        AmazonInAppPurchaseUtil.getSkuDetails("a,b,a");
        assertTrue(sdkLogged("sendGetProductDataRequest"));

        Map<String, Product> products = new LinkedHashMap<>();
        products.put("a", new ProductBuilder().setSku("a").setPrice("$0.99").setTitle("A").setDescription("").setSmallIconUrl("").setProductType(ProductType.CONSUMABLE).build());
        listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.FAILED).build());
        listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(products).setUnavailableSkus(Collections.singleton("b")).build());
        shadowOf(Looper.getMainLooper()).idle();

        // The FAILED answer reports nothing. The successful one reports only available products,
        // as productId, price and title, leaving out description and icon; the unavailable "b" is
        // dropped.
        assertEquals(Arrays.asList("details|{\"productId\":\"a\",\"price\":\"$0.99\",\"title\":\"A\"}"), Native.calls);
    }

    @Test
    public void purchaseCarriesUserAndMarketplaceOrReportsTheFailure() throws Exception {
        AmazonInAppPurchaseUtil.buyProduct("a");
        assertTrue(sdkLogged("sendPurchaseRequest"));
        // This user data arrives after the buy and before the purchase answer. Its marketplace DE,
        // not the receipt's US, is the one that ends up in the success JSON.
        listener.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(user("DE")).build());

        purchase(PurchaseResponse.RequestStatus.SUCCESSFUL);
        String[] success = Native.calls.get(0).split("\\|");
        // Split on '|', the line gives [success, orderId, receipt JSON, store]. Here the order id
        // is "inapp" and the decoded store is "amazon". This works only while the receipt JSON
        // holds no '|'.
        assertEquals("success|inapp|amazon", success[0] + "|" + success[1] + "|" + success[3]);
        JSONObject json = new JSONObject(success[2]);
        assertEquals("u1", json.getString("userId"));
        assertEquals("DE", json.getString("cn"));

        Native.calls.clear();
        purchase(PurchaseResponse.RequestStatus.ALREADY_PURCHASED);
        purchase(PurchaseResponse.RequestStatus.INVALID_SKU);
        purchase(PurchaseResponse.RequestStatus.FAILED);
        purchase(PurchaseResponse.RequestStatus.NOT_SUPPORTED);
        // Each failing status maps to its own reason with empty data. Only INVALID_SKU appends the
        // product, as in "invalid SKU:a".
        assertEquals(Arrays.asList("fail|inapp|already purchased|", "fail|inapp|invalid SKU:a|",
                "fail|inapp|failed|", "fail|inapp|not supported|"), Native.calls);
    }

    @Test
    public void ownedPurchasesAreReportedAndNextPageAsked() {
        AmazonInAppPurchaseUtil.getPurchases();
        // The log is cleared after the first request, so the sendGetPurchaseUpdates found below
        // can only come from the listener asking for the next page because hasMore is true.
        ShadowLog.clear();
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(user("US"))
                .setReceipts(Arrays.asList(receipt("r1", "a"), receipt("r2", "b"))).setHasMore(true).build());
        shadowOf(Looper.getMainLooper()).idle();

        // Each owned receipt is reported in its own success call, in receipt order.
        assertEquals(2, Native.calls.size());
        assertTrue(Native.calls.get(0).contains("\"receiptId\":\"r1\""));
        assertTrue(Native.calls.get(1).contains("\"receiptId\":\"r2\""));
        assertTrue(sdkLogged("sendGetPurchaseUpdates"));
    }
}
