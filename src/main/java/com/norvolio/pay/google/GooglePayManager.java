/*
 * Wraps one Play Billing client for the game. onCreate builds the client with this object as
 * purchase listener and connects. queryProductDetailsAsync caches product details, and
 * initiatePurchaseFlow needs them to launch a purchase. Results of purchases and of purchase
 * queries go to InAppBillingUtil as '|'-joined product and JSON strings. Queries, consumes and
 * purchase launches pass through executeServiceRequest, which runs each one at once when connected
 * or after a new connection succeeds. The pay type and purchase data stored by the latest
 * initiatePurchaseFlow are read by onPurchasesUpdated, and onCreate must run first because the
 * other calls read mBillingClient and mActivity.
 */
package com.norvolio.pay.google;

import android.app.Activity;
import android.util.Log;

import com.norvolio.utils.InAppBillingUtil;
import com.norvolio.utils.LogUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 封装所有于游戏关联的Google Play相关操作
 */
public class GooglePayManager implements PurchasesUpdatedListener{

    // default response code from BillingClient in case we haven't received any callbacks yet
    // Eg. when it didn't establish the connection yet.
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Built by onCreate and set back to null by onDestroy only if it was ready.
     * startServiceConnection and initiatePurchaseFlow check it for null, while the feature checks
     * use it directly.
     */
    private BillingClient mBillingClient;
    /**
     * Set true when setup finishes with code 0 and false on disconnect. executeServiceRequest
     * reads it to decide whether to run a request now or reconnect first.
     */
    private boolean mIsServiceConnected;

    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Holds the code from the last onBillingSetupFinished, failures included, and stays -1 until
     * the first setup result arrives.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private static final String TAG = GooglePayManager.class.getName();

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static GooglePayManager instance ;

    /**
     * Filled by queryProductDetailsAsync and keyed by each entry's getProductId().
     * initiatePurchaseFlow can only start a purchase for a skuId that an earlier query put here;
     * otherwise it reports failure code 3.
     */
    private HashMap<String,ProductDetails> mProductDetailsList = new HashMap<>();

    /**
     * The activity given to onCreate. launchBillingFlow shows the purchase screen over it.
     */
    private Activity mActivity;

    /**
     * Pay type and JSON purchase data of the most recent purchase attempt. onPurchasesUpdated
     * reports them with whatever result arrives, so a second flow started before the first result
     * replaces them.
     */
    private String mPayType = "";
    private String mPurchaseData = "";

