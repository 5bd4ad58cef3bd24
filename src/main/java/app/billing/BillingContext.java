/*
 * Package-wide mutable statics shared by billing code: activity, callback and key.
 */
package app.billing;

import android.app.Activity;

// 支付模块的全局状态
class BillingContext {
    static Activity activity;
    static BillingCallback callback;
    static String publicKey;
}
