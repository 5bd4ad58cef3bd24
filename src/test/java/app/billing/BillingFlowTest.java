/*
 * Drives the in-app billing path end to end under Robolectric. Each test resets the
 * BillingManager2 singleton and the BillingClient test double, seeds products, logs into a
 * loopback GameServer and builds a GameActivity. It then pushes config lists through ConfigCache,
 * runs the main looper and checks what reached JS (ConchJNI.scripts,
 * ExportJavaFunction.callbacks), the BillingCallback, AppsFlyer events and the game server. Config
 * changes and purchase flows only show their effect after idle() drains the main looper, so tests
 * idle before asserting. A proxied callback records every call, and the purchase tests read those
 * records by position.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.api.ConfigResponse;
import app.bridge.DeferredDispatcher;
import app.bridge.GameConfig;
import app.bridge.JsBridge;
import app.game.GameActivity;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import net.alvalix.GameServer;
import profile.ConfigCache;

@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {
    /**
     * Filled by the proxy set up in setUp, one entry per BillingCallback invocation: the method
     * name followed by the argument list, e.g. "onConnectionState[1]". Tests clear it right before
     * the flow they inspect, so setup-time calls do not count.
     */
    private final List<String> calls = new ArrayList<>();
    private GameServer game;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        BillingManager2 manager = BillingManager2.getInstance();
        // Reflection sets every boolean field of the singleton to true and empties every Set
        // field, so state left by an earlier test does not carry into this one.
        for (Field f : BillingManager2.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == boolean.class) {
                f.set(manager, true);
            } else if (f.getType() == Set.class) {
                ((Set<?>) f.get(manager)).clear();
            }
        }
        // Seeds two products: "gem" with SKU type "" and "coin" with type "inapp". The micro-unit
        // price 990000 stands for $0.99, as the paid-flow test's af_revenue check of 990000 / 1e6
        // shows.
        BillingClient.reset();
        BillingClient.addProduct("gem", "", "$0.99", 990000, "USD", "Gems");
        BillingClient.addProduct("coin", "inapp", "$1.99", 1990000, "USD", "Coins");
        GameConfig.getInstance().initialized = true;
        // Flushing comes before the JS records are cleared on the next lines, so anything the
        // dispatcher releases now is wiped and only this test's scripts and callbacks remain.
        DeferredDispatcher.getInstance().flush();
        ConchJNI.scripts.clear();
        ExportJavaFunction.callbacks.clear();
        game = new GameServer();
        // Logged in before the activity is built, so messages sent by the billing flow find a
        // session; tests read them in order with game.next().
        game.login();
        activity = Robolectric.buildActivity(GameActivity.class).create().get();
        // The real callback is captured before it is replaced, so the proxy can record each call
        // and then forward it with m.invoke(real, a), keeping the normal callback behaviour.
        BillingCallback real = BillingContext.callback;
        BillingContext.callback = (BillingCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BillingCallback.class}, (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : Arrays.asList(a)));
                    return m.invoke(real, a);
                });
        // Cleared after the activity exists, so only AppsFlyer events logged during the test
        // itself remain.
        AppsFlyerLib.getInstance().events.clear();
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    /**
     * Wraps the given JSON as {"config":{"lists":...}}, parses it into ConfigResponse.ConfigResult
     * and stores it in ConfigCache. Storing a new config restarts the SKU queries, which idle()
     * then lets finish.
     */
    private static void config(String lists) {
        ConfigCache.getInstance().setConfigData(new Gson().fromJson("{\"config\":{\"lists\":" + lists + "}}",
                ConfigResponse.ConfigResult.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh BillingClient on the activity and lists the purchases it holds for type "",
     * the type the flows here use.
     */
    private List<Purchase> owned() {
        return BillingClient.newBuilder(activity).build().queryPurchases("").getPurchasesList();
    }

    @Test
    public void readyOnlyWhenConnectedAndBothSkuQueriesAnswered() {
        // Before the looper runs, the connection has not been reported, so billing is not ready.
        assertFalse(JsBridge.isBillingInitSuccess());
        idle();
        assertTrue(JsBridge.isBillingInitSuccess());
        // A new config restarts the SKU queries, so readiness falls back to false until the next
        // idle.
        config("{\"secondaryItems\":[{\"key\":\"gem\"}]}");
        assertFalse(JsBridge.isBillingInitSuccess());
        idle();
        assertTrue(JsBridge.isBillingInitSuccess());
        config("{\"secondaryItems\":[{\"key\":\"gem\"}],\"primaryItems\":[{\"key\":\"vip\"}]}");
        idle();
        // both SKU types are "": the subs answer counts as in-app, so subs never become ready
        JsBridge.checkBillingInitSuccess(null);
        assertEquals(Arrays.asList("(false)"), ExportJavaFunction.callbacks);
    }

    @Test
    public void configRefreshSendsPricesOfPricedSkusToJs() {
        idle();
        // Three keys: gem and coin are products and "none" is not. Only gem reaches JS, sent with
        // its id, price as HV, title as HW and its type.
        config("{\"secondaryItems\":[{\"key\":\"gem\"},{\"key\":\"coin\"},{\"key\":\"none\"}]}");
        idle();
        // the query asks for SKU type "": a product of type "inapp" gets no price
        assertEquals(Arrays.asList("sendHandlerList([{\"id\":\"gem\",\"HV\":\"$0.99\",\"HW\":\"Gems\",\"type\":\"\"}])"),
                ConchJNI.scripts);
    }

    @Test
    public void unpaidFlowEndsCancelledAndGrantsNothing() {
        idle();
        config("{\"secondaryItems\":[{\"key\":\"gem\"},{\"key\":\"coin\"}]}");
        idle();
        calls.clear();
        // coin was never priced, so launching it produces no callback call at all.
        JsBridge.launchBillingFlow("coin");
        idle();
        assertTrue(calls.isEmpty());
        // gem launches, but the test double ends an unpaid flow: one toast, only connection state
        // 1 on the callback, nothing owned and no AppsFlyer event.
        JsBridge.launchBillingFlow("gem");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("onConnectionState[1]"), calls);
        assertTrue(owned().isEmpty());
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
    }

    @Test
    public void paidInAppFlowIsAcknowledgedTrackedAndSentForVerification() throws Exception {
        idle();
        config("{\"secondaryItems\":[{\"key\":\"gem\"}]}");
        idle();
        calls.clear();
        // payNextFlow makes the next launched flow end paid, so after idle exactly one purchase is
        // owned.
        BillingClient.payNextFlow();
        JsBridge.launchBillingFlow("gem");
        idle();
        Purchase purchase = owned().get(0);
        // requiresAcknowledge compares the type with "": acknowledged, never consumed
        assertTrue(purchase.iR());
        // Revenue is the micro price scaled down: 990000 / 1e6 = 0.99. The order id must match the
        // owned purchase.
        assertEquals(990000d / 1e6, AppsFlyerLib.getInstance().eventValues.get(0).get("af_revenue"));
        assertEquals(purchase.getOrderId(), AppsFlyerLib.getInstance().eventValues.get(0).get("af_order_id"));
        // Connection state 0 comes first, then onOrderReceived for the in-app item.
        assertEquals("onConnectionState[0]", calls.get(0));
        assertTrue(calls.get(1).startsWith("onOrderReceived"));
        // The verification message holds the purchase JSON as a string under data.appVersion, so
        // it is parsed a second time to read purchaseToken. packageName must be the activity's
        // own.
        JSONObject data = new JSONObject(game.next()).getJSONObject("data");
        assertEquals(purchase.getPurchaseToken(), new JSONObject(data.getString("appVersion")).getString("purchaseToken"));
        assertEquals(activity.getPackageName(), data.getString("packageName"));
    }

    @Test
    public void paidSubscriptionStopsAtBilling2sHiddenKey() throws Exception {
        // vip is added only in this test, priced $4.99 with type "", and configured as a primary
        // item.
        BillingClient.addProduct("vip", "", "$4.99", 4990000, "USD", "VIP");
        idle();
        config("{\"primaryItems\":[{\"key\":\"vip\"}]}");
        idle();
        calls.clear();
        BillingClient.payNextFlow();
        JsBridge.launchBillingFlow("vip");
        idle();
        assertTrue(owned().get(0).iR());
        // The second callback call is onPurchaseData, the subscription path, rather than
        // onOrderReceived.
        assertTrue(calls.get(1).startsWith("onPurchaseData"));
        // onPurchaseData reads the sku under a garbled key: no verification message is sent
        JsBridge.consumeBillingIapPurchase("t");
        // The first message game.next() returns is the consume one, so the paid subscription
        // queued nothing before it.
        assertTrue(game.next().contains("\"sessionKey\":\"t\""));
    }
}
