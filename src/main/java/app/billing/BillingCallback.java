/*
 * Callbacks that hand purchase data, signed orders and connection codes back.
 */
package app.billing;

// 支付流程回调给业务层
public interface BillingCallback {
    void onPurchaseData(String purchaseData);

    void onOrderReceived(String json, String signature);

    void onConnectionState(int responseCode);

    void dispatchPending();
}
