package com.norvolio.pay.google;

import android.app.Activity;
import android.util.Log;

import com.norvolio.utils.InAppBillingUtil;
import com.norvolio.utils.LogUtil;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 封装所有于游戏关联的Google Play相关操作
 */
public class GooglePayManager implements p{

    // default response code from BillingClient in case we haven't received any callbacks yet
    // Eg. when it didn't establish the connection yet.
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Set true only when setup reports code 0 and false on disconnect; executeServiceRequest uses
     * it to choose between running now and reconnecting first.
     */
    private c_2 mBillingClient;
    private boolean mIsServiceConnected;

    private final List<m> mPurchases = new ArrayList<>();
    /**
     * Holds the code from the most recent setup callback, including failures; stays -1 until the
     * first callback arrives.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private static final String TAG = GooglePayManager.class.getName();

    private static GooglePayManager instance ;

    /**
     * Filled by queryProductDetailsAsync and keyed by each entry's b(). initiatePurchaseFlow can
     * only start a purchase for a skuId that an earlier query put here; otherwise it reports
     * failure code 3.
     */
    private HashMap<String,k> mProductDetailsList = new HashMap<>();

    private Activity mActivity;

    /**
     * Type and JSON of the latest purchase attempt. They are set before each launch so a later
     * onPurchasesUpdated failure can report them back to InAppBillingUtil.
     */
    private String mPayType = "";
    private String mPurchaseData = "";

