/*
 * Connects a billing library to the app's server connection and event bus. attach must run first:
 * it starts BillingApi with this object as its callback and subscribes to three event types, which
 * onEvent routes to handlers. Purchases reported by billing are checked against the cached
 * purchase list. Unknown or expired ones are sent to the server for verification, and live ones
 * are watched until they expire. A config-refresh socket event registers SKUs with billing,
 * queries purchases and resends pending app-info requests. Those requests are written to a file on
 * pause and merged back on resume, while a second file keeps the order tokens already reported.
 */
package app.billing2;

import clock.ServerClock;

import app.utils.Logger;

import app.billing.BillingApi;
import app.billing.BillingCallback;
import app.analytics.Tracker;
import app.api.AdResponse;
import app.api.ConfigResponse;
import app.bridge.DeferredDispatcher;
import app.codec.StringDecoder;
import app.model.AppInfoRequest;
import app.model.CountResponse;
import app.model.OrderVerifyRequest;
import app.model2.ResponseMessage;
import go.CommonUtils;
import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;
import profile.ConfigCache;
import profile.ProfileStore;
import profile.PurchaseCache;
import net.alvalix.ConnectionManager;
import socket.SocketEventType;
import typetoken.TypeToken;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.appsflyer.ProductInfo;
import util.MainHandlerHolder;
import com.appsflyer.OwnedProduct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements BillingCallback, EventListener {
    /**
     * Filled once by the static block from StringDecoder and used as the tag for every log call in
     * this class.
     */
    private static String TAG;
    private static BillingManager instance;
    /**
     * Item lists captured by refreshConfig; dispatchPending does nothing while this is still null.
     */
    public ConfigResponse.ItemLists pendingConfig;
    /**
     * App-info requests keyed by a field read from the version JSON. sendPurchase fills it;
     * consume responses with code 200 or -1 remove entries; retryPendingOrders removes entries
     * before resending; savePendingOrders clears it after writing the file.
     */
    private Map<String, AppInfoRequest> pendingOrders = new HashMap();
    /**
     * Purchases that trackPurchase found unexpired, pruned later by removeExpiredPurchases.
     */
    private final List<AdResponse.AdItem> expiringPurchases = new LinkedList();

    static {
        TAG = "";
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void init() {
    }

    /**
     * Sends the token once: it is recorded in the stored set only when sendEvent reports success,
     * so a failed send is tried again on the next call with the same token.
     */
    public void consumeBillingIapPurchase(String purchaseToken) {
        HashSet<String> orderSet = loadOrderIds();
        if (!orderSet.contains(purchaseToken)) {
            CountResponse purchaseRequest = new CountResponse();
            ((CountResponse.CountData) purchaseRequest.data).sessionKey = purchaseToken;
            if (ConnectionManager.getInstance().sendEvent(purchaseRequest)) {
                orderSet.add(purchaseToken);
                saveOrderIds(orderSet);
            }
        }
    }

    /**
     * Falls back to an empty set when the file parses to null or any exception occurs, so callers
     * can always add to and iterate the result.
     */
    private HashSet<String> loadOrderIds() {
        try {
            String orderJson = CommonUtils.readFile(MainHandlerHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            HashSet<String> orderIds = (HashSet) new Gson().fromJson(orderJson, new TypeToken<Set<String>>() {
            }.getType());
            if (orderIds == null) {
                return new HashSet();
            } else {
                return orderIds;
            }
        } catch (Exception e) {
            return new HashSet();
        }
    }

    /**
     * Write failures become false instead of an exception, and no caller checks the result, so a
     * failed write silently loses that update.
     */
    private boolean saveOrderIds(HashSet<String> orderIds) {
        try {
            CommonUtils.writeFile(MainHandlerHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), new Gson().toJson(orderIds), true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Must run before any billing callback or event is expected, because it supplies this object
     * as the BillingApi callback and as the listener for the three event types handled in onEvent.
     */
    public void attach(Activity activity) {
        BillingApi.initialize(activity, this);
        EventBus.getInstance().register(this, EventType.RESPONSE_MESSAGE);
        EventBus.getInstance().register(this, EventType.SOCKET_EVENT);
        EventBus.getInstance().register(this, EventType.SYNC_PURCHASES);
    }

    // Moves a purchase that has not yet expired to the end of the watch list.
    private void trackPurchase(AdResponse.AdItem item) {
        // ttlSeconds is used as an absolute expiry in seconds and scaled to compare with
        // server-clock milliseconds. For example, ttlSeconds 2000 gives 2,000,000 ms, so the item
        // is kept while the clock reads at most 2,000,000; an equal reading still counts as live.
        if (item.ttlSeconds * 1000L >= ServerClock.getInstance().currentTimeMillis()) {
            this.expiringPurchases.remove(item);
            this.expiringPurchases.add(item);
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
        } else {
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
        }
    }

    @Override
    public void onPurchaseData(String purchaseData) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            JSONObject json = new JSONObject(purchaseData);
            String sku = json.getString(StringDecoder.decode(new byte[]{17, 17, 94, 82, 16, 85, 21, 42, 85}, ""));
            List<AdResponse.AdItem> allPurchases = null;
            if (PurchaseCache.getInstance().data != null && PurchaseCache.getInstance().data.purchases != null) {
                allPurchases = PurchaseCache.getInstance().data.purchases;
            }
            if (allPurchases != null) {
                if (allPurchases.size() != 0) {
                    AdResponse.AdItem existingPurchase = findPurchaseById(sku);
                    if (existingPurchase == null) {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                        submitOrder(json);
                    } else if (existingPurchase.ttlSeconds * 1000L < ServerClock.getInstance().currentTimeMillis()) {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                        submitOrder(json);
                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                        trackPurchase(existingPurchase);
                    }
                } else {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    submitOrder(json);
                }
            } else {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                submitOrder(json);
            }
            // Logs true when the cached list was missing or empty, which are the cases that went
            // straight to submitOrder.
            Logger.d(TAG, StringDecoder.decode(new byte[]{}, "") + (allPurchases == null || allPurchases.size() == 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOrderReceived(String versionName, String versionCode) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        sendPurchase(versionName, versionCode);
    }

    @Override
    public void onConnectionState(int i) {
    }

    @Override
    public void dispatchPending() {
        // Items whose BillingApi price is null or empty are left out, so each list can be shorter
        // than the config list or even empty; it is still dispatched. Secondary items go through
        // sendHandlerList and primary items through sendHandlerQueue.
        if (this.pendingConfig != null) {
            if (this.pendingConfig.secondaryItems != null) {
                List<ProductInfo> billingItems = new LinkedList();
                Iterator secondaryIterator = this.pendingConfig.secondaryItems.iterator();
                String price;
                while (secondaryIterator.hasNext()) {
                    ConfigResponse.ConfigItem item = (ConfigResponse.ConfigItem) secondaryIterator.next();
                    price = BillingApi.getSkuPrice(item.key);
                    if (!TextUtils.isEmpty(price)) {
                        ProductInfo newItem = new ProductInfo();
                        newItem.id = item.key;
                        newItem.HV = price;
                        newItem.HW = BillingApi.getSkuTitle(item.key);
                        newItem.type = StringDecoder.decode(new byte[]{}, "");
                        billingItems.add(newItem);
                    }
                }
                DeferredDispatcher.getInstance().sendHandlerList(billingItems);
            }

            if (this.pendingConfig.primaryItems != null) {
                List<ProductInfo> iapItems = new LinkedList();
                Iterator primaryIterator = this.pendingConfig.primaryItems.iterator();

                while (primaryIterator.hasNext()) {
                    ConfigResponse.ConfigItem item = (ConfigResponse.ConfigItem) primaryIterator.next();
                    String price = BillingApi.getSkuPrice(item.key);
                    if (!TextUtils.isEmpty(price)) {
                        ProductInfo iapProduct = new ProductInfo();
                        iapProduct.id = item.key;
                        iapProduct.HV = price;
                        iapProduct.HW = BillingApi.getSkuTitle(item.key);
                        iapProduct.type = StringDecoder.decode(new byte[]{}, "");
                        iapItems.add(iapProduct);
                    }
                }

                DeferredDispatcher.getInstance().sendHandlerQueue(iapItems);
            }
        }

    }

    /**
     * Only CONFIG_REFRESH triggers work; every other socket event is ignored.
     */
    private void handleSocketEvent(SocketEventType event) {
        switch (event) {
            case CONFIG_REFRESH:
                this.refreshConfig();
                break;
            default:
        }

    }

    /**
     * pendingConfig is replaced only when the whole config chain is non-null; otherwise the
     * earlier lists stay in place. A missing list becomes a null id array passed to addSkus.
     * queryPurchases and retryPendingOrders run even when no config is cached.
     */
    private void refreshConfig() {
        ConfigResponse.ConfigResult config = ConfigCache.getInstance().getConfigData();
        ConfigResponse.ItemLists items = null;
        if (config != null && config.config != null && config.config.lists != null) {
            items = config.config.lists;
            this.pendingConfig = items;
        }

        if (items != null) {
            String[] sellingIds;
            if (items.primaryItems != null) {
                sellingIds = new String[items.primaryItems.size()];

                for (int i = 0; i < items.primaryItems.size(); ++i) {
                    sellingIds[i] = (items.primaryItems.get(i)).key;
                }
            } else {
                sellingIds = null;
            }

            String[] subIds = null;
            if (items.secondaryItems != null) {
                subIds = new String[items.secondaryItems.size()];

                for (int i = 0; i < items.secondaryItems.size(); ++i) {
                    subIds[i] = (items.secondaryItems.get(i)).key;
                }
            }

            String publicKey = ProfileStore.getInstance().getData().publicKey;
            // The public key is set before the SKUs are added.
            BillingApi.setPublicKey(publicKey);
            // Secondary-item keys go in the first argument and primary-item keys in the second.
            BillingApi.addSkus(subIds, sellingIds);
        }

        BillingApi.queryPurchases();
        this.retryPendingOrders();
    }

    /**
     * Copies four fields from the purchase JSON with optString defaulting to an empty string, so
     * missing fields are sent as empty values instead of failing. One counter is logged before
     * sending and a second only when sendEvent returns true.
     */
    private void submitOrder(JSONObject orderData) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        OrderVerifyRequest verifyRequest = new OrderVerifyRequest();
        ((OrderVerifyRequest.OrderData) verifyRequest.data).orderId = orderData.optString(StringDecoder.decode(new byte[]{}, ""), "");
        ((OrderVerifyRequest.OrderData) verifyRequest.data).packageName = orderData.optString(StringDecoder.decode(new byte[]{}, ""), "");
        ((OrderVerifyRequest.OrderData) verifyRequest.data).skuId = orderData.optString(StringDecoder.decode(new byte[]{}, ""), "");
        ((OrderVerifyRequest.OrderData) verifyRequest.data).token = orderData.optString(StringDecoder.decode(new byte[]{}, ""), "");
        if (ConnectionManager.getInstance().sendEvent(verifyRequest)) {
            Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * versionName is parsed as JSON; when it parses and the keyed field is non-empty, the request
     * is queued in pendingOrders before sending, so even a failed send stays queued for retry. If
     * versionName is not JSON, the exception is printed and the request is still sent but not
     * queued.
     */
    private void sendPurchase(String versionName, String versionCode) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        AppInfoRequest appInfoRequest = new AppInfoRequest();
        ((AppInfoRequest.AppInfo) appInfoRequest.data).appVersion = versionName;
        ((AppInfoRequest.AppInfo) appInfoRequest.data).appBuild = versionCode;
        ((AppInfoRequest.AppInfo) appInfoRequest.data).packageName = MainHandlerHolder.getContext().getPackageName();

        try {
            JSONObject jObject = new JSONObject(((AppInfoRequest.AppInfo) appInfoRequest.data).appVersion);
            String key = jObject.optString(StringDecoder.decode(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(key)) {
                this.pendingOrders.put(key, appInfoRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ConnectionManager.getInstance().sendEvent(appInfoRequest)) {
            Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }

    }

    /**
     * Linear scan that returns the first cached item whose id equals sku under TextUtils.equals,
     * or null when the cache is missing, empty or has no match.
     */
    AdResponse.AdItem findPurchaseById(String sku) {
        List<AdResponse.AdItem> allPurchases = null;
        if (PurchaseCache.getInstance().data != null && PurchaseCache.getInstance().data.purchases != null) {
            allPurchases = PurchaseCache.getInstance().data.purchases;
        }

        if (allPurchases != null) {
            if (allPurchases.size() == 0) {
                return null;
            } else {
                Iterator iterator = allPurchases.iterator();

                AdResponse.AdItem item;
                // Each pass either returns null once the iterator is exhausted or advances to the
                // next item; the loop ends on the first id match.
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    item = (AdResponse.AdItem) iterator.next();
                } while (!TextUtils.equals(item.id, sku));

                return item;
            }
        } else {
            return null;
        }
    }

    public boolean isBillingInitSuccess() {
        return BillingApi.isBillingInitSuccess();
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        switch (eventType) {
            case RESPONSE_MESSAGE:
                this.handleEvent((ResponseMessage) data);
                break;
            case SOCKET_EVENT:
                this.handleSocketEvent((SocketEventType) data);
                break;
            case SYNC_PURCHASES:
                this.syncPurchases();
        }
    }

    /**
     * Owned purchases become OwnedProduct entries and are tracked. For every other purchase the
     * token counts as valid, and tokens not yet stored become PendingOrder entries. The stored
     * token set is then pruned to valid tokens and saved, and both lists are dispatched. Nothing
     * runs when the cache has no purchase list.
     */
    private void syncPurchases() {
        List<AdResponse.AdItem> allPurchases = null;
        if (PurchaseCache.getInstance().data != null && PurchaseCache.getInstance().data.purchases != null) {
            allPurchases = PurchaseCache.getInstance().data.purchases;
        }

        if (allPurchases != null) {
            List<OwnedProduct> queryInfos = new LinkedList();
            List<com.appsflyer.PendingOrder> orders = new LinkedList();
            HashSet<String> orderIds = this.loadOrderIds();
            Set<String> vaildOrderIds = new HashSet();
            Iterator purchaseIterator = allPurchases.iterator();

            while (purchaseIterator.hasNext()) {
                AdResponse.AdItem item = (AdResponse.AdItem) purchaseIterator.next();
                if (BillingApi.isSkuPurchased(item.id)) {
                    OwnedProduct info = new OwnedProduct();
                    info.id = item.id;
                    // Expiry is passed in milliseconds, the same scale trackPurchase compares
                    // against.
                    info.expireTime = item.ttlSeconds * 1000L;
                    queryInfos.add(info);
                    this.trackPurchase(item);
                } else {
                    vaildOrderIds.add(item.token);
                    // Tokens already in the stored set are not reported again as pending orders.
                    if (!orderIds.contains(item.token)) {
                        com.appsflyer.PendingOrder orderInfo = new com.appsflyer.PendingOrder();
                        orderInfo.id = item.id;
                        orderInfo.orderId = item.token;
                        orders.add(orderInfo);
                    }
                }
            }

            // Forget stored order ids that no longer belong to any known purchase.
            Iterator<String> iterator = orderIds.iterator();

            // Tokens of owned purchases are never added to vaildOrderIds, so they are dropped from
            // the stored set here as well.
            while (iterator.hasNext()) {
                if (!vaildOrderIds.contains(iterator.next())) {
                    iterator.remove();
                }
            }

            this.saveOrderIds(orderIds);
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            DeferredDispatcher.getInstance().sendEventList(orders);
            DeferredDispatcher.getInstance().sendQueryList(queryInfos);
        }

    }

    /**
     * The hash code picks a candidate branch and equals confirms it, so a colliding string cannot
     * be misrouted. action stays -1 for any unmatched type, and the second switch then does
     * nothing.
     */
    private void handleEvent(ResponseMessage msg) {
        byte action = -1;
        switch (msg.type.hashCode()) {
            case -2143118239:
                if (msg.type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    action = 2;
                }
                break;
            case -181021032:
                if (msg.type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    action = 0;
                }
                break;
            case 1055950126:
                if (msg.type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    action = 1;
                }
                break;
            case 2058727989:
                if (msg.type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    action = 3;
                }
        }

        // Maps action 0 to checkResponse, 1 to verification, 2 to expiry pruning and 3 to consume
        // handling.
        switch (action) {
            case 0:
                this.checkResponse(msg);
                break;
            case 1:
                this.handleVerifyResponse(msg);
                break;
            case 2:
                this.removeExpiredPurchases(msg.payload);
                break;
            case 3:
                this.handleConsumeResponse(msg);
        }

    }

    private void checkResponse(ResponseMessage msg) {
        try {
            new JSONObject(msg.payload).has(StringDecoder.decode(new byte[]{}, ""));
        } catch (JSONException e) {
        }
    }

    /**
     * When the payload has a nested object with a code, the code is logged and only 0 is counted
     * as success. Otherwise an error field, if present, is logged. Parse errors, missing fields
     * and wrong types are swallowed without logging.
     */
    private void handleVerifyResponse(ResponseMessage msg) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {
            JSONObject resJson = new JSONObject(msg.payload);
            if (resJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject dataJson = resJson.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (dataJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int code = dataJson.getInt(StringDecoder.decode(new byte[]{}, ""));
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                    if (code == 0) {
                        Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                    return;
                }
            } else if (resJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + resJson.getString(StringDecoder.decode(new byte[]{}, "")));
                return;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Code 200 counts a success and removes the request key from pendingOrders; -1 removes the key
     * without counting. Any other code is only logged, so the entry stays queued and is resent on
     * the next config refresh. Removal needs a non-empty request key in the response.
     */
    private void handleConsumeResponse(ResponseMessage msg) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {
            JSONObject resJson = new JSONObject(msg.payload);
            if (resJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject dataJson = resJson.getJSONObject(StringDecoder.decode(new byte[]{}, ""));

                String msgString;
                if (dataJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int code = dataJson.getInt(StringDecoder.decode(new byte[]{}, ""));
                    if (code == 200) {
                        Tracker.logCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                        String requestKey = dataJson.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(requestKey)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            this.pendingOrders.remove(requestKey);
                        }
                        return;
                    }

                    if (code == -1) {
                        String requestKey = dataJson.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(requestKey)) {
                            msgString = String.valueOf(code);
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + msgString);
                            this.pendingOrders.remove(requestKey);
                        }
                    } else {
                        msgString = String.valueOf(code);
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + msgString);
                    }
                    return;
                }
            } else if (resJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + resJson.getString(StringDecoder.decode(new byte[]{}, "")));
                return;
            }
        } catch (Exception e) {
        }

    }

    // Resends every order that is still waiting for an answer.
    private void retryPendingOrders() {
        // The loop walks a copy because sendPurchase can put entries back into pendingOrders
        // during iteration. Each entry is removed and then resent, and sendPurchase re-queues it
        // under the same key when its version JSON still parses. So an entry keeps being resent on
        // refreshes until a consume response removes it. iterator.remove only affects the copy.
        if (this.pendingOrders != null && !this.pendingOrders.isEmpty()) {
            HashMap<String, AppInfoRequest> orders = new HashMap(this.pendingOrders);
            Iterator iterator = orders.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, AppInfoRequest> entry = (Map.Entry) iterator.next();
                this.pendingOrders.remove(entry.getKey());
                AppInfoRequest request = (AppInfoRequest) entry.getValue();
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                this.sendPurchase(((AppInfoRequest.AppInfo) request.data).appVersion, ((AppInfoRequest.AppInfo) request.data).appBuild);
                iterator.remove();
            }
        }

    }

    /**
     * putAll lets file entries replace in-memory entries with the same key. An empty or
     * unparseable file leaves the map unchanged, and the file itself is left as is until
     * savePendingOrders overwrites it.
     */
    private void loadPendingOrders() {
        try {
            String localData = CommonUtils.readFile(MainHandlerHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            if (!TextUtils.isEmpty(localData)) {
                HashMap<String, AppInfoRequest> localMap = (HashMap) new Gson().fromJson(localData, new TypeToken<HashMap<String, AppInfoRequest>>() {
                }.getType());
                if (localMap != null && !localMap.isEmpty()) {
                    this.pendingOrders.putAll(localMap);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The map is written and then cleared, so between onPause and onResume the requests exist only
     * in the file. An empty map still serializes to a non-empty JSON object, so the file is
     * overwritten even when nothing is pending. If the write throws, the clear is skipped and the
     * entries stay in memory.
     */
    private void savePendingOrders() {
        try {
            if (this.pendingOrders != null) {
                String localData = new Gson().toJson(this.pendingOrders);
                if (!TextUtils.isEmpty(localData)) {
                    CommonUtils.writeFile(MainHandlerHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), localData, true);
                    this.pendingOrders.clear();
                }
            }
        } catch (Exception e) {
        }

    }

    // Drops watched purchases whose time has run out and queries billing again if any were dropped.
    private void removeExpiredPurchases(String payload) {
        try {
            JSONObject resJson = new JSONObject(payload);
            if (resJson.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException e) {
        }

        Iterator<AdResponse.AdItem> iterator = this.expiringPurchases.iterator();

        AdResponse.AdItem item;
        boolean shouldRefresh = false;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.ttlSeconds * 1000L < ServerClock.getInstance().currentTimeMillis()) {
                iterator.remove();
                shouldRefresh = true;
            }
        }

        // One queryPurchases call covers however many items were dropped.
        if (shouldRefresh) {
            BillingApi.queryPurchases();
        }
    }

    /**
     * Pairs with onPause: requests saved to the file there are merged back into memory here.
     */
    public void onResume(Activity activity) {
        this.loadPendingOrders();
    }

    public void onPause(Activity activity) {
        this.savePendingOrders();
    }
}
