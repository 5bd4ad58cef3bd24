/*
 * Wraps a Google Play BillingClient for one Activity. It connects on construction and caches the
 * SkuDetails that querySkuDetails fetches in productDetails, then launches purchase flows from
 * that cache. Purchase updates reach processPurchase only through onPurchasesUpdated, whether they
 * come from a purchase flow or are replayed from queryPurchases and queryPurchaseHistory.
 * processPurchase acknowledges or consumes each completed purchase, then reports it to the
 * Listener and to analytics. Requests needing a connection go through executeWhenReady, which runs
 * them at once when isReady is set or after a new startConnection succeeds. Price and type lookups
 * depend on querySkuDetails having filled the cache first; until then they return empty defaults.
 */
package app.billing;

import app.common.AdjustKeys;

import app.common.AppGlobals;

import app.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.codec.StringDecoder;
import tracking.PurchaseInfo;

/**
 * Registered as the client's PurchasesUpdatedListener in the constructor, so results of flows
 * started by launchBillingFlow arrive in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Held by setupResult until the first onBillingSetupFinished arrives, so getSetupResult can
     * tell "no setup reply yet" apart from any real response code.
     */
    public static final int NO_STATE = -1;
    private static final String DEFAULT_TEXT = StringDecoder.decode(new byte[]{}, "");

    /**
     * SKU-to-details cache, written only by querySkuDetails callbacks; every read and write here
     * synchronizes on this map itself.
     */
    private final Map<String, SkuDetails> productDetails = new HashMap<>();
    /**
     * Purchases whose acknowledge or consume callback has run; cleared by handleQueryResult before
     * a query result is replayed.
     */
    private final Set<Purchase> processedPurchases = new HashSet<>();
    /**
     * Set to null by destroy, so the manager must not be used for further requests after destroy
     * has dropped the client.
     */
    private BillingClient billingClient;
    private final Listener listener;
    private final Activity mActivity;

    // 标志Google Billing客户端是否可用
    private boolean isReady;

    /**
     * Single-method callback carrying one integer response code.
     */
    public interface ResponseCallback {
        void onResponse(int response);
    }

    /**
     * Receives the raw code of every onPurchasesUpdated call, each purchase after its acknowledge
     * callback or a successful consume, every consumePurchase result, and onConnected after the
     * constructor's first successful setup.
     */
    public interface Listener {
        void onResponseCode(int responseCode);

        void onPurchase(Purchase purchase);

        void onConsumed(String purchaseToken, int responseCode);

        void onConnected();
    }

    /**
     * Builds the client with pending purchases enabled and this object as purchase listener, then
     * connects at once; onConnected fires only if this first setup returns OK, while later
     * requests through executeWhenReady start their own connection when isReady is false.
     */
    public BillingManager(Activity mActivity, Listener listener) {
        Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        this.mActivity = mActivity;
        this.listener = listener;
        billingClient =
                BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(BillingManager.this).build();
        Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        startConnection(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.listener.onConnected();
                Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            }
        });
    }

    /**
     * True only after a setup attempt has stored code 0 (OK) in setupResult; before the first
     * setup reply it holds NO_STATE.
     */
    boolean isConnected() {
        return setupResult == 0;
    }

    /**
     * Returns "" both for a SKU never fetched and for one mapped to null, so callers cannot tell
     * those cases apart.
     */
    public String getPrice(String productId) {
        synchronized (productDetails) {
            if (productDetails.containsKey(productId)) {
                SkuDetails skuDetails = productDetails.get(productId);
                return skuDetails != null ? skuDetails.getPrice() : "";
            }
            return "";
        }
    }

    /**
     * Same lookup rule as getPrice: "" unless querySkuDetails has cached this SKU.
     */
    public String getTitle(String productId) {
        synchronized (productDetails) {
            if (productDetails.containsKey(productId)) {
                SkuDetails skuDetails = productDetails.get(productId);
                return skuDetails != null ? skuDetails.iX() : "";
            }
            return "";
        }
    }

    /**
     * Returns null until querySkuDetails has cached this SKU; trackPurchase relies on that null to
     * skip reporting.
     */
    public SkuDetails getSkuDetails(String productId) {
        synchronized (productDetails) {
            if (productDetails.containsKey(productId)) {
                return productDetails.get(productId);
            }
            return null;
        }
    }

    /**
     * Returns 0 for a SKU that is not cached or maps to null.
     */
    public long getPriceMicros(String productId) {
        synchronized (productDetails) {
            if (productDetails.containsKey(productId)) {
                SkuDetails skuDetails = productDetails.get(productId);
                return skuDetails != null ? skuDetails.iV() : 0L;
            }
            return 0L;
        }
    }

    /**
     * Returns "" for a SKU that is not cached or maps to null.
     */
    public String getPriceCurrencyCode(String productId) {
        synchronized (productDetails) {
            if (productDetails.containsKey(productId)) {
                SkuDetails skuDetails = productDetails.get(productId);
                return skuDetails != null ? skuDetails.iW() : "";
            }
            return "";
        }
    }

    /**
     * Handles real flow results and the synthetic OK results replayed by handleQueryResult alike;
     * the listener gets the raw code first. Code 0 (OK) with a list processes each purchase, code
     * 1 (USER_CANCELED in the Billing library) shows a short toast, and any other code is only
     * logged with the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, @Nullable List<Purchase> purchases) {
        int responseCodeInt = responseCode.getResponseCode();
        listener.onResponseCode(responseCodeInt);
        if (responseCodeInt == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                processPurchase(purchase);
            }
        } else if (responseCodeInt == 1) {
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));
            Toast.makeText(mActivity, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + responseCodeInt + responseCode.getDebugMessage());
        }
    }

    /**
     * Launches under the map lock with the cached details; returns false without querying anything
     * when the SKU has not been fetched yet.
     */
    public boolean purchase(String productId) {
        synchronized (productDetails) {
            if (productDetails.containsKey(productId)) {
                return launchBillingFlow(productDetails.get(productId));
            }
            return false;
        }
    }

    /**
     * Returns false at once unless a setup has succeeded; true only means the flow launched with
     * code 0, while the purchase outcome arrives later in onPurchasesUpdated.
     */
    public boolean launchBillingFlow(SkuDetails skuDetails) {
        if (!isConnected()) {
            return false;
        }

        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        int responseCode = billingClient.launchBillingFlow(mActivity, purchaseParams).getResponseCode();

        final boolean result;
        if (responseCode == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Ends the connection and drops the client only when it reports ready; a client that is not
     * ready is kept as is.
     */
    public void destroy() {
        Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Runs once connected; on OK each returned SkuDetails replaces any cached entry with the same
     * SKU, and only then is the caller's listener called with the raw result, whatever its code,
     * so the cache is already current inside that callback.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final SkuDetailsResponseListener responseListener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(skuType);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult responseCode,
                                                     List<SkuDetails> skuDetailsList) {
                        if (responseCode.getResponseCode() == 0 && skuDetailsList != null) {
                            synchronized (productDetails) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + skuDetails);
                                    productDetails.put(skuDetails.getSku(), skuDetails);
                                }
                            }
                        }
                        responseListener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Tokens already passed to consumePurchase, created on the first call; tokens are only added,
     * so repeating a token is ignored for the life of this object.
     */
    private Set<String> pendingConsumes;

    /**
     * Starts an async consume for the token unless that token was requested before; onConsumed
     * gets the token and response code for any result.
     */
    public void consumePurchase(final String purchaseToken, final String productId) {
        if (pendingConsumes == null) {
            pendingConsumes = new HashSet<>();
        } else if (pendingConsumes.contains(purchaseToken)) {
            Logger.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        pendingConsumes.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult responseCode,
                                                  String purchaseToken) {
                        listener.onConsumed(purchaseToken, responseCode.getResponseCode());
                    }
                };

        // Run once the client is connected
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken);
                billingClient.consumeAsync(consumeParams.build(), onConsumeListener);
            }
        });
    }

    /**
     * Stays NO_STATE (-1) until the first onBillingSetupFinished, then holds the latest setup
     * code, OK or not.
     */
    private int setupResult = NO_STATE;

    public int getSetupResult() {
        return this.setupResult;
    }

    /**
     * Only purchases in state 1 (PURCHASED in the Billing library) go on; others return after the
     * log line. A completed purchase is acknowledged if requiresAcknowledge says so and consumed
     * otherwise, and both requests are async, so the listener and tracking run later in their
     * callbacks.
     */
    private void processPurchase(final Purchase purchase) {
        PurchaseInfo info = new PurchaseInfo();
        info.channel = AppGlobals.getAttributionMap().get(AdjustKeys.networkKey);
        info.sku = purchase.getSku();
        Logger.d(TAG, String.format(StringDecoder.decode(new byte[]{}, ""), purchase.iP(), purchase.getPurchaseState(), purchase.iR()));
        if (purchase.getPurchaseState() != 1) {
            return;
        }
        // Acknowledged purchases stay owned, while consumed ones are used up so the same product
        // can be bought again.
        if (requiresAcknowledge(purchase)) {
            // 确认购买
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // This callback reports the purchase whatever its response code, and tracks it only
            // when the purchase has a non-empty order id.
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
                    // 已经支付成功
                    processedPurchases.add(purchase);
                    listener.onPurchase(purchase);
                    // 数据上报
                    if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
                        trackPurchase(purchase, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });
        } else {
            // 确认购买
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Unlike the acknowledge path, reporting and tracking here happen only when the
            // consume returns code 0.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult responseCode,
                                              String purchaseToken) {
                    if (responseCode.getResponseCode() == 0) {
                        // 已经支付成功
                        processedPurchases.add(purchase);
                        listener.onPurchase(purchase);
                        // 数据上报
                        trackPurchase(purchase, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });
        }
        // Runs right after the async request is started, before either callback has fired.
        Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchase + StringDecoder.decode(new byte[]{}, "") + purchase.getSignature() + purchase.iQ());
    }

    /**
     * For a cached SKU the answer is whether its SkuDetails type equals a fixed type string; for
     * an uncached SKU it falls back to a fixed prefix test on the SKU, so the answer can change
     * once querySkuDetails loads that SKU.
     */
    public boolean requiresAcknowledge(Purchase purchase) {
        synchronized (productDetails) {
            if (productDetails.containsKey(purchase.getSku())) {
                return TextUtils.equals(productDetails.get(purchase.getSku()).getType(), StringDecoder.decode(new byte[]{}, ""));
            }
            return purchase.getSku().startsWith(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Same rule as requiresAcknowledge, keyed by a bare SKU string for callers without a Purchase.
     */
    public boolean requiresAcknowledgeSku(String sku) {
        synchronized (productDetails) {
            if (productDetails.containsKey(sku)) {
                return TextUtils.equals(productDetails.get(sku).getType(), StringDecoder.decode(new byte[]{}, ""));
            }
            return sku.startsWith(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Drops non-OK results and any result that arrives after destroy has nulled the client.
     * Otherwise it replays the list through onPurchasesUpdated with a synthetic OK result, so
     * restored purchases take the same acknowledge or consume path and listener calls as new ones,
     * and the listener also receives code 0.
     */
    private void handleQueryResult(Purchase.PurchasesResult result) {
        if (billingClient == null ||
                result.getResponseCode() != 0) {
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + result.getResponseCode() + StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // 先清空
        Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Cleared first so that afterwards processedPurchases holds only the outcomes of this
        // replay.
        processedPurchases.clear();

        // 以成功结果交给购买回调处理
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(0);
        final BillingResult r = builder.build();
        onPurchasesUpdated(r, result.getPurchasesList());
    }

    /**
     * Checks whether the billing client supports the feature required for the second purchase query.
     *
     * @return true if the feature check returned OK
     */
    public boolean isFeatureAvailable() {
        BillingResult resultCode = billingClient.isFeatureSupported(StringDecoder.decode(new byte[]{}, ""));
        if (resultCode.getResponseCode() != 0) {
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + resultCode.getResponseCode());
        }
        // Non-OK codes are logged above and yield false.
        return resultCode.getResponseCode() == 0;
    }

    /**
     * Runs the synchronous queryPurchases on whichever thread executeWhenReady uses, the caller's
     * or the connection callback's. The second query runs only when isFeatureAvailable is true,
     * and its list is appended only when its code is 0. The merged result keeps the first query's
     * code, so handleQueryResult drops both lists when the first query failed.
     */
    public void queryPurchases() {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed milliseconds logged after each query.
                long time = System.currentTimeMillis();
                final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
                Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - time) + StringDecoder.decode(new byte[]{}, ""));
                if (isFeatureAvailable()) {
                    final Purchase.PurchasesResult additionalResult = billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
                    Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - time) + StringDecoder.decode(new byte[]{}, ""));
                    Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + additionalResult.getResponseCode() + StringDecoder.decode(new byte[]{}, "") + additionalResult.getPurchasesList().size());
                    if (additionalResult.getResponseCode() == 0) {
                        purchasesResult.getPurchasesList().addAll(additionalResult.getPurchasesList());
                    } else {
                        Logger.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                } else if (purchasesResult.getResponseCode() == 0) {
                    Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                } else {
                    Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + purchasesResult.getResponseCode());
                }

                handleQueryResult(purchasesResult);
            }
        });
    }

    /**
     * Fetches purchase history for the type once connected, returning early for one fixed type
     * when isFeatureAvailable is false. Each PurchaseHistoryRecord is rebuilt into a Purchase from
     * its original JSON and signature and wrapped in an OK PurchasesResult for handleQueryResult,
     * so history entries go through the same processing as live purchases.
     */
    public void queryPurchaseHistory(final String skuType) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // 该类型所需功能不可用时退出
                if (skuType.equals(StringDecoder.decode(new byte[]{}, "")) && !isFeatureAvailable()) {
                    return;
                }
                billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult responseCode,
                                                          List<PurchaseHistoryRecord> purchasesList) {
                        // Catches anything thrown while rebuilding or processing, including JSON
                        // errors from the Purchase constructor, and only prints it.
                        try {
                            if (responseCode.getResponseCode() == 0) {
                                List<Purchase> purchases = new ArrayList<>();
                                for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                                    purchases.add(new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature()));
                                }
                                Purchase.PurchasesResult result = new Purchase.PurchasesResult(responseCode, purchases);
                                Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + responseCode + StringDecoder.decode(new byte[]{}, "") + result.getPurchasesList());
                                handleQueryResult(result);
                            } else {
                                Log.d(StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""), responseCode.getResponseCode(), responseCode.getDebugMessage()));
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }

                    }
                });
            }
        });

    }

    /**
     * Each call registers a new state listener. On code 0 it sets isReady and runs onReady before
     * setupResult is stored, so code inside onReady still sees the previous setupResult (NO_STATE
     * on the first connection); on other codes onReady never runs.
     */
    public void startConnection(final Runnable onReady) {
        // 给Google Play发送请求连接Billing
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                int resultCode = responseCode.getResponseCode();
                Logger.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + resultCode);
                // 已经连接到Google Play
                if (resultCode == 0) {
                    isReady = true;
                    if (onReady != null) {
                        onReady.run();
                    }
                }
                setupResult = resultCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing isReady makes the next executeWhenReady call start a fresh connection;
                // setupResult keeps its last value.
                isReady = false;
            }
        });
    }

    /**
     * Runs the request now if connected, otherwise after connecting.
     */
    private void executeWhenReady(final Runnable request) {
        // When not ready, the request waits for a new connection and runs only if that setup
        // returns code 0; on any other code it is dropped without notice.
        if (isReady) {
            request.run();
        } else {
            startConnection(request);
        }
    }

    // 上报付费数据到三方统计
    private void trackPurchase(final Purchase purchase, final String purchaseType) {
        // Revenue and currency come from cached SkuDetails, so a SKU not loaded by querySkuDetails
        // is not reported at all.
        if (purchase == null) {
            return;
        }

        SkuDetails skuDetails = getSkuDetails(purchase.getSku());
        if (skuDetails == null) {
            return;
        }

        // The event name starts as one fixed value and switches to another when purchaseType
        // equals a fixed string; the callers in processPurchase each pass a fixed string.
        String eventName = StringDecoder.decode(new byte[]{}, "");
        if (TextUtils.equals(purchaseType, StringDecoder.decode(new byte[]{}, ""))) {
            eventName = StringDecoder.decode(new byte[]{}, "");
        }

        // The iV() value is divided by one million, for example 4990000 gives 4.99.
        final double revenue = skuDetails.iV() / 1E06;
        final String currency = skuDetails.iW();
        final String orderId = purchase.getOrderId();

        // AppsFlyer数据上报
        try {
            // Each reporter sits in its own try block so a failure in the first never stops the
            // second.
            com.appsflyer.AppsFlyerReporter.logRevenueEvent(eventName, revenue, currency, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 通过反射上报
        try {
            // The second reporter is looked up by class name and static method name at run time,
            // with (Context, String, String) parameters, and invoked with a null receiver, so the
            // method must be static. The last argument joins the price string, currency and iV()
            // with fixed separators, and any failure, including a missing class, is only printed.
            Class<?> trackerClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Method trackMethod = trackerClass.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);
            trackMethod.invoke(null, AppGlobals.getApplication().getApplicationContext(), eventName, skuDetails.getPrice() + StringDecoder.decode(new byte[]{}, "") + currency + StringDecoder.decode(new byte[]{}, "") + skuDetails.iV());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
