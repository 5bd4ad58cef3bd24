/*
 * Reports ad revenue from AppLovin MAX ads to analytics. reportAdRevenue normalizes the ad's
 * network name and logs a detailed value event through Tracker with the ad's unit id, revenue and
 * creative id. It then hands off to reportRevenueEvent, which sends one event name to
 * AppsFlyerReporter and then to a static method looked up by reflection. Each of those two sends
 * has its own try block, so a failure in one still lets the other run.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AppsFlyerReporter;

import app.analytics.Tracker;
import app.codec.StringDecoder;

import util.MainHandlerHolder;

import java.lang.reflect.InvocationTargetException;

public class AdRevenueTracker {

    /**
     * Log tag, set once in the static block when the class loads; only the unmatched-name branch
     * of normalizeNetworkName uses it.
     */
    private static String TAG;

    static {
        TAG = StringDecoder.decode(new byte[0], "");
    }

    /**
     * Called from the ad managers' display, click and revenue callbacks. The network name is
     * normalized once and reused, so the Tracker event and the later reports carry the same value.
     * The ad unit id fills two argument slots of the Tracker call.
     */
    public static void reportAdRevenue(String label, String type, MaxAd maxAd) {
        String networkName = normalizeNetworkName(maxAd.getNetworkName());
        Tracker.logDetailedValueEvent(StringDecoder.decode(new byte[0], ""), type, maxAd.getAdUnitId(), StringDecoder.decode(new byte[0], ""), label, maxAd.getRevenue(), StringDecoder.decode(new byte[0], ""), maxAd.getAdUnitId(), networkName, maxAd.getCreativeId());
        reportRevenueEvent(type, label, networkName);
    }

    /**
     * Maps a network name to a fixed decoded name in two steps: the first switch turns the string
     * into an index from 0 to 23, and the second turns that index into the result. A name that
     * matches no case comes back unchanged after an error log, so a non-null input never yields
     * null. A null input throws NullPointerException at hashCode.
     */
    public static String normalizeNetworkName(String networkName) {
        // Matches by hash first, then by the decoded name
        int index;
        switch (networkName.hashCode()) {
            case -2118473762:
                // The equals check guards against a different string that shares this hash; on a
                // mismatch the index is -1, which falls to the default branch of the second
                // switch.
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 7 : -1;
                break;
            case -2101398755:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 1 : -1;
                break;
            case -2101048242:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 8 : -1;
                break;
            case -1911674237:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 16 : -1;
                break;
            case -1815097323:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 17 : -1;
                break;
            case -1797095055:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 19 : -1;
                break;
            case -1721428911:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 22 : -1;
                break;
            case -1654014959:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 23 : -1;
                break;
            case -1164953351:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 12 : -1;
                break;
            case -885611305:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 5 : -1;
                break;
            case -795510179:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 13 : -1;
                break;
            case -792031545:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 4 : -1;
                break;
            case -513187163:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 2 : -1;
                break;
            case 2336756:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 10 : -1;
                break;
            case 2390490:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 11 : -1;
                break;
            case 2424269:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 14 : -1;
                break;
            case 2581482:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 18 : -1;
                break;
            case 149942051:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 9 : -1;
                break;
            case 561774310:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 3 : -1;
                break;
            case 822154038:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 6 : -1;
                break;
            case 1214795319:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 0 : -1;
                break;
            case 1536087374:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 15 : -1;
                break;
            case 1553154373:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 20 : -1;
                break;
            case 2015979731:
                index = networkName.equals(StringDecoder.decode(new byte[0], "")) ? 21 : -1;
                break;
            default:
                index = -1;
                break;
        }
        // Index numbers do not follow hash order, so adding a name needs both a new hash case
        // above and a matching index case here.
        switch (index) {
            case 0:
                return StringDecoder.decode(new byte[0], "");
            case 1:
                return StringDecoder.decode(new byte[0], "");
            case 2:
                return StringDecoder.decode(new byte[0], "");
            case 3:
                return StringDecoder.decode(new byte[0], "");
            case 4:
                return StringDecoder.decode(new byte[0], "");
            case 5:
                return StringDecoder.decode(new byte[0], "");
            case 6:
                return StringDecoder.decode(new byte[0], "");
            case 7:
                return StringDecoder.decode(new byte[0], "");
            case 8:
                return StringDecoder.decode(new byte[0], "");
            case 9:
                return StringDecoder.decode(new byte[0], "");
            case 10:
                return StringDecoder.decode(new byte[0], "");
            case 11:
                return StringDecoder.decode(new byte[0], "");
            case 12:
                return StringDecoder.decode(new byte[0], "");
            case 13:
                return StringDecoder.decode(new byte[0], "");
            case 14:
                return StringDecoder.decode(new byte[0], "");
            case 15:
                return StringDecoder.decode(new byte[0], "");
            case 16:
                return StringDecoder.decode(new byte[0], "");
            case 17:
                return StringDecoder.decode(new byte[0], "");
            case 18:
                return StringDecoder.decode(new byte[0], "");
            case 19:
                return StringDecoder.decode(new byte[0], "");
            case 20:
                return StringDecoder.decode(new byte[0], "");
            case 21:
                return StringDecoder.decode(new byte[0], "");
            case 22:
                return StringDecoder.decode(new byte[0], "");
            case 23:
                return StringDecoder.decode(new byte[0], "");
            // Unknown names are logged with a decoded prefix and returned as given, so reports
            // still carry a name.
            default:
                Log.e(TAG, StringDecoder.decode(new byte[0], "") + networkName);
                return networkName;
        }
    }

    /**
     * Builds one event name as type, then a decoded middle string, then label, and sends that same
     * name to both reporters below.
     */
    private static void reportRevenueEvent(String type, String label, String networkName) {
        markRevenue(label, type);
        String eventName = type + StringDecoder.decode(new byte[0], "") + label;
        // Any exception from AppsFlyer is printed and swallowed, so the reflective report below
        // still runs.
        try {
            AppsFlyerReporter.logEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finds a class and a method by decoded names and calls the method statically (null
        // receiver) with the app context from MainHandlerHolder, the event name and the network
        // name. If the class or method is absent at run time, or the call throws, the trace is
        // printed and this method returns normally.
        try {
            Class.forName(StringDecoder.decode(new byte[0], ""))
                    .getMethod(StringDecoder.decode(new byte[0], ""), Context.class, String.class, String.class)
                    .invoke(null, MainHandlerHolder.getContext(), eventName, networkName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void markRevenue(String label, String type) {}

}
