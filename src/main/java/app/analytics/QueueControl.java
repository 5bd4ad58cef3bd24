/*
 * Operations callers use to drive an event queue: adding events, switching sending on or off,
 * flushing, restarting the timer and lifecycle hooks; EventQueue implements it.
 */
package app.analytics;

import json.model.Event;

public interface QueueControl {

	public void enqueue(String name, Event event, boolean flush);

	public void setEnabled(boolean enabled);

	public void restartTimer();

	public void resetAndFlush();

	public void flushNow();

	public void onResume();

	public void onPause();

}
