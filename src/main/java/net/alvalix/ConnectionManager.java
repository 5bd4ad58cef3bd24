/*
 * Owns the app's single WebSocket session: connect() builds the server URL list once, cancels any
 * current session and asks RequestManager to open a new one, and on success installs this object
 * as that session's listener. Every listener callback drops events whose socket is not the current
 * session, so late callbacks from a replaced socket cannot change state. Open, message, close and
 * failure events are forwarded to ConnectionStatus, and close and failure also clear the session
 * and post an EventBus event. Outgoing text and binary frames go through the current session and
 * report false when there is none.
 */
package net.alvalix;

import com.google.gson.Gson;

import app.codec.StringDecoder;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import util.MainHandlerHolder;
import com.appsflyer.GameServers;

import app.analytics.StoredIds;
import app.model.ErrorResponse;
import app.model.ReportRequest;
import app.model2.GenericMessage;
import app.request.RequestManager;
import app.request.Session;
import app.utils.Logger;
import app.utils.NetworkUtils;
import app.analytics.AppInfo;

import okio.ByteString;

import app.events.EventBus;
import app.events.EventType;

import app.status.ConnectionStatus;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.Response;

public class ConnectionManager extends WebSocketListener {

  /**
   * Created lazily by getInstance on first use; every caller shares this one object.
   */
  private static ConnectionManager instance = null;
  private static String TAG = "";

  static {
    TAG = StringDecoder.decode(new byte[]{}, "");
  }

  /**
   * Built on the first connect() and reused on later calls, so the debug check and server list are
   * read only once.
   */
  String[] urls;
  private Session connection;
  private String url = "";
  private boolean fallbackRequested = false;
  private String fallbackHost = null;
  public String getUrl() {
    return url;
  }
  public static ConnectionManager getInstance() {
    if (null == instance) {
      instance = new ConnectionManager();
    }
    return instance;
  }

  public void init() {
    ConnectionStatus.getInstance().init();
  }

  /**
   * Picks the host in priority order: the host inside the stored user id, then a host set by
   * setFallbackHost, then the NetworkUtils default. A non-empty user id whose host cannot be
   * extracted yields "" instead of falling through to the fallback.
   */
  private String resolveHost() {
    String host;
    String userInfo = StoredIds.getStoredUserId();

    if (!TextUtils.isEmpty(userInfo)) {
      host = extractHost(userInfo);
      Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + host);
    } else {
      if (fallbackHost == null) {
        host = NetworkUtils.getDefaultHost();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + host);
      } else {
        host = fallbackHost;
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + host);
      }
    }
    return host;
  }

  /**
   * Splits the user id on a fixed separator and returns the last piece, but only when there are at
   * least two pieces and NetworkUtils accepts it as a host; otherwise "".
   */
  private String extractHost(String userInfo) {
    if (TextUtils.isEmpty(userInfo)) {
      return "";
    }
    if (!TextUtils.isEmpty(userInfo) && userInfo.contains(StringDecoder.decode(new byte[]{}, ""))) {
      String[] userInfos = userInfo.split(StringDecoder.decode(new byte[]{}, ""));
      if (userInfos.length > 1) {
        String host = userInfos[userInfos.length - 1];
        if (NetworkUtils.isValidHost(host)) {
          return host;
        }
      }
    }
    return "";
  }

  public void connect() {
    if (this.urls== null) {
      // One URL per GameServers entry: the base, then a path chosen by whether the build is debug,
      // then a fixed tail.
      urls = new String[GameServers.urls.length];
      String prod = StringDecoder.decode(new byte[]{}, "");
      if (AppInfo.isDebug(MainHandlerHolder.getContext())) {
        prod = StringDecoder.decode(new byte[]{}, "");
      }
      for (int i = 0; i < urls.length; i++) {
        urls[i] = GameServers.urls[i] + prod + StringDecoder.decode(new byte[]{}, "");
        Logger.d(TAG, urls[i]);
      }
    }
    // Nulling the field before cancelling makes the cancelled socket's later callbacks fail the
    // identity check in the listener methods.
    WebSocket oldConn = this.connection;
    this.connection = null;
    if (oldConn != null) {
      oldConn.cancel();
    }

    RequestManager.getInstance().start(urls, new RequestManager.Listener() {
      @Override
      public void onSuccess(Session conn, Response response) {
        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        fallbackRequested = false;
        fallbackHost = null;
        // The field must be set before onOpen runs, because onOpen's guard only passes for the
        // current session.
        url = conn.getUrl();
        connection = conn;
        conn.setListener(ConnectionManager.this);
        ConnectionManager.this.onOpen(conn, response);
      }

      @Override
      public void onFailure() {
        // This passes onClosed's identity guard because connect() already nulled the connection,
        // so a failed attempt is reported as a close with code 0.
        ConnectionManager.this.onClosed(null, 0, "");
      }
    });
  }

  boolean send(String data) {
    WebSocket conn = this.connection;
    if (conn == null) {
      return false;
    }

    return conn.send(data);
  }

  /**
   * Before login only ErrorResponse and ReportRequest may go out; anything else returns false
   * unsent. The event is serialized to JSON with Gson and sent as a text frame.
   */
  public boolean sendEvent(GenericMessage event) {
    if (!(event instanceof ErrorResponse) && !(event instanceof ReportRequest)
        && !(AppContext.getInstance().isLoggedIn())) {
      return false;
    }
    String json = new Gson().toJson(event);
    return send(json);
  }

  /**
   * Returns false when there is no session or when sending throws.
   */
  public boolean sendBinary(byte[] data) {
    try {
      Session conn = this.connection;
      if (conn == null) {
        return false;
      }
      return conn.sendBytes(ByteString.of(data));
    } catch (Exception ex) {
    }
    return false;
  }

  @Override
  public void onOpen(WebSocket connection, Response response) {
    if (this.connection != connection) {
      return;
    }
    Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));
    ConnectionStatus.getInstance().onOpen();
  }

  @Override
  public void onMessage(WebSocket connection, ByteString frame) {
    if (this.connection != connection) {
      return;
    }
    ConnectionStatus.getInstance().onMessage(frame);
  }

  @Override
  public void onClosing(WebSocket connection, int code, String reason) {
    if (this.connection != connection) {
      return;
    }
    Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));
  }

  @Override
  public void onClosed(WebSocket connection, int code, String reason) {
    if (this.connection != connection) {
      return;
    }
    // After clearing, any further callback from this same socket fails the identity guard, so
    // close or failure is reported once.
    this.clearConnection();
    Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));

    ConnectionStatus.getInstance().onClose(code, reason);
    EventBus.getInstance().post(EventType.CONNECTION_CLOSED, null);
  }

  private void clearConnection() {
    this.connection = null;
  }

  @Override
  public void onFailure(WebSocket connection, Throwable t, @Nullable Response response) {
    if (this.connection != connection) {
      return;
    }
    this.clearConnection();
    Logger.d(TAG, StringDecoder.decode(new byte[]{}, ""));

    ConnectionStatus.getInstance().onFailure(StringDecoder.decode(new byte[]{}, ""));
    EventBus.getInstance().post(EventType.CONNECTION_FAILED, null);
  }

  /**
   * Read by resolveHost only when no stored user id exists; a successful connect clears it again.
   */
  public void setFallbackHost(String host) {
    fallbackRequested = true;
    this.fallbackHost = host;
  }

}
