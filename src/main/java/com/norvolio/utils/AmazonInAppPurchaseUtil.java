/*
 * Static entry points that forward purchase requests to Amazon's PurchasingService, whose
 * responses arrive in AmazonIAPPurchasingListener. Every method returns immediately unless
 * isAmazon is true, so it must be set before init.
 */
package com.norvolio.utils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;

import java.util.Arrays;
import java.util.HashSet;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AmazonInAppPurchaseUtil {
	public static boolean isAmazon = false;
	static Cocos2dxActivity mContext;
	
	public static void buyProduct(String productId)
	{
		if (!isAmazon)
		{
			return;
		}
		PurchasingService.purchase(productId);
	}

	public static void consumePurchase(String purchaseToken)
	{
		if (!isAmazon)
		{
			return;
		}
		// The token is used as the Amazon receipt ID, marked as fulfilled.
		PurchasingService.notifyFulfillment(purchaseToken, FulfillmentResult.FULFILLED);
	}

	public static void getPurchases()
	{	
		if (!isAmazon)
		{
			return;
		}
		PurchasingService.getPurchaseUpdates(false);
	
	}

	public static void getSkuDetails(String productIds)
	{
		if (!isAmazon)
		{
			return;
		}
		
		// IDs arrive comma-separated; "a,b,a" becomes the set {a, b}, so duplicates are requested
		// once.
		PurchasingService.getProductData(new HashSet<String>(Arrays.asList(productIds.split(","))));
	}
	
	public static void getUserData()
	{
		if (!isAmazon)
		{
			return;
		}
		
		PurchasingService.getUserData();
	}
	
	public static void init(Cocos2dxActivity context)
	{
		if (!isAmazon)
		{
			return;
		}
		
		mContext = context;
		AmazonIAPPurchasingListener purchasingListener = new AmazonIAPPurchasingListener(mContext);
        // The listener is registered before user data is requested, so the marketplace response
        // can be recorded before receipts are reported.
        PurchasingService.registerListener(mContext, purchasingListener);
        
        getUserData();
	}
	
    public static void onResume() {
		if (!isAmazon)
		{
			return;
		}
		
    	// Requesting user data again on resume refreshes the stored marketplace.
    	getUserData();
    }
}
