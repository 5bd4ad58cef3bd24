/*
 * Plain data holder with a channel string and a sku string.
 */
package tracking;

// 上报用的购买信息
public class PurchaseInfo {
    public String channel;
    public String sku;
}
