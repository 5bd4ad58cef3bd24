/*
 * Queues analytics events in memory and uploads them in batches from a private background thread.
 * Every trigger, whether a new event or a QueueControl call, posts one flush message. The handler
 * thread then checks connectivity and a stored user id, drains the queue under its lock and posts
 * a JSON batch. Message ids come from a counter persisted through AppUtils and seeded from the
 * server when it is 0, and failed uploads put events back at the front of the queue.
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

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.codec.StringDecoder;
import json.model.Event;

class EventUploader implements QueueControl {

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Shared between enqueue callers and the handler thread. Every access synchronizes on the list
     * itself.
     */
    private final List<QueuedEvent> pendingEvents = new LinkedList<>();
    private HandlerThread handlerThread;
    private Handler handler;
    private Context mContext;

    EventUploader() {
        mContext = AppContext.getContext();
        init();
    }

    public void init() {
        handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == ApiPaths.flushWhat) {
                    flushIfOnline();
                }
            }
        };
    }

    void close() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(handler);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    // Enqueue event; will be uploaded when online and a user id is stored.
    void enqueue(String eventName, Event eventDetails) {
        // The lock covers only the add, so callers never wait on network work, which runs later on
        // the handler thread.
        synchronized (pendingEvents) {
            pendingEvents.add(new QueuedEvent(eventName, eventDetails));
        }
        Logger.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        scheduleMessage(ApiPaths.flushWhat);
    }

    @Override
    public void enqueue(String name, Event event, boolean flush) {
        // The flush flag is ignored. This method and each QueueControl callback below only
        // schedule a flush.
        enqueue(name, event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        scheduleMessage(ApiPaths.flushWhat);
    }

    @Override
    public void restartTimer() {
        scheduleMessage(ApiPaths.flushWhat);
    }

    @Override
    public void resetAndFlush() {
        scheduleMessage(ApiPaths.flushWhat);
    }

    @Override
    public void flushNow() {
        scheduleMessage(ApiPaths.flushWhat);
    }

    @Override
    public void onResume() {
        scheduleMessage(ApiPaths.flushWhat);
    }

    @Override
    public void onPause() {
        scheduleMessage(ApiPaths.flushWhat);
    }

    void scheduleMessage(int what) {
        // Removing any pending message first collapses a burst of triggers into a single queued
        // flush.
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    private void flushIfOnline() {
        // Without a network or a stored user id, nothing leaves the queue, and events wait for a
        // later trigger.
        if (!DeviceInfo.isNetworkConnected(mContext) || TextUtils.isEmpty(StoredIds.getStoredUserId())) {
            Logger.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        List<QueuedEvent> eventsToSend;
        synchronized (pendingEvents) {
            if (pendingEvents.size() == 0) {
                return;
            }
            // The queue is copied and cleared under the lock, so events enqueued during the upload
            // start a fresh queue and go out on the next flush.
            eventsToSend = new LinkedList<>(pendingEvents);
            pendingEvents.clear();
        }
        sendBatch(eventsToSend);
    }

    // Upload a batch of queued events to the server.
    private void sendBatch(List<QueuedEvent> events) {
        // Events still at msgId 0 are recorded before buildBatch numbers them. They are the only
        // ones renumbered if the server rejects the id sequence.
        List<QueuedEvent> staleEvents = new LinkedList<>();
        for (QueuedEvent event : events) {
            if (event.getMsgId() == 0) {
                staleEvents.add(event);
            }
        }
        JSONObject batchJson = buildBatch(events);
        if (batchJson == null) {
            Logger.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            synchronized (pendingEvents) {
                // Requeued at index 0 so they stay ahead of events added meanwhile, which keeps
                // the original order.
                pendingEvents.addAll(0, events);
            }
            return;
        }

        String batchText = batchJson.toString();
        Logger.v(TAG, StringDecoder.decode(new byte[]{}, "") + batchText);
        String endpoint = buildEndpoint(StringDecoder.decode(new byte[]{}, ""));
        String response = CommonUtils.postRequest(endpoint, batchText);
        // A null response is treated as a failed upload, and the whole batch is requeued. Because
        // the ids were already saved, the events keep their numbers on retry.
        if (response == null) {
            Logger.v(TAG, StringDecoder.decode(new byte[]{}, "") + batchText);
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, events);
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt(StringDecoder.decode(new byte[]{}, ""));
            Logger.v(TAG, StringDecoder.decode(new byte[]{}, "") + response);
            // Any nonzero status is logged, but only -1 leads to a retry. Other values drop the
            // batch.
            if (status != 0) {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + response);
            }
            if (status == -1) {
                // Status -1 resets the saved counter, so the next batch asks the server for a new
                // starting id. Only events numbered in this batch are cleared and requeued; ones
                // that carried older ids are not.
                saveLastId(0);
                for (QueuedEvent reset : staleEvents) {
                    reset.setMsgId(0);
                }
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, staleEvents);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, events);
            }
        }
    }

    private JSONObject buildBatch(List<QueuedEvent> events) {
        String userId = StoredIds.getStoredUserId();
        int nowSeconds = CommonUtils.getUnixTime();
        JSONArray statArray = new JSONArray();
        JSONObject batch = new JSONObject();
        try {
            long lastId = loadLastId();
            // A stored counter of 0 means no id is known, so the user id is posted to the decoded
            // id endpoint and the returned value seeds the counter. A missing response or a
            // nonzero status returns null, and the caller then requeues the batch.
            if (lastId == 0) {
                JSONObject idRequest = new JSONObject();
                idRequest.put(StringDecoder.decode(new byte[]{}, ""), userId);
                Logger.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                String idUrl = buildEndpoint(StringDecoder.decode(new byte[]{}, ""));
                String idResponse = CommonUtils.postRequest(idUrl, idRequest.toString());
                if (idResponse == null) {
                    Logger.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                    return null;
                }
                JSONObject idJson = new JSONObject(idResponse);
                int idStatus = idJson.optInt(StringDecoder.decode(new byte[]{}, ""));
                if (idStatus != 0) {
                    Logger.e(TAG, StringDecoder.decode(new byte[]{}, "") + idStatus);
                    return null;
                }
                lastId = idJson.optLong(StringDecoder.decode(new byte[]{}, ""));
            }
            // nextId is the first id this batch may assign. Example: lastId 41 with three
            // unnumbered events gives them 42, 43 and 44, sends 42 as nextId and saves 44. An
            // event already carrying 40 keeps that id and does not move the counter.
            long nextId = lastId + 1L;
            String nextIdKey = StringDecoder.decode(new byte[]{}, "");
            batch.put(nextIdKey, nextId);
            Logger.v(TAG, StringDecoder.decode(new byte[]{}, "") + nextId + StringDecoder.decode(new byte[]{}, "") + events.size());
            for (QueuedEvent item : events) {
                if (item.getMsgId() == 0) {
                    lastId++;
                    item.setMsgId(lastId);
                }
                JSONObject entry = new JSONObject();
                entry.put(StringDecoder.decode(new byte[]{}, ""), item.getMsgId());
                entry.put(StringDecoder.decode(new byte[]{}, ""), item.getTime());
                entry.put(StringDecoder.decode(new byte[]{}, ""), item.getEventName());
                entry.put(StringDecoder.decode(new byte[]{}, ""), item.getPayload().toJson());
                statArray.put(entry);
            }
            // The counter is saved before the upload, so a retried batch never reuses an id for a
            // different event.
            saveLastId(lastId);
            batch.put(StringDecoder.decode(new byte[]{}, ""), nowSeconds);
            batch.put(StringDecoder.decode(new byte[]{}, ""), userId);
            batch.put(StringDecoder.decode(new byte[]{}, ""), statArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return batch;
    }

    private long loadLastId() {
        return AppUtils.getLong(mContext, StringDecoder.decode(new byte[]{}, ""), 0);
    }

    private void saveLastId(long value) {
        AppUtils.putLong(mContext, StringDecoder.decode(new byte[]{}, ""), value);
    }

    private String buildEndpoint(String path) {
        // An endpoint is the stored host string, or empty if none is stored, followed by the path.
        String host = AppUtils.getString(mContext, StringDecoder.decode(new byte[]{}, ""), "");
        return host + path;
    }
}