    /**
     * Runs the request on the caller's thread when connected. Otherwise it hands the request to
     * startServiceConnection, where it runs only if setup returns code 0; after any other code it
     * never runs and nothing reports that.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public static GooglePayManager getInstance(){
        if(instance == null){
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * On code 0, success is reported only if at least one purchase has getPurchaseState() == 1,
     * and it carries mPayType from the last initiatePurchaseFlow. Code 1 and every other code go
     * to onPurchaseFail with the stored type and data.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case 0: // OK

                Log.w(TAG, "onPurchasesUpdated() success ");
                // Example: purchases in state 1 with products [x] and [y] build "[x]|[y]|" plus
                // their JSON joined the same way. Purchases in any other state add nothing, and if
                // none qualify this callback reports nothing at all.
                Boolean isResult = false;
                String SkuIdStr = "";
                String purchaseStr = "";
                for(int index = 0; index < purchases.size(); ++index) {

                    if(purchases.get(index).getPurchaseState() == 1){
                        SkuIdStr += purchases.get(index).getProducts() + "|";
                        purchaseStr += purchases.get(index).getOriginalJson() +"|";
                        isResult = true;
                    }
                }
                //购买回调
                if(isResult) {
                    // Removes the trailing '|', so "[x]|[y]|" becomes "[x]|[y]" before it is
                    // passed with mPayType.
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
                InAppBillingUtil.onPurchaseFail(billingResult.getResponseCode(),mPayType,mPurchaseData);
                break;
            default:
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                InAppBillingUtil.onPurchaseFail(billingResult.getResponseCode(),mPayType,mPurchaseData);
        }
    }

    /**
     * 初始化Google Pay
     */
    public void onCreate(final Activity activity){
        LogUtil.i(TAG, "Creating Billing client.");
        mActivity = activity;
        // Registering this object as listener makes every purchase result, including results of
        // launched flows, arrive in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases()
                .build();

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
        // Ends the connection only when the client reports ready. A client that is not ready is
        // kept, and mBillingClient stays non-null.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Connects asynchronously. executeOnSuccess runs inside the setup callback only on code 0, and
     * with no client the method returns without calling it.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if(mBillingClient == null){
            LogUtil.d(TAG, "Google Pay Server Not install. ");
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int billingResponseCode = billingResult.getResponseCode();
                LogUtil.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                // Only code 0 marks the service connected. Any other code leaves
                // mIsServiceConnected as it was and skips the pending request.
                if (billingResponseCode == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored after the runnable, so code inside executeOnSuccess still sees the
                // previous value.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before it runs
                // its request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
    *  查询Sku详细数据
    */
    public void queryProductDetailsAsync(final String itemType, final List<String> skuList, final ProductDetailsResponseListener listener) {
        // skuList must be non-null here, and the later skuList.get(0) also needs it non-empty.
        Log.d(TAG, "Start get ProductDetails!" + skuList.size());
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Each skuId becomes one product entry with the same itemType, so one call queries
                // a single product type.
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String skuId: skuList){
                    QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                    productBuilder.setProductId(skuId).setProductType(itemType);
                    productList.add(productBuilder.build());
                }

                QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
                queryProductDetailsParamsBuilder.setProductList(productList);
                Log.d(TAG, "query : " + skuList.get(0));

                mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build(),new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // With a null list the caller's listener is never called. Otherwise each
                        // returned detail is cached under its product id, replacing any earlier
                        // entry, before the listener runs, so a purchase started from the listener
                        // finds it.
                        if(productDetailsList != null){
                            for(int i = 0;i < productDetailsList.size(); ++i) {
                                ProductDetails tmp = productDetailsList.get(i);
                                mProductDetailsList.put(tmp.getProductId(), tmp);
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
                BillingClient billingClient = mBillingClient;

                QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder().setProductType(itemType);

                billingClient.queryPurchasesAsync(params.build(),new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A non-zero code is only logged, so InAppBillingUtil hears nothing about
                        // a failed query.
                        if (billingResult.getResponseCode() != 0) {
                            LogUtil.w(TAG, "queryPurchases() got an error response code: " + billingResult.getResponseCode());
                            return;
                        }
                        Boolean isResult = false;
                        String SkuIdStr = "";
                        String purchaseStr = "";

                        // Joins the same way as onPurchasesUpdated: only state-1 purchases count,
                        // and their products and original JSON are each joined by '|'.
                        for (int index = 0; index < list.size(); index++) {
                            if(list.get(index).getPurchaseState() == 1) {
                                SkuIdStr += list.get(index).getProducts() + "|";
                                purchaseStr += list.get(index).getOriginalJson() +"|";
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
            // The set is created on first use and kept for the manager's lifetime. Tokens are only
            // ever added, so each token is sent to consume at most once per manager.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken);
                mBillingClient.consumeAsync(consumeParams.build(), onConsumeListener);
            }
        });
    }

    /**
     * Purchase tokens already passed to consumeAsync. consumeAsync creates the set on first use.
     */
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
            // With no client the failure goes out at once with code 3. It first stores the same
            // type and data the launch path would store.
            mPayType = billingType;
            // Built by string concatenation, e.g. payload p1 and skuId gem_10 give
            // {"developerPayload":"p1","productId":"gem_10"}.
            mPurchaseData = "{\"developerPayload\":\""+payload+"\",\"productId\":\""+skuId+"\"}";
            InAppBillingUtil.onPurchaseFail(3,mPayType,mPurchaseData);
            return;
        }
        // Needs the product details cached by an earlier queryProductDetailsAsync. An empty cache
        // or an unknown skuId falls to the code-3 failure branch.
        if(mProductDetailsList != null && mProductDetailsList.size() > 0 && mProductDetailsList.containsKey(skuId)){
            final ProductDetails skuDetail = mProductDetailsList.get(skuId);
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                    Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                    // Stored inside the runnable, so the values change only once the connection is
                    // up and the flow is about to launch, right before onPurchasesUpdated may read
                    // them.
                    mPayType = billingType;
                    mPurchaseData = "{\"developerPayload\":\""+payload+"\",\"productId\":\""+skuId+"\"}";
                    BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productBuilder.setProductDetails(skuDetail);
                    productList.add(productBuilder.build());
                    BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                    flowParamsBuilder.setProductDetailsParamsList(productList) ;
                    BillingFlowParams purchaseParams =
                            flowParamsBuilder.build();
                    // Launch the billing flow
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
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
        // Delegates with a null list of old products.
        initiatePurchaseFlow(billingType,skuId,payload,null);
    }

    /**
     * Returns whether subscriptions are supported.
     * @return true 支持订阅型商品（使用auto-renewing subscription）
     */
    public boolean areSubscriptionsSupported() {
        // Synchronous check on the client, which must already exist. queryPurchases calls this
        // before querying subscriptions, and any non-zero code counts as unsupported.
        BillingResult billingResult = mBillingClient.isFeatureSupported("subscriptions");
        int responseCode = billingResult.getResponseCode();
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
        // Same check for the subscription-update feature. Any non-zero code gives false.
        BillingResult billingResult = mBillingClient.isFeatureSupported("subscriptionsUpdate");
        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }
}
