/*
 * Singleton that turns game billing calls into server requests. Each method fills one request
 * model, sends it through ConnectionManager.sendEvent and returns that call's boolean result. The
 * two methods that parse caller-supplied JSON log the cause and return false without sending when
 * parsing fails. No state is kept between calls.
 */
package billing;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.CodeListRequest;
import app.model.EmptyRequest;
import app.model.ProductDetails;
import app.model.ProductListResponse;
import app.model.PurchaseRequest;
import app.model.SkuListRequest;
import net.alvalix.ConnectionManager;

// 游戏订单：每个调用向游戏服务器发送一条消息
public class OrderManager {

    private static final String TAG = "OrderManager";
    /**
     * Key read from the price map in create to fill the request's currency field.
     */
    public static final String CURRENCY_KEY = "currency";

    private static final OrderManager INSTANCE = new OrderManager();

    public static OrderManager getInstance() {
        return INSTANCE;
    }

    public boolean updateConfig(List<Integer> ids) {
        CodeListRequest request = new CodeListRequest();
        request.data.codeList = ids;
        return ConnectionManager.getInstance().sendEvent(request);
    }

    public boolean create(int id, Map<String, String> prices) {
        PurchaseRequest request = new PurchaseRequest();
        // The numeric id goes out as decimal text, so 42 becomes "42".
        request.data.orderNumber = String.valueOf(id);
        // The whole map, currency entry included, is sent as the payload; a missing currency key
        // leaves currency null.
        request.data.payload = prices;
        request.data.currency = prices.get(CURRENCY_KEY);
        return ConnectionManager.getInstance().sendEvent(request);
    }

    public boolean createStuff(int id, String orderId) {
        ProductDetails request = new ProductDetails();
        request.data.id = id;
        // The order id travels in the request's title field.
        request.data.title = orderId;
        return ConnectionManager.getInstance().sendEvent(request);
    }

    public boolean restore() {
        // The EmptyRequest is sent with no fields set here.
        return ConnectionManager.getInstance().sendEvent(new EmptyRequest());
    }

    public boolean orderHistory(String gameOrderList) {
        SkuListRequest request = new SkuListRequest();
        request.data.skuList = new ArrayList<>();
        try {
            // Elements are read with getString, so ["a","b"] sends skuList [a, b]; text that is
            // not a JSON array returns false.
            JSONArray orders = new JSONArray(gameOrderList);
            for (int i = 0; i < orders.length(); i++) {
                request.data.skuList.add(orders.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad order list", e);
            // Nothing is sent for a malformed list, even one that was partly read.
            return false;
        }
        return ConnectionManager.getInstance().sendEvent(request);
    }

    public boolean updateOrderState(String param) {
        ProductListResponse request = new ProductListResponse();
        try {
            // Gson fills the nested data object directly from the caller's JSON; a "null" string
            // yields null data, which is still sent.
            request.data = new Gson().fromJson(param, ProductListResponse.ProductListData.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "bad order state", e);
            return false;
        }
        return ConnectionManager.getInstance().sendEvent(request);
    }
}
