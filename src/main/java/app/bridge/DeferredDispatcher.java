/*
 * Turns native events into JavaScript calls run by the LayaAir engine. Each public method builds a
 * script of the form name(argument): placement strings become quoted JSON string literals, and
 * lists are serialized by Gson. call runs the script at once when GameConfig reports the game
 * initialized, first draining any held scripts so that order is kept; otherwise it queues the
 * script. StartupManager also calls flush when it starts. Both call and flush lock the same
 * instance, so queued and live scripts cannot interleave.
 */
package app.bridge;

import com.appsflyer.PendingOrder;
import com.appsflyer.ProductInfo;
import com.appsflyer.OwnedProduct;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;

// 回调游戏 JS：方法名即 JS 函数名，参数为 JSON；游戏调用 init 之前的调用先保存，之后按顺序发出
public class DeferredDispatcher {

    private static final DeferredDispatcher INSTANCE = new DeferredDispatcher();

    /**
     * Scripts built before initialization, kept in request order; only flush empties this list.
     */
    private final List<String> held = new ArrayList<>();

    public static DeferredDispatcher getInstance() {
        return INSTANCE;
    }

    public void logEvent(String placement) {
        // quote wraps and escapes the placement, so a placement of ab yields the script
        // logEvent("ab").
        call("logEvent", JSONObject.quote(placement));
    }

    public void onRewardedVideoAdClosed(String placement) {
        call("onRewardedVideoAdClosed", JSONObject.quote(placement));
    }

    public void onRewardedVideoAdClicked(String placement) {
        call("onRewardedVideoAdClicked", JSONObject.quote(placement));
    }

    public void onRewardedVideoAdRewarded(String placement) {
        call("onRewardedVideoAdRewarded", JSONObject.quote(placement));
    }

    public void onInterstitialAdShown(String placement) {
        call("onInterstitialAdShown", JSONObject.quote(placement));
    }

    public void onInterstitialAdClosed(String placement) {
        call("onInterstitialAdClosed", JSONObject.quote(placement));
    }

    public void onInterstitialAdClicked(String placement) {
        call("onInterstitialAdClicked", JSONObject.quote(placement));
    }

    public void onBannerAdShown(String placement) {
        call("onBannerAdShown", JSONObject.quote(placement));
    }

    public void onBannerAdClosed(String placement) {
        call("onBannerAdClosed", JSONObject.quote(placement));
    }

    public void onBannerAdClicked(String placement) {
        call("onBannerAdClicked", JSONObject.quote(placement));
    }

    public void sendHandlerList(List<ProductInfo> items) {
        // Gson renders the list as a JSON array, so an empty list gives sendHandlerList([]).
        call("sendHandlerList", new Gson().toJson(items));
    }

    public void sendHandlerQueue(List<ProductInfo> items) {
        call("sendHandlerQueue", new Gson().toJson(items));
    }

    public void sendEventList(List<PendingOrder> orders) {
        call("sendEventList", new Gson().toJson(orders));
    }

    public void sendQueryList(List<OwnedProduct> items) {
        call("sendQueryList", new Gson().toJson(items));
    }

    /**
     * Example: before init, onBannerAdShown("top") stores its script. After init, the next call of
     * any kind runs that stored script first and then its own.
     */
    private synchronized void call(String function, String argument) {
        String script = function + "(" + argument + ")";
        if (GameConfig.getInstance().initialized) {
            // Draining first keeps held scripts ahead of newer ones, even when nothing flushed
            // them at the moment init happened.
            flush();
            ConchJNI.RunJS(script);
        } else {
            held.add(script);
        }
    }

    /**
     * 游戏调用 init 之后发出保存的调用
     */
    public synchronized void flush() {
        for (String script : held) {
            ConchJNI.RunJS(script);
        }
        // Clearing after the loop means a second flush with nothing new held runs nothing.
        held.clear();
    }
}
