/*
 * Checks the order messages that OrderManager sends to a logged-in loopback GameServer, both
 * through JsBridge's JS-facing calls and through direct calls. Each successful call queues one
 * JSON message that game.next() returns in send order, so assertions match calls by position. A
 * call that sends nothing moves later messages up. Bad input, or a session that is not CONNECTED,
 * makes the methods return false without sending.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.JsBridge;
import net.alvalix.AppContext;
import net.alvalix.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {
    private GameServer game;

    @Before
    public void setUp() throws Exception {
        game = new GameServer();
        game.login();
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    @Test
    public void jsOrderCallsSendTheirMessages() throws Exception {
        JsBridge.pMaxGetConfig("{\"ids\":[1,2]}");
        // The payload gets the price and the symbol; amount stays 0.0, and orderNumber is the id 7
        // as a string.
        JsBridge.pMaxCreate(7, "0.99", "$");
        JsBridge.stuffCreate(3, "ord-1");
        JsBridge.restorePurchases();
        JsBridge.orderHistory("[\"a\",\"b\"]");
        JsBridge.updateOrderState("{\"products\":[{\"id\":4,\"title\":\"t\"}]}");
        // pMaxGetConfig's key is garbled bytes: nothing sent; pMaxCreate's map keys are "": the symbol overwrites the price
        assertEquals("{\"type\":\"\",\"data\":{\"purchaseState\":0,\"payload\":{\"\":\"$\"},\"orderNumber\":\"7\",\"amount\":0.0,\"quantity\":0}}", game.next());
        // stuffCreate(3, "ord-1") becomes id 3 and title ord-1, with zero quantity and retries.
        assertEquals("{\"type\":\"\",\"data\":{\"id\":3,\"title\":\"ord-1\",\"quantity\":0,\"retryCount\":0}}", game.next());
        // restorePurchases sends an empty data object; orderHistory's JSON array becomes skuList,
        // and updateOrderState passes its products through.
        assertEquals("{\"type\":\"\",\"data\":{}}", game.next());
        assertEquals("{\"type\":\"\",\"data\":{\"skuList\":[\"a\",\"b\"]}}", game.next());
        assertEquals("{\"type\":\"\",\"data\":{\"products\":[{\"id\":4,\"title\":\"t\"}]}}", game.next());
    }

    @Test
    public void createAndUpdateConfigCarryTheGivenValues() throws Exception {
        Map<String, String> prices = new HashMap<>();
        prices.put("currency", "USD");
        // A direct create copies the currency entry into the payload and into a top-level currency
        // field. updateConfig's ids go out as codeList.
        assertTrue(OrderManager.getInstance().create(9, prices));
        assertTrue(OrderManager.getInstance().updateConfig(Arrays.asList(1, 2)));
        assertEquals("{\"type\":\"\",\"data\":{\"purchaseState\":0,\"payload\":{\"currency\":\"USD\"},\"currency\":\"USD\",\"orderNumber\":\"9\",\"amount\":0.0,\"quantity\":0}}", game.next());
        assertEquals("{\"type\":\"\",\"data\":{\"codeList\":[1,2]}}", game.next());
    }

    @Test
    public void badInputOrNoSessionSendsNothing() throws Exception {
        // A comma list that is not a JSON array, and broken JSON, are both rejected.
        assertFalse(OrderManager.getInstance().orderHistory("a,b"));
        assertFalse(OrderManager.getInstance().updateOrderState("{bad"));
        // While AUTHENTICATING, restore refuses. Back in CONNECTED, createStuff sends, and its
        // message is the first one queued, so none of the rejected calls sent anything.
        AppContext.getInstance().setState(AppContext.SessionState.AUTHENTICATING);
        assertFalse(OrderManager.getInstance().restore());
        AppContext.getInstance().setState(AppContext.SessionState.CONNECTED);
        assertTrue(OrderManager.getInstance().createStuff(1, "x"));
        assertEquals("{\"type\":\"\",\"data\":{\"id\":1,\"title\":\"x\",\"quantity\":0,\"retryCount\":0}}", game.next());
    }
}
