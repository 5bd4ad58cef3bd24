/*
 * Singleton that drives AppContext session states from socket events. init and any close or
 * failure set DISCONNECTED; open sets AUTHENTICATING and sends a device report; each well-formed
 * message sets CONNECTED. A frame is UTF-8 JSON with type and payload. config, profile and
 * purchases payloads are deserialized by Gson into their caches before the message is posted to
 * the EventBus as RESPONSE_MESSAGE. Frames that fail to parse are logged and dropped with no state
 * change.
 */
package app.status;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

import app.analytics.AppInfo;
import app.api.ConfigResponse;
import app.events.EventBus;
import app.events.EventType;
import app.model.ReportRequest;
import app.model2.ResponseMessage;
import net.alvalix.AppContext;
import net.alvalix.ConnectionManager;
import okio.ByteString;
import profile.ConfigCache;
import profile.ProfileStore;
import profile.PurchaseCache;
import util.MainHandlerHolder;

// 游戏服务器会话的状态机：连上后认证并发送设备报告，收到第一条消息即为已连接，消息分发到事件总线与资料缓存
public class ConnectionStatus {

    private static final String TAG = "ConnectionStatus";
    /**
     * Type strings are compared exactly, including case.
     */
    private static final String TYPE_CONFIG = "config";
    private static final String TYPE_PROFILE = "profile";
    private static final String TYPE_PURCHASES = "purchases";

    private static final ConnectionStatus INSTANCE = new ConnectionStatus();

    /**
     * One Gson instance is reused for every payload.
     */
    private final Gson gson = new Gson();

    public static ConnectionStatus getInstance() {
        return INSTANCE;
    }

    public void init() {
        AppContext.getInstance().setState(AppContext.SessionState.DISCONNECTED);
    }

    public void onOpen() {
        AppContext.getInstance().setState(AppContext.SessionState.AUTHENTICATING);
        // The report goes out as soon as the socket opens; the state stays AUTHENTICATING until a
        // message arrives.
        ConnectionManager.getInstance().sendEvent(buildReport());
    }

    public void onMessage(ByteString frame) {
        ResponseMessage message = new ResponseMessage();
        try {
            // Text that is not a JSON object throws here and is caught below.
            JSONObject json = new JSONObject(frame.string(StandardCharsets.UTF_8));
            // optString gives an empty type when the key is missing, which matches none of the
            // branches.
            message.type = json.optString("type");
            // A missing payload becomes the text "null" through String.valueOf; an object payload
            // becomes its JSON text, for example {"a":1}.
            message.payload = String.valueOf(json.opt("payload"));
        } catch (Exception e) {
            Log.e(TAG, "bad message", e);
            return;
        }
        // Any well-formed message, even one of an unknown type, marks the session connected.
        AppContext.getInstance().setState(AppContext.SessionState.CONNECTED);
        if (TYPE_CONFIG.equals(message.type)) {
            // Gson errors here fall outside the try block and propagate to the caller; a "null"
            // payload deserializes to null and is passed on as is.
            ConfigCache.getInstance().setConfigData(gson.fromJson(message.payload, ConfigResponse.ConfigResult.class));
        } else if (TYPE_PROFILE.equals(message.type)) {
            ProfileStore.getInstance().setData(gson.fromJson(message.payload, ProfileStore.Profile.class));
        } else if (TYPE_PURCHASES.equals(message.type)) {
            PurchaseCache.getInstance().setData(gson.fromJson(message.payload, PurchaseCache.PurchaseData.class));
        }
        // Posted after the caches are updated, so listeners see fresh cached data; unknown types
        // are still posted.
        EventBus.getInstance().post(EventType.RESPONSE_MESSAGE, message);
    }

    public void onClose(int code, String reason) {
        AppContext.getInstance().setState(AppContext.SessionState.DISCONNECTED);
    }

    public void onFailure(String error) {
        AppContext.getInstance().setState(AppContext.SessionState.DISCONNECTED);
    }

    private ReportRequest buildReport() {
        Context context = MainHandlerHolder.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ReportRequest report = new ReportRequest();
        // Seconds since the epoch, not milliseconds, narrowed to int.
        report.data.timestamp = (int) (System.currentTimeMillis() / 1000L);
        report.data.isDebug = AppInfo.isDebug(context);
        // Raw pixel size of the display metrics in the current orientation.
        report.data.deviceInfo.screenWidth = metrics.widthPixels;
        report.data.deviceInfo.screenHeight = metrics.heightPixels;
        report.data.deviceInfo.densityDpi = metrics.densityDpi;
        report.data.deviceInfo.brand = Build.BRAND;
        report.data.deviceInfo.model = Build.MODEL;
        report.data.deviceInfo.manufacturer = Build.MANUFACTURER;
        // osBuild is the release text, while sdkVersion is the numeric API level.
        report.data.deviceInfo.osBuild = Build.VERSION.RELEASE;
        report.data.deviceInfo.sdkVersion = Build.VERSION.SDK_INT;
        // Locale.toString gives forms such as en_US.
        report.data.deviceInfo.locale = Locale.getDefault().toString();
        report.data.deviceInfo.ver = AppInfo.getVersionName(context);
        return report;
    }
}
