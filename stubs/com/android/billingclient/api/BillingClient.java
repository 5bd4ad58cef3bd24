// Stand-in for the Play Billing library's BillingClient (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    private static final Object LOCK = new Object();
    private static final Map<String, SkuDetails> PRODUCTS = new LinkedHashMap<>();
    private static final Map<String, Entry> OWNED = new LinkedHashMap<>();
    private static final List<Entry> HISTORY = new ArrayList<>();
    private static boolean payNextFlow;
    private static long purchaseCounter;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context argument is ignored here, while the Play Billing library's builder keeps it and
     * needs it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: makes a product known to the stand-in, replacing any product with the same sku. */
    public static void addProduct(String sku, String type, String price, long priceMicros, String currency, String title) {
        synchronized (LOCK) {
            PRODUCTS.put(sku, new SkuDetails(sku, type, price, priceMicros, currency, title));
        }
    }

    /** Test hook: lets the next billing flow (only that one) complete as paid instead of being cancelled. */
    public static void payNextFlow() {
        synchronized (LOCK) {
            payNextFlow = true;
        }
    }

    /** Test hook: forgets all products, owned purchases, purchase history and a pending payNextFlow. */
    public static void reset() {
        synchronized (LOCK) {
            PRODUCTS.clear();
            OWNED.clear();
            HISTORY.clear();
            payNextFlow = false;
        }
    }

    /**
     * Marks the client ready and posts OK to the main looper without connecting to any service.
     * The library can instead report a setup failure or a later disconnection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No purchase screen appears, and the activity is used only for its package name. The flow is
     * reported as cancelled unless payNextFlow was called, and an unknown sku gives
     * ITEM_UNAVAILABLE at once with no listener call.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails requested = params.getSkuDetails();
        final Purchase purchase;
        synchronized (LOCK) {
            SkuDetails product = requested == null ? null : PRODUCTS.get(requested.getSku());
            if (product == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
            }
            if (payNextFlow) {
                payNextFlow = false;
                Entry entry = newEntry(activity.getPackageName(), product);
                OWNED.put(entry.token(), entry);
                HISTORY.add(entry);
                purchase = entry.toPurchase();
            } else {
                purchase = null;
            }
        }
        final PurchasesUpdatedListener listener = purchasesUpdatedListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (purchase == null) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
                    } else {
                        List<Purchase> purchases = new ArrayList<>();
                        purchases.add(purchase);
                        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                    }
                }
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (LOCK) {
            for (String sku : params.getSkusList()) {
                SkuDetails product = PRODUCTS.get(sku);
                if (product != null && product.getType().equals(params.getSkuType())) {
                    found.add(product);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final boolean consumed;
        synchronized (LOCK) {
            consumed = token != null && OWNED.remove(token) != null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (consumed) {
                    listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
                } else {
                    listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."), token);
                }
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        final boolean acknowledged;
        synchronized (LOCK) {
            Entry entry = token == null ? null : OWNED.get(token);
            if (entry != null) {
                entry.acknowledge();
            }
            acknowledged = entry != null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (acknowledged) {
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                } else {
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."));
                }
            }
        });
    }

    /**
     * Every feature is reported as supported here, unlike the library, which answers for the named
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (LOCK) {
            for (Entry entry : OWNED.values()) {
                if (entry.type().equals(skuType)) {
                    purchases.add(entry.toPurchase());
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (LOCK) {
            for (Entry entry : HISTORY) {
                if (entry.type().equals(skuType)) {
                    String json = entry.originalJson();
                    records.add(new PurchaseHistoryRecord(json, signatureOf(json)));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static Entry newEntry(String packageName, SkuDetails product) {
        purchaseCounter++;
        String sku = product.getSku();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA.STUB-" + purchaseCounter + "-" + sku);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 1);
            json.put("purchaseToken", "stub-token-" + purchaseCounter + "-" + sku);
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Entry(product.getType(), json);
    }

    /**
     * Purchases are signed with a Base64 SHA-256 digest of their JSON, not with the Play Store's
     * key, so checks written for real Play signatures will not accept them.
     */
    private static String signatureOf(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Entry {
        private final String type;
        private final JSONObject json;

        private Entry(String type, JSONObject json) {
            this.type = type;
            this.json = json;
        }

        private String type() {
            return type;
        }

        private String token() {
            return json.optString("purchaseToken");
        }

        private String originalJson() {
            return json.toString();
        }

        private void acknowledge() {
            try {
                json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private Purchase toPurchase() {
            String originalJson = originalJson();
            try {
                return new Purchase(originalJson, signatureOf(originalJson));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * A no-op here, while in the library this call is what turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
