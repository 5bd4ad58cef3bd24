/*
 * Decides when the connection is re-attempted, reacting to EventBus events for session state,
 * network and connectivity changes. All timers run on a main-looper Handler: retryRunnable carries
 * the exponential backoff after a disconnect, and delayedConnectRunnable ends a forced wait set by
 * startDelay. While a wait is active (delaySeconds non-zero) both scheduling and connecting are
 * suppressed. init() must run first to register for events and record the starting network state.
 */
package net.alvalix;

import app.bridge.GameConfig;

import android.os.Handler;
import android.os.Looper;

import util.MainHandlerHolder;

import app.analytics.Tracker;
import app.billing2.FeatureFlags;
import app.utils.NetworkUtils;

import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;

public class ReconnectScheduler implements EventListener {

  private static ReconnectScheduler instance;
  private Handler mHandler = new Handler(Looper.getMainLooper());

  private boolean pending = false;
  /**
   * Together with retryIntervalSeconds this forms the backoff; resetBackoff returns them to 0 and
   * 1 second and cancels any queued retry.
   */
  private int failureCount = 0;
  private int retryIntervalSeconds = 1;

  private boolean networkAvailable;
  private int lastNetworkType;
  private int delaySeconds;

  public static ReconnectScheduler getInstance() {
    if (instance == null) {
      instance = new ReconnectScheduler();
    }

    return instance;
  }

  Runnable retryRunnable = new Runnable() {
    @Override
    public void run() {
      tryConnect();
    }
  };

  /**
   * Ends a forced wait: the delay is cleared first so tryConnect's isDelayed check passes, and
   * backoff restarts from scratch.
   */
  Runnable delayedConnectRunnable = new Runnable() {
    @Override
    public void run() {
      delaySeconds = 0;
      resetBackoff();
      tryConnect();
    }
  };

  public void init() {
    EventBus.getInstance().register(this, EventType.NETWORK_CHANGED);
    EventBus.getInstance().register(this, EventType.SESSION_STATE_CHANGED);
    EventBus.getInstance().register(this, EventType.CONNECTIVITY_CHANGED);
    EventBus.getInstance().register(this, EventType.IDLE);
    networkAvailable = NetworkUtils.isNetworkAvailable(MainHandlerHolder.getContext());
    lastNetworkType = NetworkUtils.getNetworkType(MainHandlerHolder.getContext());
    resetBackoff();
  }

  public void resetBackoff() {
    mHandler.removeCallbacks(retryRunnable);

    this.pending = false;
    this.failureCount = 0;
    this.retryIntervalSeconds = 1;
  }

  @Override
  public void onEvent(EventType event, Object data) {
    switch (event) {
      case SESSION_STATE_CHANGED:
        handleState((AppContext.SessionState) data);
        break;
      case NETWORK_CHANGED:
        handleNetworkChange((boolean) data);
        break;
      case CONNECTIVITY_CHANGED:
        onConnectivityChanged();
        break;
      case IDLE:
        onIdle();
        break;
      default:
        break;
    }
  }

  private void onConnectivityChanged() {
    if (!AppContext.getInstance().isLoggedIn()) {
      tryConnect();
    }
  }

  private void onIdle() {

  }

  private void handleState(AppContext.SessionState state) {
    switch (state) {
      case CONNECTED:
        // A successful connection also ends any forced wait early.
        resetBackoff();
        delaySeconds = 0;
        break;
      case DISCONNECTED:
        if (FeatureFlags.getInstance().isGroupB()) {
          Tracker.setActive(false);
        }

        scheduleRetry();
        break;
      default:
        break;
    }
  }

  private void scheduleRetry() {
    if (isDelayed()) {
      return;
    }

    AppContext.SessionState lastStatus = AppContext.getInstance().getState();

    // No retry is queued while the session is connected or still connecting or authenticating.
    switch (lastStatus) {
      case CONNECTED:
        break;
      case CONNECTING:
        break;
      case AUTHENTICATING:
        break;
      default:
        failureCount++;

        // Exponential backoff, capped at 60 seconds.
        if (failureCount > 1) {
          retryIntervalSeconds *= 2;
          if (retryIntervalSeconds > 60) {
            retryIntervalSeconds = 60;
          }
        }

        mHandler.removeCallbacks(retryRunnable);
        mHandler.postDelayed(retryRunnable, retryIntervalSeconds * 1000);
        break;
    }
  }

  private void tryConnect() {
    if (isDelayed()) {
      return;
    }

    // Connects only once GameConfig is initialized and the network is up; otherwise nothing is
    // queued, so a later event must trigger the next attempt.
    if (GameConfig.getInstance().initialized && NetworkUtils.isNetworkAvailable(MainHandlerHolder.getContext())) {
      mHandler.removeCallbacks(retryRunnable);
      AppContext.getInstance().connect();
    }
  }

  private void handleNetworkChange(boolean available) {
    int currentNetworkType = NetworkUtils.getNetworkType(MainHandlerHolder.getContext());
    if (available) {
      // Reconnects when the network comes back, changes type, or AppContext reports a reconnect is
      // needed; losing the network only updates the stored state.
      if (available != this.networkAvailable
          || currentNetworkType != this.lastNetworkType
          || AppContext.getInstance().needsReconnect()) {
        resetBackoff();
        tryConnect();
      }
    }
    networkAvailable = available;
    lastNetworkType = NetworkUtils.getNetworkType(MainHandlerHolder.getContext());
  }

  /**
   * A value of 0 makes isDelayed false at once, and the runnable then fires immediately and
   * reconnects.
   */
  public void startDelay(int seconds) {
    delaySeconds = seconds;
    mHandler.removeCallbacks(delayedConnectRunnable);
    mHandler.postDelayed(delayedConnectRunnable, delaySeconds * 1000);
  }

  boolean isDelayed() {
    return delaySeconds != 0;
  }

  public void resumeConnection() {
    // Uses the network state cached from the last NETWORK_CHANGED event or init, not a fresh
    // query.
    if (networkAvailable) {
      resetBackoff();
      tryConnect();
    }
  }
}
