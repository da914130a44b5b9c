/*
 * Declares the native callbacks that carry Google Play purchase successes, failures and
 * owned-purchase lists into the game.
 */
package com.norvolio.utils;

/**
 * The game's callbacks for Google Play billing results, called by GooglePayManager.
 */
public class InAppBillingUtil {

    /**
     * Implemented in native code. skuIds and purchaseData join one entry per purchase with "|".
     */
    public native static void onPurchaseSucc(String type, String skuIds, String purchaseData);
    public native static void onPurchaseFail(int code, String type, String data);
    public native static void onPurchasesGet(String type, String skuIds, String purchaseData);
}
