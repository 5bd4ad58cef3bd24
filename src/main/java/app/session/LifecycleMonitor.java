/*
 * Tracks app sessions and per-activity visit times from Activity lifecycle callbacks and a
 * broadcast receiver, and forwards the results to a LifecycleListener. start must run first: it
 * sets the clock baseline, registers the receiver and callbacks, opens a session and arms a
 * repeating timer on the shared handler. A count of started activities ends the session when it
 * reaches zero. Resume records a start time and may reopen or renew the session, while pause
 * reports the visit length and an interval. Timestamps come from getSessionClock, and
 * sessionActive gates the timer and the activity reports.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import app.analytics.AppContext;
import app.analytics.Tracker;
import app.common.AppUtils;
import app.codec.StringDecoder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LifecycleMonitor {

        private final String TAG = StringDecoder.decode(new byte[]{}, "");
        private boolean DEBUG = false;
        /**
         * Static, so the guard in start holds across every instance in the process; it is set only
         * after start has done all its registrations.
         */
        private static boolean isInit = false;

        // 是否在会话状态
        private boolean sessionActive = true;
        // 是否新会话
        private boolean newSession = true;

        // 保留
        private boolean reserved1 = false;

        // 保留
        private boolean reserved2 = false;

        // 会话开始时间
        private long sessionStartTime = 0;
        // 基准时间
        private long elapsedBaseline = SystemClock.elapsedRealtime();
        // 基准墙钟时间
        private long wallBaseline = System.currentTimeMillis();

        /**
         * Created fresh in start; currentActivity treats the last element as the top.
         */
        private List<Activity> activityStack = null;
        private Activity resumedActivity;
        /**
         * Incremented on each start and decremented on each stop; reaching zero ends the session,
         * and resume clamps a negative value back to zero.
         */
        private int startedActivityCount = 0;
        private String sessionId = StringDecoder.decode(new byte[]{}, "");
        /**
         * Set only when renewSession runs with newSession true, so it stays fixed across renewals
         * that reuse the session id; every report passes it as the session start.
         */
        private long firstSessionTime = 0;
        private final Random random = new Random();
        private ScreenReceiver screenReceiver;
        /**
         * Start of the interval not yet reported; checkSessionTimeout also reads it to detect a
         * gap longer than intervalSeconds plus ten seconds.
         */
        private long lastReportTime = 0;
        private LifecycleListener listener;
        // 上报间隔(秒)
        private long intervalSeconds = 30;

        /**
         * 用于记录启动时间.
         */
        private final Map<String, Long> activityStartTimes = new LinkedHashMap<>();

        /**
         * 系统广播接收器
         */
        private class ScreenReceiver extends BroadcastReceiver {

            private String action = null;
            @Override
            public void onReceive(Context context, Intent intent) {
                action = intent.getAction();

                if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
                    Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

                } else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
                    Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

                    // Flushes the interval up to now before marking the session inactive, because
                    // sendPeriodicReport does not check sessionActive; the next timer run then
                    // returns without reporting.
                    if (sessionActive) {
                        sendPeriodicReport();
                    }
                    sessionActive = false;

                } else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {

                }

            }
        }
        /**
         * 定时上报.
         */
        private final Runnable periodicReport = new Runnable() {
            @Override
            public void run() {
                // Returning here does not reschedule, so the timer chain stops while inactive
                // until renewSession arms it again.
                if (!sessionActive) {
                    return;
                }
                sendPeriodicReport();
            }
        };

        public void start(Context context, LifecycleListener listener) {
            // Repeated calls, even from another instance, only log and return.
            if (isInit) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                return; // 防止重复加载
            }
            resetBaseline();

            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(StringDecoder.decode(new byte[]{}, ""));
            filter.addAction(StringDecoder.decode(new byte[]{}, ""));
            filter.addAction(StringDecoder.decode(new byte[]{}, ""));
            context.getApplicationContext().registerReceiver(screenReceiver, filter);

            Application application = (Application) context.getApplicationContext();

            DEBUG = isDebug(context);

            // A list left over from an earlier start is cleared before being replaced.
            if (activityStack != null) {
                activityStack.clear();
            }
            activityStack = new LinkedList<Activity>();
            this.listener = listener;

            // The session opens before the callbacks are registered, so the first resume finds it
            // active and only runs the timeout check.
            startSession();

            registerLifecycle(application);

            // With the default intervalSeconds of 30 this posts the first periodic report 30000 ms
            // later.
            AppContext.getHandler().postDelayed(periodicReport, intervalSeconds * 1000);

            // Set last, so an exception earlier in start leaves the guard open for another
            // attempt.
            isInit = true;
        }

        private void registerLifecycle(Application application) {
            // 注册生命周期
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStarted(Activity activity) {
                    logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                    startedActivityCount++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                    startedActivityCount--;
                    // When no started activity remains the session ends; endSession ignores
                    // repeats while the session is inactive.
                    if (startedActivityCount == 0) {
                        endSession(StringDecoder.decode(new byte[]{}, ""));
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    try{
                        if (listener != null) {
                            listener.onActivityResumed(activity);
                        }
                        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                        // Reads the wall time stored on the last pause or on an earlier
                        // new-session resume; with no stored value the default 0 makes the gap
                        // large enough to count as new.
                        long lastResume = AppUtils.getLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), 0);
                        long tempInterval = System.currentTimeMillis() - lastResume;
                        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + tempInterval);

                        // Reuse is the default and only the branch below marks the session new.
                        // Example: paused at T and resumed at T plus 20 s gives 20000, not above
                        // 30000, so a restart keeps the old sessionId and firstSessionTime.
                        newSession = false;
                        // 距上次记录超过30秒则视为新会话
                        if (tempInterval > 30 * 1000L) {

                            Tracker.trackMapEvent(StringDecoder.decode(new byte[]{}, ""), null, true, false);
                            AppUtils.putLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());

                            // 尝试umeng上报
                            try {

                                // 友盟也上报
                                MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""));
                                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached only after the event and the stored time succeed; an
                            // exception there jumps to the outer catch and leaves newSession
                            // false.
                            newSession = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    String id = activity.getComponentName().getClassName();
                    logDebug(StringDecoder.decode(new byte[]{}, "") + id);
                    // Keyed by class name, so a second instance of the same class overwrites the
                    // earlier start time; the value comes from the session clock, matching what
                    // reportActivityLeave subtracts.
                    activityStartTimes.put(id, getSessionClock());

                    // A session ended by the last stop or by the receiver reopens here, with
                    // newSession from above deciding whether a new id is drawn.
                    if (!sessionActive) {
                        startSession();
                    }
                    // Runs even right after startSession; it renews only when more than 40000 ms,
                    // that is (30 + 10) × 1000, have passed since lastReportTime.
                    checkSessionTimeout();

                    // Keeps the count from staying negative, so later stops can bring it back to
                    // zero and end the session.
                    if (startedActivityCount < 0) {
                        startedActivityCount = 0;
                    }

                }

                @Override
                public void onActivityPaused(Activity activity) {

                    try {
                        if (listener != null) {
                            listener.onActivityPaused(activity);
                        }
                        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

                        // The next resume compares against this timestamp to decide whether more
                        // than 30 seconds passed; exceptions here are swallowed so the leave
                        // report still runs.
                        AppUtils.putLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());

                    } catch (Exception e) {
                    }

                    String id = activity.getComponentName().getClassName();
                    logDebug(StringDecoder.decode(new byte[]{}, "") + id);
                    // Reports the visit and then flushes the current interval, which also
                    // reschedules the periodic timer.
                    reportActivityLeave(id);

                    if (listener != null) {
                        listener.onAfterPause();
                    }

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                }
            });
        }

        private boolean isDebug(Context context) {
            // True for builds marked debuggable; it decides whether logDebug writes anything.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        private void logDebug(String message) {
            if (!DEBUG) return;
            Log.v(TAG, message);
        }

        /**
         * Returns the last element of activityStack, or null when the list is missing or empty.
         */
        private Activity currentActivity() {
            if (activityStack != null && activityStack.size() > 0) {
                return activityStack.get(activityStack.size() - 1);
            }
            return null;
        }

        private boolean removeActivity(Activity activity) {
            if (activityStack != null && activityStack.size() > 0) {
                return activityStack.remove(activity);
            }
            return false;
        }

        /**
         * 重置基准时间.
         */
        private void resetBaseline() {
            elapsedBaseline = SystemClock.elapsedRealtime();
            wallBaseline = System.currentTimeMillis();
        }

        /**
         * 使用基准获取墙钟时间.
         */
        private long getSessionClock() {
            // Elapsed realtime counts steadily, so wall-clock changes after the baseline do not
            // move results. Example: a wall baseline of 1,000,000 ms and 5000 ms elapsed give
            // 1,005,000 even if the system clock was changed.
            long elapsed = SystemClock.elapsedRealtime() - elapsedBaseline;
            return wallBaseline + elapsed;
        }

        /**
         * 启动会话
         */
        private void startSession() {
            logDebug(StringDecoder.decode(new byte[]{}, "") + sessionStartTime);

            // The listener is notified before renewSession sets the new times, so during
            // onSessionStart the fields still hold the previous session.
            if (listener != null) {
                listener.onSessionStart();
            }

            renewSession();
        }

        private void renewSession() {
            sessionStartTime = getSessionClock();
            // Reseeded from wall time plus uptime on each renewal; nextInt(1000) yields 0 to 999.
            random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
            // Example: a start time of 5000 and a draw of 42 give "500042", while a draw of 7
            // gives "50007", so ids vary in length. Otherwise the old id and firstSessionTime are
            // kept while the start time and report baseline move on.
            if (newSession) {
                sessionId = sessionStartTime + "" + random.nextInt(1000);
                firstSessionTime = sessionStartTime;
            }
            // Resetting this means time spent inactive is never reported as an interval.
            lastReportTime = sessionStartTime;
            sessionActive = true;

            scheduleNextReport();
        }

        private void checkSessionTimeout() {
            long now = getSessionClock();
            // Example: with intervalSeconds 30 the limit is 40000 ms; an active session's timer
            // advances lastReportTime every 30000 ms, so this fires only when no report ran for
            // over 40 seconds.
            if (now - lastReportTime > (intervalSeconds + 10) * 1000) {
                newSession = true;
                renewSession();
            }
        }

        private void endSession(String reason) {
            // Calls while inactive are ignored, so the end is reported once per active stretch.
            if (!sessionActive) return;
            long now = getSessionClock();
            if (listener != null) {
                // Duration runs from the latest renewal, while the start passed on is
                // firstSessionTime, which is earlier when the id was reused.
                long duration = now - sessionStartTime;
                logDebug(StringDecoder.decode(new byte[]{}, "") + reason + StringDecoder.decode(new byte[]{}, "") + duration);
                listener.reportSessionEnd(sessionId, firstSessionTime, duration);
            }
            sessionActive = false;
        }

        private void reportActivityLeave(final String id) {
            try {
                if (!TextUtils.isEmpty(id)) {
                    // Removing the entry means a second pause for the same name finds null;
                    // unboxing it below throws, and the catch skips the activity report.
                    Long startTime = activityStartTimes.remove(id);
                    long activityEnd = getSessionClock();
                    if (listener != null) {
                        long activityStart = startTime;
                        long duration = activityEnd - activityStart;
                        sendActivityReport(sessionId, firstSessionTime, id, activityStart, duration);
                    }
                }
            } catch (Exception ex) {

            }
            // Runs even when the activity report was skipped, flushing the interval and
            // rescheduling the timer.
            sendPeriodicReport();
        }

        private void sendActivityReport(String sessionId, long sessionStart, String activityName, long startTime, long duration) {
            // Visits ending while the session is inactive are dropped; the caller already checked
            // listener for null.
            if (!sessionActive) return;
            listener.reportActivity(sessionId, sessionStart, activityName, startTime, duration);
        }

        private void sendPeriodicReport() {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            try {
                long now = getSessionClock();

                if (listener != null) {
                    // Each report spans lastReportTime to now and then advances lastReportTime, so
                    // consecutive intervals join without gap or overlap. Example: lastReportTime
                    // 10000 and now 40000 report begin 10000 and duration 30000.
                    long begin = lastReportTime;
                    long duration = now - begin;
                    listener.reportInterval(sessionId, firstSessionTime, begin, duration);
                    lastReportTime = now;
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + duration);
                }

            }catch (Exception e){
                Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                e.printStackTrace();
            }

            // Rescheduled even after an exception, so the timer keeps running.
            scheduleNextReport();
        }

        /**
         * Removing before posting keeps at most one pending copy of periodicReport, so each report
         * restarts the full interval wait; handler exceptions are swallowed.
         */
        private void scheduleNextReport() {
            try {
                AppContext.getHandler().removeCallbacks(periodicReport);
            } catch (Exception e) {
            }
            try {
                AppContext.getHandler().postDelayed(periodicReport, intervalSeconds * 1000);
            } catch (Exception e) {
            }
        }

        private void releaseResources() {

        }

        private void attachApplication(Application application) {

        }
}
