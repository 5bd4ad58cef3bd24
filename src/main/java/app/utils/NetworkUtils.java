/*
 * Static helpers for connectivity and host names. The availability and type checks share one
 * lookup of the active network through the NetworkInfo API, returning false or -1 when there is no
 * context, service or active network. getDefaultHost takes the host of the first configured game
 * server URL. isValidHost checks a candidate against a dotted-label pattern.
 */
package app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.GameServers;

import java.util.regex.Pattern;

// 网络状态与服务器主机名工具
public class NetworkUtils {

    /**
     * Labels hold letters, digits and inner hyphens, joined by single dots. For example a-1.b
     * matches, while -a.b and a..b do not; dotted IPv4 text matches as plain labels.
     */
    private static final Pattern HOST = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // -1 means no network; otherwise the value is a ConnectivityManager type constant such as
        // TYPE_WIFI.
        return info != null ? info.getType() : -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * 第一个游戏服务器地址的主机名
     */
    public static String getDefaultHost() {
        // No configured servers gives an empty string rather than an exception.
        if (GameServers.urls.length == 0) {
            return "";
        }
        String host = Uri.parse(GameServers.urls[0]).getHost();
        // A URL without a host part also gives an empty string.
        return host != null ? host : "";
    }

    /**
     * 非空的主机名或 IP 地址
     */
    public static boolean isValidHost(String host) {
        // Null or empty input fails before the pattern runs; host:port text does not match.
        return !TextUtils.isEmpty(host) && HOST.matcher(host).matches();
    }
}
