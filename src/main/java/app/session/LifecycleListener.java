/*
 * Callback contract the session monitor drives: activity resume and pause hooks, a session-start
 * notice, and reports of session end, per-activity visit time and elapsed intervals, keyed by
 * session id.
 */
package app.session;

import android.app.Activity;

public interface LifecycleListener {
    public void onActivityResumed(Activity activity);
    public void onActivityPaused(Activity activity);
    public void onAfterPause();
    public void onSessionStart();
    public void reportSessionEnd(String sessionId, long sessionStart, long duration);
    public void reportActivity(String sessionId, long sessionStart, String activityName, long startTime, long duration);
    public void reportInterval(String sessionId, long sessionStart, long intervalBegin, long durationMillis);
}
