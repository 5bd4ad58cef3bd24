/*
 * Singleton holding purchase data as a list of AdResponse.AdItem entries.
 */
package profile;

import java.util.List;

import app.api.AdResponse;
import app.events.EventBus;
import app.events.EventType;

// 服务器记录的购买；填入后通知同步
public class PurchaseCache {

    private static final PurchaseCache INSTANCE = new PurchaseCache();

    public static class PurchaseData {
        public List<AdResponse.AdItem> purchases;
    }

    public volatile PurchaseData data;

    public static PurchaseCache getInstance() {
        return INSTANCE;
    }

    public void setData(PurchaseData data) {
        this.data = data;
        // Posted on every set with a null payload, so listeners must read the public data field
        // themselves.
        EventBus.getInstance().post(EventType.SYNC_PURCHASES, null);
    }
}
