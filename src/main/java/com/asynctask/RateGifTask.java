/*
 * Follows the same flow as the other ApiTask subclasses and ends in RateGifCallback.onRated on the
 * main thread.
 */
package com.asynctask;

import com.interfaces.RateGifCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Sends a "gif_rate" request; the callback gets the status ("true" when stored), the server's
 * message and the GIF's new average rating.
 */
public class RateGifTask extends ApiTask {

    private final RateGifCallback callback;

    public RateGifTask(RateGifCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONArray replies) {
        JSONObject reply = firstReply(replies);
        // An empty or failed reply gives "" for the status and the message and 0 for the average,
        // so only the status tells that case apart from a real average of 0.
        callback.onRated(reply.optString("success"), reply.optString("msg"), (float) reply.optDouble("rate_avg", 0));
    }
}
