/*
 * Static entry point for the billing layer. initialize stores the activity and callback in
 * BillingContext, creates the underlying helper through the BillingManager2 singleton and logs an
 * event. Every other method forwards to that singleton. Call initialize before the rest, because
 * the price, title and purchase calls dereference the helper it creates. release drops that helper
 * again.
 */
package app.billing;

import app.analytics.AppInfo;

import app.utils.Logger;

import android.app.Activity;
import android.util.Log;

import androidx.collection.ArrayMap;

import app.analytics.Tracker;

import app.codec.StringDecoder;

public class BillingApi {

    /**
     * Activity and callback go into BillingContext before the helper is created, so that the
     * BillingManager2 listener methods, which read BillingContext.callback and
     * BillingContext.activity, find them set.
     */
    public static void initialize(Activity activity, BillingCallback callback) {
        Logger.setDebug(AppInfo.isDebug(activity));
        BillingContext.activity = activity;
        BillingContext.callback = callback;
        BillingManager2.getInstance().init(activity);
        // The event map is an anonymous ArrayMap subclass whose instance initializer adds two
        // decoded key/value pairs.
        Tracker.logMapEvent(StringDecoder.decode(new byte[]{}, ""), new ArrayMap<String, Object>() {
            {
                put(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
                put(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
            }
        });
    }

    public static void onResume(Activity activity) {
        BillingManager2.getInstance().onResume(activity);
    }

    public static void release(Activity activity) {
        BillingManager2.getInstance().release(activity);
    }

    /**
     * The key is only stored in BillingContext; nothing in this class reads it.
     */
    public static void setPublicKey(String key) {
        BillingContext.publicKey = key;
    }

    public static boolean isBillingInitSuccess() {
        return BillingManager2.getInstance().isBillingInitSuccess();
    }

    /**
     * Either array may be null to skip that SKU type. BillingManager2.registerSkus resets the
     * readiness flag of each non-null type and queries its details.
     */
    public static void addSkus(String[] inAppSkus, String[] subSkus) {
        BillingManager2.getInstance().registerSkus(inAppSkus, subSkus);
    }

    public static void queryPurchases() {
        BillingManager2.getInstance().queryPurchases();
    }

    /**
     * Posted to the UI thread of the activity saved by initialize. This method therefore returns
     * before the purchase starts, and the boolean from launchPurchase is dropped.
     */
    public static void launchBillingFlow(final String sku) {
        BillingContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager2.getInstance().launchPurchase(sku);
            }
        });
    }

    public static String getSkuPrice(String sku) {
        return BillingManager2.getInstance().getSkuPrice(sku);
    }

    public static String getSkuTitle(String sku) {
        return BillingManager2.getInstance().getSkuTitle(sku);
    }

    /**
     * Logs the SKU together with the result at verbose level before returning it. The result is
     * also false when no helper exists.
     */
    public static boolean isSkuPurchased(String sku) {
        boolean sub = BillingManager2.getInstance().isSkuPurchased(sku);
        Log.v(TAG, sku + StringDecoder.decode(new byte[]{}, "")
                + sub);
        return sub;
    }

    public static long getSkuPriceMicros(String sku) {
        return BillingManager2.getInstance().getSkuPriceMicros(sku);
    }

    public static String getSkuPriceCurrencyCode(String sku) {
        return BillingManager2.getInstance().getSkuPriceCurrencyCode(sku);
    }

    private static String TAG = StringDecoder.decode(new byte[]{}, "");
}
