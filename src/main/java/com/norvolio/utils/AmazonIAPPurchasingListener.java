/*
 * Receives Amazon Appstore in-app purchasing callbacks and reports them through GooglePayHelper's
 * success, failure and SKU-detail entry points. Successful user data responses record the
 * marketplace in a static field, which purchaseSuccess adds to each receipt, so user data must
 * arrive before purchases for the real marketplace to be attached. Every report is posted with
 * runOnGLThread, so GooglePayHelper runs on the Cocos2d-x GL thread rather than on the thread
 * delivering the SDK callback. Payloads are Base64 encoded without line wrapping, and the order ID
 * passed on is always the fixed string "inapp".
 */
package com.norvolio.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.norvolio.pay.google.GooglePayHelper;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIAPPurchasingListener implements PurchasingListener {
	/**
	 * Static, so every instance uses the activity given to the most recently constructed listener.
	 */
	static Cocos2dxActivity mContext;
	public AmazonIAPPurchasingListener(Cocos2dxActivity context)
	{
		mContext = context;
	}
	
	private static final String TAG = "AmazonIAPListener";
    /**
     * Stays "unknown" until a successful user data response replaces it.
     */
    static String market = "unknown";
    
    /**
     * Adds userId and the marketplace under "cn" to the receipt JSON, then reports the Base64 of
     * that JSON and of "amazon" as a success; a JSONException while adding the fields is reported
     * as a failure with reason "ReceiptJsonException".
     */
    private void purchaseSuccess(Receipt receipt, String userId)
	{
		JSONObject json = receipt.toJSON();
		Log.d(TAG, "onPurchaseResponse: receipt json:" + json);
		final String orderId = "inapp";
		
		try {
        	json.put("userId", userId);
        	json.put("cn", market);
        	
        	final String receiptJsonStrFinal = json.toString();
        	
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                	GooglePayHelper.onPurchaseSuccess(orderId, Base64.encodeToString(receiptJsonStrFinal.getBytes(), Base64.NO_WRAP),
                								Base64.encodeToString("amazon".getBytes(), Base64.NO_WRAP));
                }
            });
        } catch (JSONException e) {
        	mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                	GooglePayHelper.onPurchaseFail(orderId, "ReceiptJsonException", "");
                }
        	});
        }
	}
	
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
        case SUCCESSFUL:
            Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

            Log.d(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
            
            List<String> skuDetailsList = new ArrayList<String>();
            for (final Map.Entry<String, Product> pair : response.getProductData().entrySet()) {
            	Product prod = pair.getValue();            	
                skuDetailsList.add("{\"productId\":\"" + prod.getSku() + "\",\"price\":\"" +prod.getPrice() + "\",\"title\":\"" +  prod.getTitle() + "\"}");
            }          
            
            final String fskuDetailsStr = TextUtils.join("|", skuDetailsList);
            
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GooglePayHelper.onSkuDetailsGet(Base64.encodeToString(fskuDetailsStr.getBytes(), Base64.NO_WRAP));                  
                }
            });
            
            break;

        case FAILED:
        case NOT_SUPPORTED:
            Log.d(TAG, "onProductDataResponse: failed, should retry request");
            break;
        default:
        	break;
        }
        
        
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
    	final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus purchaseRequestStatus = response.getRequestStatus();
        final String orderId = "inapp";
        
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
                + ") purchaseRequestStatus (" + purchaseRequestStatus + ")");

        switch (purchaseRequestStatus) {
        case SUCCESSFUL:
            purchaseSuccess(response.getReceipt(), userId);
            break;

        case ALREADY_PURCHASED:
            Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");

            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GooglePayHelper.onPurchaseFail(orderId, "already purchased", "");
                }
            });
            break;

        case INVALID_SKU:
            Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
     
            List<String> skuInvalidList = new ArrayList<String>();
            // The reason carries the receipt's SKU, e.g. "invalid SKU:coins_100".
            skuInvalidList.add(response.getReceipt().getSku());
            final String invalidSkuStr = TextUtils.join(",", skuInvalidList);
            
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GooglePayHelper.onPurchaseFail(orderId, "invalid SKU:" + invalidSkuStr, "");
                }
            });
            break;

        case FAILED:
        	mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GooglePayHelper.onPurchaseFail(orderId, "failed", "");
                }
            });
        	break;

        case NOT_SUPPORTED:
        	mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GooglePayHelper.onPurchaseFail(orderId, "not supported", "");
                }
            });
        	break;
        } 
        
        
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		final String userId = response.getUserData().getUserId();
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                + ") userId (" + userId + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
        case SUCCESSFUL:
      
            for (final Receipt receipt : response.getReceipts()) {
            	purchaseSuccess(receipt, userId);
            }
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
            break;
            
        case FAILED:
        case NOT_SUPPORTED:
        	Log.d(TAG, "onProductDataResponse: failed, should retry request");
            break;

        default:
        	break;
        }
       
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
        case SUCCESSFUL:
            Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                    + ", marketplace (" + response.getUserData().getMarketplace()
                    + ") ");

                // Kept in the static field and attached as "cn" to receipts reported afterwards.
                market = response.getUserData().getMarketplace();
                break;
        case FAILED:
        case NOT_SUPPORTED:
            Log.d(TAG, "onUserDataResponse failed, status code is " + status);
            break;

        default:
        	break;
        }
        
    }
}
