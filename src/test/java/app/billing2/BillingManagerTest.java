/*
 * Checks two BillingManager paths under Robolectric with a loopback GameServer. The first is
 * consuming a purchase token, whose message goes out only while logged in. The second is the
 * PurchaseCache sync, which splits cached purchases into a JS event list and a query list
 * depending on whether billing is up. Setup flushes the DeferredDispatcher before clearing
 * ConchJNI.scripts, so only this test's scripts are compared.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.DeferredDispatcher;
import app.bridge.GameConfig;
import app.bridge.JsBridge;
import app.game.GameActivity;
import layaair.game.browser.ConchJNI;
import net.alvalix.GameServer;
import profile.PurchaseCache;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private GameServer game;

    @Before
    public void setUp() throws Exception {
        GameConfig.getInstance().initialized = true;
        DeferredDispatcher.getInstance().flush();
        ConchJNI.scripts.clear();
        game = new GameServer();
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    @Test
    public void consumeSendsItsMessageOnlyWhenLoggedIn() throws Exception {
        // Sent before login, so it produces no message; the first game.next() therefore returns
        // the t1 message.
        JsBridge.consumeBillingIapPurchase("t0");
        game.login();
        JsBridge.consumeBillingIapPurchase("t1");
        JsBridge.consumeBillingIapPurchase("t1");
        // Each message carries count 0 and the token as sessionKey.
        assertEquals("{\"type\":\"\",\"data\":{\"count\":0,\"sessionKey\":\"t1\"}}", game.next());
        // the sent-tokens file is named "": it is never written, so the same token is sent again
        assertEquals("{\"type\":\"\",\"data\":{\"count\":0,\"sessionKey\":\"t1\"}}", game.next());
    }

    @Test
    public void purchasesSyncSplitsOwnedFromNotOwned() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        PurchaseCache.PurchaseData data = new Gson().fromJson(
                "{\"purchases\":[{\"id\":\"a\",\"token\":\"ta\",\"ttlSeconds\":100},{\"id\":\"b\",\"token\":\"tb\"}]}",
                PurchaseCache.PurchaseData.class);
        // With the activity set up, billing is connected. ttlSeconds 100 becomes expireTime 100000
        // (seconds × 1000), and a purchase without ttlSeconds gets 0.
        PurchaseCache.getInstance().setData(data);
        // with billing up every SKU counts as owned: requiresAcknowledgeSku compares with ""
        assertEquals(Arrays.asList("sendEventList([])",
                "sendQueryList([{\"id\":\"a\",\"expireTime\":100000},{\"id\":\"b\",\"expireTime\":0}])"), ConchJNI.scripts);
        ConchJNI.scripts.clear();
        // Destroying the activity takes billing down, so the same data now goes to the event list,
        // with each token as orderId, and the query list is empty.
        controller.pause().stop().destroy();
        PurchaseCache.getInstance().setData(data);
        assertEquals(Arrays.asList("sendEventList([{\"id\":\"a\",\"orderId\":\"ta\"},{\"id\":\"b\",\"orderId\":\"tb\"}])",
                "sendQueryList([])"), ConchJNI.scripts);
    }
}
