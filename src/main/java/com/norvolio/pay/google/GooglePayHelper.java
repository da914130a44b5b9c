/*
 * Declares the native entry points through which store purchase results, failures and SKU details
 * reach the game.
 */
package com.norvolio.pay.google;

/**
 * The game's callbacks for store results, called by AmazonIAPPurchasingListener.
 */
public class GooglePayHelper {

    /**
     * Implemented in native code and always called on the GL thread.
     */
    public native static void onPurchaseSuccess(String orderId, String purchaseData, String store);
    public native static void onPurchaseFail(String orderId, String reason, String data);
    public native static void onSkuDetailsGet(String skuDetails);
}
