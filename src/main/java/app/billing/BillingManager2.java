/*
 * Singleton that owns a BillingManager helper and turns its callbacks into calls on
 * BillingContext.callback. init creates the helper. registerSkus records in-app and subscription
 * SKUs and queries their details, and two ready flags hold back dispatchPending until every
 * requested type has answered successfully. onPurchase routes purchases by SKU set:
 * acknowledgeable subscriptions go out as JSON with the package name added, in-app SKUs as
 * original JSON plus signature. release destroys and clears the helper, so init must run again
 * before the accessors that lack a null check are used.
 */
package app.billing;

import app.utils.Logger;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.analytics.Tracker;

import app.codec.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class BillingManager2 implements BillingManager.Listener {
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    private BillingManager billingHelper; //支付流程的处理对象
    /**
     * Both flags start true so that a type never registered does not block readiness. registerSkus
     * clears the flag of each type it queries, and only a successful details response sets it
     * again.
     */
    private boolean inAppReady = true;
    private boolean subsReady = true;
    /**
     * ArraySet drops duplicate SKUs. These sets grow across registerSkus calls and are never
     * cleared in this class; onPurchase checks membership in them to pick the callback.
     */
    private Set<String> inAppSkus = new ArraySet<>();
    private Set<String> subsSkus = new ArraySet<>();

    private BillingManager2() {
    }

    /**
     * True only when the helper exists, reports a connection, and no SKU detail query is still
     * outstanding or has failed.
     */
    public boolean isBillingInitSuccess() {
        return billingHelper != null && billingHelper.isConnected()
                && inAppReady && subsReady;
    }

    /**
     * This and the next three accessors dereference billingHelper without a null check, so they
     * need init to have run and release not to have run since.
     */
    public String getSkuPrice(String sku) {
        return billingHelper.getPrice(sku);
    }

    public String getSkuTitle(String sku) {
        return billingHelper.getTitle(sku);
    }

    public long getSkuPriceMicros(String sku) {
        return billingHelper.getPriceMicros(sku);
    }

    public String getSkuPriceCurrencyCode(String sku) {
        return billingHelper.getPriceCurrencyCode(sku);
    }

    public static BillingManager2 getInstance() {
        return SingletonHolder.instance;
    }

    public boolean launchPurchase(String sku) {
        return billingHelper.purchase(sku);
    }

    /**
     * Example: registerSkus({"a"}, null) clears only inAppReady, so dispatchPending fires once the
     * in-app query succeeds; with both arrays given it fires after the second success. If no
     * helper exists or its setup result is negative, querySkus sends nothing and the cleared flag
     * stays false.
     */
    public void registerSkus(String[] inApp, String[] subs) {
        if (inApp != null) {
            inAppSkus.addAll(Arrays.asList(inApp));
            inAppReady = false;
            //首先查询appSkus
            querySkus(StringDecoder.decode(new byte[]{}, ""), inApp);
        }
        if (subs != null) {
            subsSkus.addAll(Arrays.asList(subs));
            subsReady = false;
            //查询subsSkus
            querySkus(StringDecoder.decode(new byte[]{}, ""), subs);
        }
    }

    /**
     * Queries only when a helper exists and its setup result is at least 0. The SKU array is
     * copied into an ArrayList for the request.
     */
    private void querySkus(String skuType, String[] sks) {
        if (billingHelper != null && billingHelper.getSetupResult() > -1) {
            final ArrayList<String> skuList = new ArrayList<>(Arrays.asList(sks));
            billingHelper.querySkuDetails(skuType, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // A non-zero response code is only logged and leaves that type's ready flag
                    // false, which keeps isBillingInitSuccess false.
                    if (billingResult.getResponseCode() != 0) {
                        Logger.d(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, "") + skuType
                                + StringDecoder.decode(new byte[]{}, "")
                                + billingResult.getResponseCode()
                                + StringDecoder.decode(new byte[]{}, "")
                                + billingResult.getDebugMessage());
                    } else {
                        // The type is compared with a single decoded value; any type that does not
                        // match it marks subscriptions ready.
                        if (TextUtils.equals(skuType, StringDecoder.decode(new byte[]{}, "")))
                            inAppReady = true;
                        else subsReady = true;
                    }
                    // Checked after every response, so pending work is released only when the last
                    // outstanding type has succeeded.
                    if (inAppReady && subsReady) BillingContext.callback.dispatchPending();
                }
            });
        }
    }

    @Override
    public void onConsumed(String sku, int code) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + sku
                + StringDecoder.decode(new byte[]{}, "") + code);
    }

    @Override
    public void onConnected() {

    }

    /**
     * Purchases with an empty SKU are logged and dropped.
     */
    @Override
    public void onPurchase(Purchase purchase) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "")
                + purchase.getSku());
        Logger.d(TAG, StringDecoder.decode(new byte[]{},
                "") + purchase.toString());
        if (TextUtils.isEmpty(purchase.getSku())) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        //execute call back to pay success.
        if (billingHelper.requiresAcknowledge(purchase) && subsSkus.contains(purchase.getSku())) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
            // If the original JSON cannot be parsed or extended, the exception is printed and
            // onPurchaseData still receives the empty string.
            String data = "";
            try {
                JSONObject jo = new JSONObject(purchase.getOriginalJson());
                jo.put(StringDecoder.decode(new byte[]{}, ""),
                        BillingContext.activity.getPackageName());
                data = jo.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            BillingContext.callback.onPurchaseData(data);
        } else if (inAppSkus.contains(purchase.getSku())) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
            BillingContext.callback.onOrderReceived(purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * Forwards each connection response code unchanged to the callback.
     */
    @Override
    public void onResponseCode(int code) {
        BillingContext.callback.onConnectionState(code);
    }

    /**
     * Runs only when the setup result is exactly 0, which is stricter than querySkus, where any
     * non-negative result is enough. It issues two history queries with different decoded
     * arguments.
     */
    public void queryPurchases() {
        if (billingHelper != null && billingHelper.getSetupResult() == 0) {
            billingHelper.queryPurchaseHistory(StringDecoder.decode(new byte[]{}, ""));
            billingHelper.queryPurchaseHistory(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void init(Activity activity) {
        billingHelper = new BillingManager(activity, this);
    }

    /**
     * Holder idiom: the JVM initializes this class, and so runs the constructor, once, on the
     * first getInstance call.
     */
    private static final class SingletonHolder {
        static final BillingManager2 instance = new BillingManager2();
    }

    public void onResume(Activity activity) {

    }

    /**
     * Clearing the field makes isBillingInitSuccess and isSkuPurchased return false afterwards,
     * and a second release does nothing.
     */
    public void release(Activity activity) {
        if (billingHelper != null) {
            billingHelper.destroy();
            billingHelper = null;
        }
    }

    /**
     * Purchased here means the helper reports that the SKU requires acknowledgement.
     */
    public boolean isSkuPurchased(String sku) {
        return billingHelper != null && billingHelper.requiresAcknowledgeSku(sku);
    }
}
