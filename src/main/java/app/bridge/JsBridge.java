/*
 * Exposes static entry points that the LayaAir script layer calls into native code for ads,
 * analytics events, billing, order tracking, locale, network and time queries, vibration and store
 * links. Most methods write a verbose log line under TAG and then hand off to a singleton manager
 * or SDK helper. Ad display, MobclickAgent events, vibration and store links are posted to the
 * handler from MainHandlerHolder, while queries and Tracker or billing calls run on the caller's
 * thread. Many queries come in pairs: one returns the value directly, and the check or send
 * variant computes the same value and passes it back through ExportJavaFunction.CallBackToJS with
 * the caller's callback handle. init sets the GameConfig flag and schedules the startup tasks.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.ErrorReporter;
import com.appsflyer.AppLovinHelper;
import com.google.gson.Gson;
import util.MainHandlerHolder;
import com.umeng.analytics.MobclickAgent;

import app.analytics.Tracker;
import ads.AdManager;
import app.billing2.BillingManager;
import billing.OrderManager;
import clock.ServerClock;
import app.codec.StringDecoder;
import app.config.IpLocator;
import typetoken.TypeToken;
import app.billing.BillingApi;
import go.CommonUtils;
import utils.InitTask;
import app.utils.NetworkUtils;
import app.analytics.AppInfo;
import app.utils.VibrationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Shared tag for every Log call in this class.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * 初始化
     */
    public static void init(String adjustId) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The initialized flag is set at once, before the deferred startup work below has run.
        GameConfig config = GameConfig.getInstance();
        config.initialized = true;

        // Startup is deferred by 10 ms on the handler, so init returns to the script right away.
        // InitTask executes before StartupManager starts, and both run on the handler's thread.
        MainHandlerHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InitTask.getInstance().execute();
                StartupManager.getInstance().start();
            }
        }, 10);
    }

    /**
     * 登陆事件
     */
    public static void onLoginSuccess(final String signature, final String uid) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Login data is forwarded to Tracker unchanged.
        Tracker.onLoginSuccess(signature, uid);
    }

    /* ========== 广告相关 ========== */

    /**
     * 是否有激励视频广告
     */
    public static boolean hasRewardedVideoAd(final String placement) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Queries AdManager on the caller's thread, unlike the show methods, which post to the
        // handler.
        return AdManager.getInstance().hasRewardedVideo(placement);
    }

    /**
     * 检测是否有激励视频广告
     */
    public static void checkRewardedVideoAd(Object callback, final String placement) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        boolean value = AdManager.getInstance().hasRewardedVideo(placement);

        // Gives the same answer as hasRewardedVideoAd, delivered through CallBackToJS; the
        // callback object is passed through untouched.
        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), value);
    }

    /**
     * 播放激励视频广告
     */
    public static void showRewardedVideoAd(final String placement) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Posting moves the show call onto the handler's looper, whatever thread the script calls
        // from.
        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showRewardedVideo(placement);
            }
        });
    }

    /**
     * 是否有插页广告
     */
    public static boolean hasInterstitialAd(final String placement) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        return AdManager.getInstance().hasInterstitialAd(placement);
    }

    /**
     * 查看是否有插屏广告
     */
    public static void checkInterstitialAd(Object callback, final String placement) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The check runs on the caller's thread, and only the result delivery goes through
        // CallBackToJS.
        boolean value = AdManager.getInstance().hasInterstitialAd(placement);

        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), value);
    }

    /**
     * 播放插页广告
     */
    public static void showInterstitialAd(final String placement) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showInterstitialAd(placement);
            }
        });
    }

    /**
     * 展示横幅广告
     */
    public static void showBannerAd(final int position) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The position value is passed through as-is; AdManager.showBannerAd defines what it
        // means.
        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBannerAd(position);
            }
        });
    }

    /**
     * 隐藏横幅广告
     */
    public static void dismissBannerAd() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The banner is destroyed, not merely hidden, so a later showBannerAd goes back
                // through AdManager.
                AdManager.getInstance().destroyBanner();
            }
        });
    }

    /* ========== 事件相关 ========== */

    /**
     * 数值型事件记录
     */
    public static void logEvent(String event) {

        // Defaults the flag to false.
        logEvent(event, false);
    }

    /**
     * 数值型事件记录，带标志
     */
    public static void logEvent(String event, boolean flag) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + event + StringDecoder.decode(new byte[]{}, "") + flag);

        // An event name equal to the decoded guard string is logged but never reaches Tracker.
        if (StringDecoder.decode(new byte[]{}, "").equals(event))
            return;

        // Each call counts as a single occurrence, so the value passed is always 1.
        Tracker.logCountEvent(event, 1, flag);
    }

    /**
     * 标签型事件记录
     */
    public static void logEventStatus(String event, String label) {

        logEventStatus(event, label, false);
    }

    /**
     * 标签型事件记录，带标志
     */
    public static void logEventStatus(String event, String label, boolean flag) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + event + StringDecoder.decode(new byte[]{}, "") + label + StringDecoder.decode(new byte[]{}, "") + flag);

        // The same guard as in logEvent drops the event before it reaches Tracker.
        if (StringDecoder.decode(new byte[]{}, "").equals(event))
            return;

        Tracker.logLabelEventWithFlag(event, label, flag);
    }

    /**
     * 以 json 字符串传递的数据事件记录
     */
    public static void logEventNormal(String event, String data) {

        logEventNormal(event, data, false);
    }

    /**
     * 以 json 字符串传递的数据事件记录，带标志
     */
    public static void logEventNormal(String event, String data, boolean flag) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + event + StringDecoder.decode(new byte[]{}, "") + flag);

        // Null or empty data is logged as an error and dropped, so Tracker never gets a map from
        // this path in that case.
        if (TextUtils.isEmpty(data)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        try {

            // The JSON text is parsed into a HashMap through the type token. Malformed JSON
            // throws, the exception is caught, its stack trace is printed and nothing is tracked.
            HashMap<String, Object> map = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            Tracker.logMapEventWithFlag(event, map, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 键值对类型事件记录
     */
    public static void logEventNormal(String event, Map<String, Object> data) {

        logEventNormal(event, data, false);
    }

    /**
     * 键值对类型事件记录，带标志
     */
    public static void logEventNormal(String event, Map<String, Object> data, boolean flag) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + event + StringDecoder.decode(new byte[]{}, "") + flag);

        // The map is handed over without the null or empty check that the JSON overload applies.
        Tracker.logMapEventWithFlag(event, data, flag);
    }

    /**
     * 只输出日志
     */
    public static void setLogDebug(boolean debug) {

        // Only logs the value; no state is changed.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + debug);
    }

    public static void reportError(String error) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The error text goes to ErrorReporter unchanged.
        ErrorReporter.reportError(error);
    }

    /* ========== 数据报告 ========== */

    /**
     * 事件统计，不带参数
     */
    public static void onEvent(String event) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {

                // MobclickAgent receives the context held by MainHandlerHolder; the event name is
                // captured by the posted Runnable.
                MobclickAgent.onEvent(MainHandlerHolder.getContext(), event);
            }
        });
    }

    /**
     * 事件统计，带一个参数
     */
    public static void onEvent(String event, String label) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {

                MobclickAgent.onEvent(MainHandlerHolder.getContext(), event, label);
            }
        });
    }

    /**
     * 事件统计，带一组参数
     */
    public static void onEventMap(String event, String params) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Parsing happens on the caller's thread. If parseJsonToMap returns null, nothing is
        // posted at all, unlike onEventValue, which falls back to an empty map.
        final Map<String, String> map = CommonUtils.parseJsonToMap(params);

        if (map != null) {
            MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    MobclickAgent.onEvent(MainHandlerHolder.getContext(), event, map);
                }
            });
        }
    }

    public static void onEventMap(String event, Map<String, String> params) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // A null map is silently dropped.
        if (params != null) {
            MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    MobclickAgent.onEvent(MainHandlerHolder.getContext(), event, params);
                }
            });
        }
    }

    /**
     * 事件统计，参数解析失败时使用空参数
     */
    public static void onEventValue(String event, String params, int value) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        Map<String, String> map = CommonUtils.parseJsonToMap(params);
        // A failed parse becomes an empty map, so the numeric value is still reported. For
        // example, unparsable params with value 5 still send the event with 5 and no attributes.
        if (map == null) {
            map = new HashMap<>();
        }
        onEventValue(event, map, value);
    }

    public static void onEventValue(String event, Map<String, String> params, int value) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Always non-null when reached from the String overload; only direct callers can hit the
        // null branch.
        if (params != null) {
            MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    MobclickAgent.onEventValue(MainHandlerHolder.getContext(), event, params, value);
                }
            });
        }
    }

    /* ========== 游戏自定义 ========== */

    public static void gameLog(String info) {

        // Script-supplied text is written straight to the verbose log.
        Log.v(TAG, info);
    }

    /**
     * 查看支付是否初始化完成
     */
    public static boolean isBillingInitSuccess() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reads BillingManager state, while launchBillingFlow goes through a different class,
        // BillingApi.
        return BillingManager.getInstance().isBillingInitSuccess();
    }

    /**
     * 查看支付是否初始化完成
     */
    public static void checkBillingInitSuccess(Object callback) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Same check as isBillingInitSuccess, with the result sent back through the callback.
        boolean result = BillingManager.getInstance().isBillingInitSuccess();

        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * 打开支付页面
     */
    public static void launchBillingFlow(String skus) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + skus);

        // The SKU string is passed raw and not posted, so BillingApi runs on the caller's thread.
        BillingApi.launchBillingFlow(skus);
    }

    /**
     * 消耗支付购买的商品
     */
    public static void consumeBillingIapPurchase(String jsonPurchase) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + jsonPurchase);

        // The purchase arrives as a JSON string; BillingManager does any parsing.
        BillingManager.getInstance().consumeBillingIapPurchase(jsonPurchase);
    }

    public static boolean isNetworkAvailable() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Uses the context held by MainHandlerHolder.
        return NetworkUtils.isNetworkAvailable(MainHandlerHolder.getContext());
    }

    /**
     * 检测是否有网
     */
    public static void checkNetworkAvailable(Object callback) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        boolean result = NetworkUtils.isNetworkAvailable(MainHandlerHolder.getContext());

        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * 获取用户语言
     */
    public static String countryLanguageCode() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Reads the locale from the resource configuration, not from Locale.getDefault as
        // countryCode does, so the two sources can disagree.
        String result = MainHandlerHolder.getContext().getResources().getConfiguration().locale.toString();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);

        if (!TextUtils.isEmpty(result)) {
            // One replace normalizes the text, then a regex split follows. A value that splits
            // into three or more pieces keeps only the first two, joined by the decoded separator,
            // and the rest is dropped. Values with one or two pieces keep their replaced form.
            result = result.replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            String[] split = result.split(StringDecoder.decode(new byte[]{}, ""));
            if (split.length > 2) {
                result = split[0] + StringDecoder.decode(new byte[]{}, "") + split[1];
            }
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);
        return result;
    }

    /**
     * 发送用户语言
     */
    public static void sendCountryLanguageCode(Object callback) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Delegates to countryLanguageCode, so both paths share the same normalization.
        String result = countryLanguageCode();

        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * 获取用户的地区
     */
    public static String countryCode() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Locale.getCountry returns an empty string when the default locale has no region.
        String result = Locale.getDefault().getCountry();

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);

        return result;
    }

    /**
     * 获取用户的地区
     */
    public static void sendCountryCode(Object callback) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        String result = countryCode();

        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * 获取 ip 地区
     */
    public static String ipCountryCode() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Returns whatever IpLocator holds at call time; no lookup is awaited here.
        String result = IpLocator.getInstance().getIpCountryCode();

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);

        return result;
    }

    /**
     * 发送 ip 地区
     */
    public static void sendIpCountryCode(Object callback) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Queries IpLocator directly instead of going through ipCountryCode, so only this method's
        // log line is written.
        String result = IpLocator.getInstance().getIpCountryCode();

        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * 获取服务器时间
     */
    public static double serverTimeMillis() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The millisecond value is widened to double for the script side. Epoch milliseconds,
        // around 1.7e12, sit far below 2^53 (about 9.0e15), so no precision is lost.
        return ServerClock.getInstance().currentTimeMillis();
    }

    /**
     * 获取服务器时间
     */
    public static long serverTimeMillisLong() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        return ServerClock.getInstance().currentTimeMillis();
    }

    /**
     * 发送服务器时间
     */
    public static void sendServerTimeMillis(Object callback) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        long result = ServerClock.getInstance().currentTimeMillis();

        // Sends the long value itself through the callback.
        ExportJavaFunction.CallBackToJS(callback, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * 显示第三方广告平台调试面板
     */
    public static void showMediationDebugger() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {
            // Uses the activity held in GameConfig. Any exception is caught and printed, so the
            // script call never throws from here.
            AppLovinHelper.showMediationDebugger(GameConfig.getInstance().activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ========== 震动 ========== */

    /**
     * 一次震动
     */
    public static void vibrateOneShot(final int milliseconds, final int amplitude) {
        // Vibration calls write no log, unlike the other entry points, and forward duration and
        // amplitude unchanged.
        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                VibrationUtils.vibrateOneShot(MainHandlerHolder.getContext(), milliseconds, amplitude);
            }
        });
    }


    /**
     * 模式震动
     */
    public static void vibrateWaveform(final String pattern, final int repeat) {
        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The pattern stays a string here; VibrationUtils interprets it and the repeat
                // value.
                VibrationUtils.vibrateWaveform(MainHandlerHolder.getContext(), pattern, repeat);
            }
        });
    }

    /**
     * 取消震动
     */
    public static void vibrateCancel() {
        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                VibrationUtils.cancel(MainHandlerHolder.getContext());
            }
        });
    }



    /* ========== PMAX ========== */

    public static void pMaxGetConfig(String json) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Collects the ids found before any failure.
        List<Integer> idList = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(json);

            // The array is read under a key decoded from a byte table; a missing key throws and
            // leaves the list empty.
            JSONArray arr = jsonObject.getJSONArray(StringDecoder.decode(new byte[]{90, 88, 8, 95, 104, 15, 93, 68}, ""));
            for (int i = 0; i < arr.length(); i++) {
                // Each element is cast to Integer. With [3, 7, 5000000000], org.json yields a Long
                // for the third value, so the cast throws after 3 and 7 have been added, and [3,
                // 7] is still sent.
                idList.add((Integer) arr.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a non-empty list updates OrderManager, so bad or empty input leaves its previous
        // config in place.
        if (idList.size() > 0) {
            OrderManager.getInstance().updateConfig(idList);
        }
    }

    public static void pMaxCreate(int id, String price, String currencySymbol) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {

            Map<String, String> map = new HashMap<>();
            // The price is always stored; the currency symbol is added only when it is non-empty.
            map.put(StringDecoder.decode(new byte[]{}, ""), price);
            if (!TextUtils.isEmpty(currencySymbol)) {
                map.put(StringDecoder.decode(new byte[]{}, ""), currencySymbol);
            }
            // Exceptions from building the map or from OrderManager.create are caught and printed.
            OrderManager.getInstance().create(id, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stuffCreate(int id, final String orderId) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {
            // The order id is passed through; failures are caught and printed.
            OrderManager.getInstance().createStuff(id, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restorePurchases() {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // No try/catch here, unlike the create methods, so exceptions reach the caller.
        OrderManager.getInstance().restore();
    }

    public static void orderHistory(String gameOrderList) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The order list string is passed raw to OrderManager.
        OrderManager.getInstance().orderHistory(gameOrderList);
    }

    public static void updateOrderState(String param) {

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The state parameter is passed raw, and exceptions are not caught.
        OrderManager.getInstance().updateOrderState(param);
    }

    /* ========== 应用商店 ========== */

    /**
     * 包名为空时使用本应用的包名
     */
    public static void openAppInPlay(final String packageName){

        MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Null or empty input falls back to this app's own package name.
                String targetPackageName = packageName;
                if (TextUtils.isEmpty(targetPackageName))
                    targetPackageName = AppInfo.getPackageName(MainHandlerHolder.getContext());
                // Opens the store link using the GameConfig activity and the store parameter from
                // IpLocator.
                CommonUtils.openDeepLink(GameConfig.getInstance().activity, targetPackageName, IpLocator.getInstance().getStoreParam());
            }
        });
    }
}
