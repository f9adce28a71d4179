/*
 * Connects ApiTask to a GetGifRatingCallback: onStart runs on the main thread before the request,
 * and onResult runs after it with the fields of the first reply.
 */
package com.asynctask;

import com.interfaces.GetGifRatingCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Sends a "get_gif_rate" request; the callback gets the status, the message and this device's
 * rating of the GIF (0 when it has none).
 */
public class GetGifRatingTask extends ApiTask {

    private final GetGifRatingCallback callback;

    public GetGifRatingTask(GetGifRatingCallback callback, RequestBody request) {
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
        // optDouble with a default of 0 covers both an empty reply and a missing or non-numeric
        // user_rate, and the double is narrowed to float for the callback.
        callback.onResult(reply.optString("success"), reply.optString("msg"), (float) reply.optDouble("user_rate", 0));
    }
}
