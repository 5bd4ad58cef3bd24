/*
 * Buffers analytics events in memory and uploads them in batches from a background HandlerThread.
 * Several things post the flush message: a forced enqueue, every tenth counted enqueue, a pause,
 * enabling sending, the explicit flush calls and a 60-second timer. Repeated flush requests that
 * arrive before the worker runs collapse into one. The worker checks connectivity and stored
 * credentials, then fetches the server's current message id once. After that it drains the pending
 * list, numbers the events above the highest known id and posts them as one JSON request. A failed
 * batch goes back to the head of the queue with its ids cleared, and the server's reply can also
 * name events to send again.
 */
package app.analytics;

import app.utils.Logger;

import app.common.AppUtils;

import go.CommonUtils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.model.Event;
import app.codec.StringDecoder;
import hc.HttpUtil;

public class EventQueue implements QueueControl {
	private static String TAG = StringDecoder.decode(new byte[] {}, "");

	/**
	 * Background thread and its handler; every sendPending pass, including its network calls, runs
	 * here one message at a time.
	 */
	private Handler workerHandler;
	private HandlerThread workerThread;

	/**
	 * Events waiting to be sent, oldest first, guarded by synchronizing on the list itself; events
	 * put back for retry are inserted at its head so order is kept.
	 */
	private final List<QueuedEvent> pending = new LinkedList<>();

	/**
	 * When false, sendPending returns without draining, so events keep piling up until
	 * setEnabled(true) flushes them.
	 */
	private boolean enabled = true;
	private final Map<String, List<QueuedEvent>> pendingByName = new HashMap<String, List<QueuedEvent>>();
	/**
	 * Counts enqueues since the last count-triggered flush; reaching 10 flushes and resets it to
	 * 0.
	 */
	private int pendingCount = 0;
	/**
	 * Held for a whole drain, send and requeue pass so such passes never interleave.
	 */
	private final Object lock = new Object();
	/**
	 * Becomes true once fetchMessageId has read the server's message id; until then a send pass
	 * only retries that fetch and sends nothing.
	 */
	private boolean ready = false;

	private final Context mContext;

	/**
	 * Posted on the app handler; it requests a flush and then posts itself again, giving a flush
	 * about every 60 seconds.
	 */
	private final Runnable flushTask = new Runnable() {
		public void run() {
			flush();
			rescheduleFlush();
		}
	};

	private boolean debugMode = false;
	long lastSendTime = 0;

	int flushCount = 0;

	/**
	 * Request id sent with each batch; it starts at the construction time in milliseconds and
	 * sendBatch raises it per request.
	 */
	private long id = System.currentTimeMillis();
	/**
	 * Highest message id known, taken from the server or assigned locally; updateMaxMsgId only
	 * raises it.
	 */
	private long maxMsgId = 0;

	/**
	 * Starts the worker and the timer. When a token and a non-negative timestamp are stored, it
	 * fetches the starting message id on the constructing thread, so the first flush can send at
	 * once.
	 */
	EventQueue() {
		mContext = AppContext.getContext();
		debugMode = AppInfo.isDebug(mContext);

		initWorker();
		rescheduleFlush();

		long ts = StoredIds.getStoredTimestamp();
		String token = StoredIds.getStoredToken();
		if ((ts >= 0) && !TextUtils.isEmpty(token)) {
			fetchMessageId();
		}
	}

	@Override
	public void enqueue(String name, Event event, boolean force) {
		pendingCount++;
		synchronized (pending) {
			pending.add(new QueuedEvent(name, event));
		}
		Logger.v(TAG, StringDecoder.decode(new byte[] {}, "") + name);
		if (pendingCount >= 10 || force) {

			pendingCount = 0;
			flush();
		}
	}

	/**
	 * Removing pending messages with the same code first means several flush requests made before
	 * the worker runs lead to one send pass.
	 */
	public void sendHandlerMessage(int what) {
		workerHandler.removeMessages(what);
		workerHandler.sendEmptyMessage(what);
	}

