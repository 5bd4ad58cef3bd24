/*
 * Pairs one event with its name, its creation Unix time, a message id that stays 0 until a batch
 * assigns one, and a count of send attempts.
 */
package app.analytics;

import go.CommonUtils;

import json.model.Event;

/**
 * Event data stored on queue.
 */
class QueuedEvent {

	private String eventName;
	private Event payload;
	private long msgId = 0;
	private int retries = 0;
	/**
	 * Set when the object is built, so a requeued event keeps its original time.
	 */
	private int time = CommonUtils.getUnixTime();

	QueuedEvent(String name, Event event) {
		eventName = name;
		payload = event;
	}

	long getMsgId() {
		return msgId;
	}

	void setMsgId(long pMsgId) {
		msgId = pMsgId;
	}

	int getTime() {
		return time;
	}

	String getEventName() {
		return eventName;
	}

	public int getRetries() {
		return retries;
	}

	Event getPayload() {
		return payload;
	}

	public void setRetries(int pRetries) {
		retries = pRetries;
	}
}
