/*
 * Routes analytics calls through one static QueueControl delegate, which init chooses and which
 * stays null until then. init stores the application context and a start timestamp, and starts a
 * LifecycleMonitor whose callbacks restart the delegate timer, pause it, and report session and
 * interval lengths. It then creates EventUploader or EventQueue based on the flavor and sends
 * startup events. Each log method checks the delegate and the name, may filter through TextFilter,
 * wraps the data in an Event subclass and hands it to dispatch, which calls enqueue with a flush
 * flag. Login methods save backend settings in a posted runnable and then call resetAndFlush.
 */
package app.analytics;

import app.utils.Logger;

import app.codec.StringDecoder;

import app.common.AppUtils;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import json.model.CountEvent;
import json.model.Event;
import json.model.JsonEvent;
import json.model.LabelEvent;
import json.model.MapEvent;
import json.model.PairEvent;
import json.model.ValueEvent;
import text.TextFilter;
import app.session.LifecycleListener;
import app.session.LifecycleMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    /**
     * Used by every Log call in the class, including the posted login runnables through
     * Tracker.TAG.
     */
    private static String TAG = StringDecoder.decode(new byte[] {}, "");
    /**
     * While this is null, each log, login and pause entry point logs an error and drops the call.
     * Once it is set, later init calls skip the whole setup block.
     */
    private static QueueControl delegate;

    /**
     * An Exception from the reporter is printed and swallowed, so a reporting failure does not
     * reach the counting or labelling caller.
     */
    private static void trackEvent(String eventName) {
        try {
            com.appsflyer.AppsFlyerReporter.logEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogDebug(final boolean bEnable) {
    }

    public static void init(final Application application) {
        // Passes a fixed flavor string, so callers of this overload always get the same backend
        // choice.
        init(application, StringDecoder.decode(new byte[] {}, ""));
    }

    public static void init(final Application application, final String flavor) {
        // Runs on every init call, before the guard, so the stored context is replaced even when a
        // delegate already exists.
        AppContext.init(application);
        if (delegate == null) {
            Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
            // Saves the current time in milliseconds under a preference key, once for each time
            // the setup block runs.
            AppUtils.putLong(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), System.currentTimeMillis());
            try {
                // The try around the monitor lets the delegate still be created below if starting
                // the monitor throws.
                final LifecycleMonitor monitor = new LifecycleMonitor();
                monitor.start(application, new LifecycleListener() {
                    @Override
                    public void onSessionStart() {
                        // The delegate is assigned only after the monitor starts, so a session
                        // start reported before that finds null and is skipped.
                        if (Tracker.delegate != null) {
                            Tracker.delegate.restartTimer();
                        }
                    }

                    @Override
                    public void onAfterPause() {
                        // Goes through the private onPause, which logs an error instead of
                        // throwing when no delegate exists.
                        Tracker.onPause();
                    }


                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void reportSessionEnd(String sessionId, long sessionStart, long duration) {
                        try {
                            // Sends the session length as the event value with an empty attribute
                            // map. The long duration is narrowed to int by the cast.
                            MobclickAgent.onEventValue(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), new HashMap<String, String>(), (int)duration);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void reportInterval(String sessionId, long sessionStart, long intervalBegin, long duration) {
                        try {
                            // Each interval is reported three ways: as a valued event, as a plain
                            // event, and as a map event sent through the delegate.
                            MobclickAgent.onEventValue(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), new HashMap<String, String>(), (int)duration);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""));
                        } catch (Exception ex) {}
                        Map<String, Object> event = null;
                        JSONObject ev = null;
                        // duration is reported in seconds
                        final double seconds = duration / 1000.0;
                        // For example, a duration of 2500 ms becomes 2.5 before it is put into the
                        // JSON.
                        try {
                            event = new HashMap<String, Object>();
                            ev = new JSONObject();
                            // The JSON holds the session id, session start, interval start and
                            // seconds. It is wrapped as the only value of a map, and an exception
                            // from put is silently dropped.
                            ev.put(StringDecoder.decode(new byte[] {}, ""), sessionId);
                            ev.put(StringDecoder.decode(new byte[] {}, ""), sessionStart);
                            ev.put(StringDecoder.decode(new byte[] {}, ""), intervalBegin);
                            ev.put(StringDecoder.decode(new byte[] {}, ""), seconds);
                            event.put(StringDecoder.decode(new byte[] {}, ""), ev);
                            // Sent with flush true and checkEventName false, so TextFilter is
                            // bypassed and the delegate is asked to send at once.
                            Tracker.trackMapEvent(StringDecoder.decode(new byte[] {}, ""), event, true, false);
                            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + seconds);
                        } catch (Exception ex) {}
                    }



                    @Override
                    public void reportActivity(String sessionId, long sessionStart, String activityName, long startTime, long duration) {
                    }
                });
            } catch (Exception ex) {}

            try {
                // the flavor decides which backend receives the events
                if (TextUtils.equals(flavor, StringDecoder.decode(new byte[] {}, ""))) {
                    Tracker.delegate = new EventUploader();
                    Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + flavor);
                } else {
                    Tracker.delegate = new EventQueue();
                    Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + flavor);
                }
            } catch (Exception ex) {}
            try {
                // An anonymous HashMap subclass fills its two fixed entries in an instance
                // initializer before it is sent.
                final Map<String, Object> env = new HashMap<String, Object>() {
                    {
                        put(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
                        put(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
                    }
                };
                // Sent without flush and without filtering. If delegate creation above failed,
                // trackMapEvent drops this and the next event with an error log.
                trackMapEvent(StringDecoder.decode(new byte[] {}, ""), env, false, false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // A second startup event with no parameters that requests an immediate flush.
            trackMapEvent(StringDecoder.decode(new byte[] {}, ""), null, true, false);
            try {
                MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""));
                Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void logValueEvent(String vendor, String type, String id, String name, String label, double cpm) {
        // Uses the double overload of logDetailedValueEvent, leaving bid floor, bid id, network
        // and tag null.
        logDetailedValueEvent(vendor, type, id, name, label, cpm, null, null, null, null);
    }

    public static void logValueEvent(String vendor, String type, String id, String name, String label, float cpm) {
        // The float cpm widens to double, so both overloads build the same ValueEvent.
        logDetailedValueEvent(vendor, type, id, name, label, cpm, null, null, null, null);
    }

    public static void logDetailedValueEvent(String vendor, String type, String id, String name, String label, double cpm, String bidFloor, String bidId, String network, String tag) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + vendor + StringDecoder.decode(new byte[] {}, "") + type + StringDecoder.decode(new byte[] {}, "") + label + StringDecoder.decode(new byte[] {}, "") + cpm);
        // Uses the two-argument dispatch, so value events are always enqueued with flush true.
        dispatch(StringDecoder.decode(new byte[] {}, ""), new ValueEvent(vendor, type, id, name, label, cpm, bidFloor, bidId, network, tag));
    }

    public static void logCount(final String key, final int count) {
        // The default is false, so the count is only enqueued and not flushed now.
        logCountEvent(key, count, false);
    }

    public static void logCountEvent(final String key, final int count, final boolean flush) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        // The delegate check and this log come before the empty-key check, so an empty key is
        // still logged before it is dropped.
        Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        dispatch(StringDecoder.decode(new byte[] {}, ""), new CountEvent(key, count), flush);
        // Only counts that reached the queue are also forwarded to trackEvent.
        trackEvent(key);
    }

    public static void logLabelEvent(final String eventName, final String label) {
        logLabelEventWithFlag(eventName, label, false);
    }

    public static void logLabelEventWithFlag(final String eventName, final String label, final boolean flush) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + eventName);
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        dispatch(StringDecoder.decode(new byte[] {}, ""), new LabelEvent(eventName, label), flush);
        // Only names ending in a fixed suffix are also sent to trackEvent, and only after they are
        // enqueued.
        if (eventName.endsWith(StringDecoder.decode(new byte[] {}, ""))) {
            trackEvent(eventName);
        }
    }

    public static void logMapEvent(final String eventName, final Map<String, Object> params) {
        logMapEventWithFlag(eventName, params, false);
    }

    public static void logMapEventWithFlag(final String eventName, final Map<String, Object> params, final boolean flush) {
        // The public map path always passes checkEventName true. Only calls inside init pass false
        // and so skip TextFilter.
        trackMapEvent(eventName, params, flush, true);
    }

    public static void trackMapEvent(final String eventName, final Map<String, Object> params, final boolean flush, final boolean checkEventName) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A false result from filterParams drops the event after logging its name. An empty name
        // returns earlier, before the filter is asked.
        if (checkEventName && !TextFilter.getInstance().filterParams(eventName, params)) {
            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + eventName);
            return;
        }
        dispatch(StringDecoder.decode(new byte[] {}, ""), new MapEvent(eventName, params), flush);
    }

    public static void logJsonEvent(final String eventName, final JSONObject params) {
        sendJsonEvent(eventName, params, false);
    }

    public static void sendJsonEvent(final String eventName, final JSONObject params, final boolean flush) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        // No name or filter check comes before this. The name and object go to JsonEvent as given.
        dispatch(StringDecoder.decode(new byte[] {}, ""), new JsonEvent(eventName, params), flush);
    }

    public static void logPairEvent(final String key, final String value) {
        logPairEventChecked(key, value, false);
    }

    public static void logPairEventChecked(final String key, final String value, final boolean flush) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // TextFilter decides per key and value pair. A refused pair is logged by key and not
        // enqueued.
        if (!TextFilter.getInstance().allowPair(key, value)) {
            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + key);
            return;
        }
        dispatch(StringDecoder.decode(new byte[] {}, ""), new PairEvent(key, value), flush);
    }

    public static void logJsonStringEvent(final String eventName, final String params) {
        sendJsonStringEvent(eventName, params, false);
    }

    public static void sendJsonStringEvent(final String eventName, final String params, final boolean flush) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        try {
            // The delegate is checked again inside sendJsonEvent. Malformed JSON throws
            // JSONException, which is printed, and the event is dropped.
            sendJsonEvent(eventName, new JSONObject(params), flush);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private static void dispatch(final String type, final Event event) {
        // Defaults flush to true. Only logDetailedValueEvent uses this overload.
        dispatch(type, event, true);
    }

    private static void dispatch(final String type, final Event event, final boolean flush) {
        // The field is read once into a local, so the null check and enqueue use the same
        // reference.
        final QueueControl delegate = Tracker.delegate;
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        delegate.enqueue(type, event, flush);
    }

    /**
     * Before init this returns quietly, unlike the log methods, which log an error.
     */
    public static void flush() {
        final QueueControl delegate = Tracker.delegate;
        if (delegate == null) {
            return;
        }
        delegate.flushNow();
    }

    public static void onLoginSuccess(final String uid, final String backendUrl) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        // This check ensures backendUrl has at least one character when the runnable reads its
        // last char.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(backendUrl)) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        // The URL is trimmed, the preferences are written and the queue is reset on AppContext's
        // handler, not on the caller's stack.
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + uid + StringDecoder.decode(new byte[] {}, "") + backendUrl);
                String url = backendUrl;
                // Removes a single trailing slash, so "abc/" becomes "abc" and "abc//" becomes
                // "abc/".
                if (url.charAt(url.length() - 1) == '/') {
                    url = url.substring(0, url.length() - 1);
                }
                AppUtils.putString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), url);
                // The topic comes from the trimmed URL by replacing one fixed substring with
                // another. It is stored with the URL and uid below.
                final String topic = url.replace(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
                Logger.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + topic);
                AppUtils.putString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), uid);
                AppUtils.putString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), topic);
                // Runs only after the URL, uid and topic have all been written to preferences.
                Tracker.delegate.resetAndFlush();
            }
        });
    }

    public static void onLoginSuccessWithToken(final long uid, final String token, final String backendUrl) {
        if (Tracker.delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        // Requires a positive uid as well as a non-empty token and URL. Otherwise it logs an error
        // and posts nothing.
        if (uid <= 0L || TextUtils.isEmpty(token) || TextUtils.isEmpty(backendUrl)) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + uid + StringDecoder.decode(new byte[] {}, "") + backendUrl);
                String url = backendUrl;
                if (url.charAt(url.length() - 1) == '/') {
                    url = url.substring(0, url.length() - 1);
                }
                // Two replacements: the first removes a fixed substring outright, and the second
                // swaps another for a replacement.
                final String topic = url.replace(StringDecoder.decode(new byte[] {}, ""), "").replace(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
                Logger.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + topic);
                AppUtils.putString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), topic);
                // The uid is stored as a long, unlike onLoginSuccess, which stores its uid as a
                // string. The token and topic are stored as strings.
                AppUtils.putLong(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), uid);
                AppUtils.putString(AppContext.getContext(), StringDecoder.decode(new byte[] {}, ""), token);
                Tracker.delegate.resetAndFlush();
            }
        });
    }

    public static void setActive(final boolean active) {
        // The requested state is logged before the null check, so it appears even when the call is
        // dropped.
        Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + active);
        final QueueControl delegate = Tracker.delegate;
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        // The flag goes straight to the delegate's setEnabled. Nothing is stored in Tracker
        // itself.
        delegate.setEnabled(active);
    }

    private static void onResume() {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        final QueueControl delegate = Tracker.delegate;
        if (delegate != null) {
            delegate.onResume();
        }
    }

    private static void onPause() {
        // Reached from the lifecycle listener's onAfterPause, after the monitor sees a pause.
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        final QueueControl delegate = Tracker.delegate;
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
            return;
        }
        delegate.onPause();
    }

    public static void init() {
    }
}