	public void flush() {
		sendHandlerMessage(ApiPaths.flushWhat);
	}

	/**
	 * Removing the task before posting keeps a single timer pending; any exception from the app
	 * handler is swallowed.
	 */
	private void rescheduleFlush() {
		try {
			AppContext.getHandler().removeCallbacks(flushTask);
		} catch (Exception ex) {
		}
		try {
			AppContext.getHandler().postDelayed(flushTask, 60000L);
		} catch (Exception ex) {
		}
	}

	private void cancelFlush() {
		try {
			AppContext.getHandler().removeCallbacks(flushTask);
		} catch (Exception ex) {
		}
	}

	private void initWorker() {
		workerThread = new HandlerThread(
				StringDecoder.decode(new byte[] {}, ""));
		workerThread.start();

		workerHandler = new Handler(workerThread.getLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == ApiPaths.flushWhat) {
					sendPending();
				}
			}
		};
	}

	private void sendPending() {

		// Without network, a stored token and a positive stored timestamp nothing is sent, and
		// events stay queued for a later flush.
		if (!DeviceInfo.isNetworkConnected(mContext)
				|| TextUtils.isEmpty(StoredIds.getStoredToken())
				|| StoredIds.getStoredTimestamp() <= 0) {
			Logger.v(TAG, StringDecoder.decode(new byte[] {}, ""));
			return;
		}

		// On success, fetchMessageId posts a new flush, and that flush does the sending.
		if (!ready) {
			fetchMessageId();
			return;
		}

		synchronized (lock) {

			if (!enabled) {
				Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
				return;
			}

			List<QueuedEvent> events;

			final String preId = id + "";

			synchronized (pending) {
				if (pending.size() == 0) {
					return;
				}

				// The whole pending list moves into a local batch, so events enqueued during the
				// network call land in the emptied list.
				events = new LinkedList<QueuedEvent>();
				final String newId = id + "";
				Iterator<QueuedEvent> iterator = pending.iterator();
				while (iterator.hasNext()) {
					events.add(iterator.next());
					iterator.remove();
				}
			}

			if (!events.isEmpty()) {
				// A copy is kept so a failed batch can be put back; clearing ids and retries makes
				// the next pass number the events afresh.
				List<QueuedEvent> retryEvents = new LinkedList<QueuedEvent>(
						events);
				if (!sendBatch(events)) {
					for (QueuedEvent event : retryEvents) {
						event.setMsgId(0);
						event.setRetries(0);
					}

					synchronized (pending) {
						// Index 0 keeps the failed events ahead of anything enqueued in the
						// meantime.
						pending.addAll(0, retryEvents);
					}
					events.clear();
				}
			}

		}
	}

	/**
	 * Returns true only when a reply arrives, its status field is zero and its body is read
	 * without exception. A null reply, a non-zero status or any JSON error returns false, and
	 * sendPending then requeues the batch.
	 */
	private boolean sendBatch(List<QueuedEvent> events) {
		boolean ret = false;
		final long uid = StoredIds.getStoredTimestamp();
		final String versionName = AppInfo
				.getVersionName(AppContext.getContext());
		final int verCode = AppInfo.getVersionCode(AppContext.getContext());

		int now = CommonUtils.getUnixTime();

		JSONArray jsonArray = new JSONArray();
		JSONObject params = new JSONObject();

		try {

			Iterator<QueuedEvent> iterator = events.iterator();

			// new ids continue from the highest known id, independent of ids the events already carry
			long nextMsgId = getMaxMsgId();
			long maxMsgId = nextMsgId;
			while (iterator.hasNext()) {
				final QueuedEvent data = iterator.next();
				// Every attempt counts, so an event on its first send has retries 1.
				data.setRetries(data.getRetries() + 1);
				// For example, with 41 as the highest id and three events, they get 42, 43 and 44,
				// and maxMsgId becomes 44.
				if (data.getMsgId() == 0) {
					nextMsgId++;
					updateMaxMsgId(nextMsgId);
					data.setMsgId(nextMsgId);
				}
				// Events reaching here always arrive with id 0, so the last event's id is the
				// highest one just assigned, and that is what the request reports.
				maxMsgId = data.getMsgId();

				JSONObject event = new JSONObject();
				event.put(StringDecoder.decode(new byte[] {}, ""), data.getMsgId());
				event.put(StringDecoder.decode(new byte[] {}, ""), data.getTime());
				event.put(StringDecoder.decode(new byte[] {}, ""), data.getEventName());
				event.put(StringDecoder.decode(new byte[] {}, ""), data.getPayload().toJson());
				jsonArray.put(event);
			}

			params.put(StringDecoder.decode(new byte[] {}, ""), uid);
			params.put(StringDecoder.decode(new byte[] {}, ""),
					StoredIds.getStoredToken());
			params.put(StringDecoder.decode(new byte[] {}, ""), maxMsgId);
			params.put(StringDecoder.decode(new byte[] {}, ""), now);
			params.put(StringDecoder.decode(new byte[] {}, ""), versionName);
			params.put(StringDecoder.decode(new byte[] {}, ""), verCode);
			params.put(StringDecoder.decode(new byte[] {}, ""),
					jsonArray.toString());

			// request id only grows and never falls behind the current time
			id = id + 1;
			long currTime = System.currentTimeMillis();
			// For example, with id 1000 and the clock at 5000 the request uses 5000; a second
			// request within the same millisecond uses 5001.
			if(id < currTime){
				id = currTime;
			}
			params.put(StringDecoder.decode(new byte[] {}, ""), id);

			Log.d(TAG, StringDecoder.decode(new byte[] {}, "")
					+ maxMsgId + StringDecoder.decode(new byte[] {}, "") + id);

			String json = params.toString();

			Logger.v(TAG, StringDecoder.decode(new byte[] {}, "") + json);

			String urlStr = getReportUrl();
			// Blocking POST on the worker thread; a null result counts as failure.
			String responseString = CommonUtils.postRequest(urlStr,
					json);

			Logger.v(TAG, StringDecoder.decode(new byte[] {}, "") + responseString);

			if (responseString != null) {
				JSONObject response = null;

				try {
					response = new JSONObject(responseString);
					if (response.getLong(StringDecoder.decode(new byte[] {}, "")) != 0) {
						return false;
					}
					response = response
							.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
					handleResponse(response, events);
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
				ret = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Raises maxMsgId to the id the server returns. Events the server lists with a delay of -1 are
	 * requeued at the head, but only those on their first attempt, with id and retries cleared. A
	 * missing field or a parse error is swallowed and also skips both the id update and the
	 * requeue.
	 */
	private void handleResponse(JSONObject response,
			List<QueuedEvent> dataToSend) {
		try {
			long msgId = response.getLong(StringDecoder.decode(new byte[] {}, ""));
			String status = response.getString(StringDecoder.decode(new byte[] {}, ""));

			JSONArray forceTime = response.getJSONArray(StringDecoder
					.decode(new byte[] {}, ""));

			List<QueuedEvent> reAddQueue = new LinkedList<QueuedEvent>();

			if (forceTime != null && forceTime.length() > 0
					&& dataToSend != null && dataToSend.size() > 0) {

						for (int i = 0; i < forceTime.length(); i++) {
							JSONObject force = forceTime.getJSONObject(i);
							long expiredMsgId = force.getLong(StringDecoder
									.decode(new byte[] {}, ""));
							int delayTime = force.getInt(StringDecoder.decode(new byte[] {}, ""));
							if (delayTime == -1) {

								Log.d(TAG, StringDecoder.decode(new byte[] {}, "")
										+ expiredMsgId);

								for (QueuedEvent data : dataToSend) {
									if (data.getMsgId() == expiredMsgId) {
										Log.d(TAG,
												StringDecoder.decode(new byte[] {}, "")
														+ expiredMsgId
														+ StringDecoder.decode(new byte[] {}, "")
														+ data.getRetries());

										if(data.getRetries() == 1){
											data.setMsgId(0);
											data.setRetries(0);
											reAddQueue.add(data);
										}

									}
								}
							}
						}

			}

			// A server id at or below the local value leaves maxMsgId unchanged.
			updateMaxMsgId(msgId);

			if(!reAddQueue.isEmpty()){
				synchronized (pending) {
					pending.addAll(0, reAddQueue);
				}
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Drops events that hold an id at or below maxMsgId and always keeps events with id 0; for
	 * example, with maxMsgId 5, ids 3 and 5 go while 0 and 6 stay.
	 */
	private void removeExpired(List<QueuedEvent> pendingData, int maxMsgId) {
		Iterator<QueuedEvent> iterator = pendingData.iterator();
		while (iterator.hasNext()) {
			final QueuedEvent e = iterator.next();
			if (e.getMsgId() != 0 && maxMsgId >= e.getMsgId()) {
				Log.d(TAG, StringDecoder.decode(new byte[] {}, "") + e.getMsgId());
				iterator.remove();
			}
		}
	}

	/**
	 * Prunes each list with removeExpired and deletes entries whose list ends up empty; a null map
	 * is ignored.
	 */
	private void removeExpiredMap(Map<Long, List<QueuedEvent>> allData,
			int maxMsgId) {
		if (allData == null) {
			return;
		}
		Iterator<Map.Entry<Long, List<QueuedEvent>>> iterator = allData
				.entrySet().iterator();

		while (iterator.hasNext()) {
			List<QueuedEvent> value = iterator.next().getValue();
			removeExpired(value, maxMsgId);

			if (value.isEmpty()) {
				iterator.remove();
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (this.enabled) {
			flush();
		}
	}

	@Override
	public void resetAndFlush() {
		flushCount = 0;
		flush();
	}

	@Override
	public void flushNow() {
		flush();
	}

	@Override
	public void restartTimer() {
		rescheduleFlush();
	}

	/**
	 * Reads the host from app preferences, with an empty default, and appends a fixed path;
	 * getReportUrl builds the upload URL the same way with its own path.
	 */
	private String getUrlPrefix() {
		String host = AppUtils.getString(AppContext.getContext(), StringDecoder
				.decode(new byte[] {}, ""), "");
		return host
				+ (StringDecoder.decode(new byte[] {}, ""));

	}

	private String getReportUrl() {
		String host = AppUtils.getString(AppContext.getContext(), StringDecoder
				.decode(new byte[] {}, ""), "");
		return host
				+ (StringDecoder.decode(new byte[] {}, ""));
	}

	/**
	 * Requests the server's current message id, with the stored timestamp and token in the URL. On
	 * a zero status it raises maxMsgId, marks the queue ready and posts a flush; any failure
	 * leaves ready false, so the next pass tries again.
	 */
	private void fetchMessageId() {
		if (ready) {
			return;
		}

		try {

			String urlStr = getUrlPrefix()
					+ StringDecoder.decode(new byte[] {}, "") + StoredIds.getStoredTimestamp()
					+ StringDecoder.decode(new byte[] {}, "") + StoredIds.getStoredToken();

			String responseString = HttpUtil.get(urlStr);

			if (responseString != null) {
				JSONObject response = new JSONObject(responseString);
				if (response.getLong(StringDecoder.decode(new byte[] {},
						"")) == 0) {
					response = response
							.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
					long msgId = response.getLong(StringDecoder
							.decode(new byte[] {}, ""));
					updateMaxMsgId(msgId);
					ready = true;
					flush();
					Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + msgId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
		this.flush();
	}

	/**
	 * For example, with 44 current a value of 40 keeps 44, and a value of 50 raises it to 50.
	 */
	private void updateMaxMsgId(long msgId) {
		if (this.maxMsgId < msgId) {
			this.maxMsgId = msgId;
		} else {
			Log.d(TAG, StringDecoder.decode(new byte[] {}, ""));
		}
	}

	private long getMaxMsgId() {
		return this.maxMsgId;
	}

}