    /**
     * Runs the request at once when connected. Otherwise it starts a new connection and runs the
     * request only if setup returns 0. On any other code, or when there is no client, the request
     * is dropped and no callback fires.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Lazily created on first call.
     */
    public static GooglePayManager getInstance(){
        if(instance == null){
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * On code 0, success is reported only if at least one purchase has b() == 1, and it carries
     * mPayType from the last initiatePurchaseFlow. Code 1 and every other code go to
     * onPurchaseFail with the stored type and data.
     */
    @Override
    public void onPurchasesUpdated(final g_2 billingResult, List<m> purchases) {
        switch (billingResult.b()) {
            case 0: // OK

                Log.w(TAG, "onPurchasesUpdated() success ");
                Boolean isResult = false;
                String SkuIdStr = "";
                String purchaseStr = "";
                for(int index = 0; index < purchases.size(); ++index) {

                    if(purchases.get(index).b() == 1){
                        SkuIdStr += purchases.get(index).a() + "|";
                        purchaseStr += purchases.get(index).d() +"|";
                        isResult = true;
                    }
                }
                //购买回调
                if(isResult) {
                    // Drops the trailing separator, e.g. "sku_a|" becomes "sku_a".
                    if(SkuIdStr.length() > 0){
                        SkuIdStr = SkuIdStr.substring(0, SkuIdStr.length() - 1);
                    }else{
                        SkuIdStr = "{}";
                    }
                    if(purchaseStr.length() > 0){
                        purchaseStr = purchaseStr.substring(0, purchaseStr.length() - 1);
                    }else{
                        purchaseStr = "";
                    }
                    InAppBillingUtil.onPurchaseSucc(mPayType,SkuIdStr,purchaseStr);
                }

                break;
            case 1: // user canceled
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                InAppBillingUtil.onPurchaseFail(billingResult.b(),mPayType,mPurchaseData);
                break;
            default:
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.b());
                InAppBillingUtil.onPurchaseFail(billingResult.b(),mPayType,mPurchaseData);
        }
    }

    /**
     * 初始化Google Pay
     */
    public void onCreate(final Activity activity){
        // Must run before any other method. Until then mBillingClient is null, so purchases fail
        // with code 3, queued requests are dropped, and areSubscriptionsSupported dereferences
        // null.
        LogUtil.i(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingClient = c_2.f(activity).c(this)
                .b()
                .a();

        LogUtil.d(TAG, "Starting setup.");
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    public void onDestroy() {
        LogUtil.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.d()) {
            mBillingClient.b();
            mBillingClient = null;
        }
    }

    /**
     * Does nothing when there is no client, so executeOnSuccess never runs. executeOnSuccess runs
     * only on setup code 0, before the code is recorded.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if(mBillingClient == null){
            LogUtil.d(TAG, "Google Pay Server Not install. ");
            return;
        }
        mBillingClient.i(new e_2() {
            @Override
            public void onBillingSetupFinished(g_2 billingResult) {
                final int billingResponseCode = billingResult.b();
                LogUtil.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Recorded on failure too, so it always reflects the latest setup attempt.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next executeServiceRequest call will reconnect before running its request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
    *  查询Sku详细数据
    */
    public void queryProductDetailsAsync(final String itemType, final List<String> skuList, final l listener) {
        // skuList must be non-null and non-empty; size() here and get(0) inside the request would
        // throw otherwise.
        Log.d(TAG, "Start get ProductDetails!" + skuList.size());
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<q.b> productList = new ArrayList<>();
                for (String skuId: skuList){
                    q.b.a productBuilder = q.b.a();
                    productBuilder.b(skuId).c(itemType);
                    productList.add(productBuilder.a());
                }

                q.a queryProductDetailsParamsBuilder = q.a();
                queryProductDetailsParamsBuilder.b(productList);
                Log.d(TAG, "query : " + skuList.get(0));

                mBillingClient.g(queryProductDetailsParamsBuilder.a(),new l() {
                    @Override
                    public void onProductDetailsResponse(g_2 billingResult, List<k> productDetailsList) {
                        // The cache is filled before the listener is called, so the listener can
                        // start a purchase right away. If the list is null, the listener is never
                        // called.
                        if(productDetailsList != null){
                            for(int i = 0;i < productDetailsList.size(); ++i) {
                                k tmp = productDetailsList.get(i);
                                mProductDetailsList.put(tmp.b(), tmp);
                            }
                            listener.onProductDetailsResponse(billingResult,productDetailsList);
                            Log.d(TAG, "Get ProductDetails success!");
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询Google Play订单
     * @param itemType  订单类型：商品/订阅
     */
    public void queryPurchases(final String itemType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Skip the subscription query when subscriptions are not supported.
                if ("subs".equals(itemType) && !areSubscriptionsSupported()) {
                    LogUtil.i(TAG, "Skipped subscription purchases query since they are not supported");
                    return;
                }
                c_2 billingClient = mBillingClient;

                r.a params = r.a().b(itemType);

                billingClient.h(params.a(),new o() {
                    @Override
                    public void onQueryPurchasesResponse(g_2 billingResult, List<m> list) {
                        // Error codes are only logged; InAppBillingUtil is not notified.
                        if (billingResult.b() != 0) {
                            LogUtil.w(TAG, "queryPurchases() got an error response code: " + billingResult.b());
                            return;
                        }
                        Boolean isResult = false;
                        String SkuIdStr = "";
                        String purchaseStr = "";

                        for (int index = 0; index < list.size(); index++) {
                            if(list.get(index).b() == 1) {
                                SkuIdStr += list.get(index).a() + "|";
                                purchaseStr += list.get(index).d() +"|";
                                isResult = true;
                            }
                        }
                        if (isResult) {
                            if(SkuIdStr.length() > 0){
                                SkuIdStr = SkuIdStr.substring(0, SkuIdStr.length() - 1);
                            }else{
                                SkuIdStr = "{}";
                            }
                            if(purchaseStr.length() > 0){
                                purchaseStr = purchaseStr.substring(0, purchaseStr.length() - 1);
                            }else{
                                purchaseStr = "";
                            }
                            if(list.size() > 0 || "subs".equals(itemType)){
                                InAppBillingUtil.onPurchasesGet(itemType, SkuIdStr,purchaseStr);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 将购买的商品消费掉
     * @param purchaseToken     订单凭证
     */
    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final i_2 onConsumeListener = new i_2() {
            @Override
            public void onConsumeResponse(g_2 billingResult, String purchaseToken) {
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                h_2.a consumeParams =
                        h_2.b()
                                .b(purchaseToken);
                mBillingClient.a(consumeParams.a(), onConsumeListener);
            }
        });
    }

    private Set<String> mTokensToBeConsumed;

    /**
     * 发起购买
     * @param billingType   订单类型：商品/订阅
     * @param skuId         商品SkuId
     * @param payload       本次购买附带数据
     * @param oldSkus       本次要卸载的已购商品列表
     */
    public void initiatePurchaseFlow(final String billingType, final String skuId,final String payload,final ArrayList<String> oldSkus) {
        //googlePlay 未服务
        if(mBillingClient == null) {
            // With no client, the attempt fails immediately with code 3, and the type and data are
            // stored the same way as on the normal path.
            mPayType = billingType;
            mPurchaseData = "{\"developerPayload\":\""+payload+"\",\"productId\":\""+skuId+"\"}";
            InAppBillingUtil.onPurchaseFail(3,mPayType,mPurchaseData);
            return;
        }
        if(mProductDetailsList != null && mProductDetailsList.size() > 0 && mProductDetailsList.containsKey(skuId)){
            final k skuDetail = mProductDetailsList.get(skuId);
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    List<f_2.b> productList = new ArrayList<>();
                    Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                    // Set only when the request actually runs. If reconnection fails, the previous
                    // attempt's values remain.
                    mPayType = billingType;
                    mPurchaseData = "{\"developerPayload\":\""+payload+"\",\"productId\":\""+skuId+"\"}";
                    f_2.b.a productBuilder = f_2.b.a();
                    productBuilder.b(skuDetail);
                    productList.add(productBuilder.a());
                    f_2.a flowParamsBuilder = f_2.a();
                    flowParamsBuilder.b(productList) ;
                    f_2 purchaseParams =
                            flowParamsBuilder.a();
                    // Launch the billing flow
                    g_2 billingResult = mBillingClient.e(mActivity, purchaseParams);
                    billingResult.b();
                }
            });
        }else{
            Log.d(TAG, "ProductDetails not found! " + skuId);
            mPayType = billingType;
            mPurchaseData = "{\"developerPayload\":\""+payload+"\",\"productId\":\""+skuId+"\"}";
            InAppBillingUtil.onPurchaseFail(3,mPayType,mPurchaseData);
        }
    }
    /**
     * 发起购买
     * @param billingType   订单类型：商品/订阅
     * @param skuId         商品SkuId
     * @param payload       本次购买附带数据
     */
    public void initiatePurchaseFlow(final String billingType, final String skuId,final String payload){
        initiatePurchaseFlow(billingType,skuId,payload,null);
    }

    /**
     * Returns whether subscriptions are supported.
     * @return true 支持订阅型商品（使用auto-renewing subscription）
     */
    public boolean areSubscriptionsSupported() {
        // Requires mBillingClient to be non-null, i.e. onCreate has run and onDestroy has not
        // cleared it. Only code 0 counts as supported.
        g_2 billingResult = mBillingClient.c("subscriptions");
        int responseCode = billingResult.b();
        if (responseCode != 0) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * 判断订阅型商品（使用auto-renewing subscription）是否支持扣费方式的升级/降级
     * @return true 支持
     */
    public boolean areSubscriptionsUpdateSupported() {
        // Same rule as areSubscriptionsSupported: only code 0 counts as supported, and it needs a
        // live client.
        g_2 billingResult = mBillingClient.c("subscriptionsUpdate");
        int responseCode = billingResult.b();
        if (responseCode != 0) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }
}
