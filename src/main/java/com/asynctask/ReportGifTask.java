/*
 * Follows the same flow as the other ApiTask subclasses and ends in ReportGifCallback.onReported
 * on the main thread.
 */
package com.asynctask;

import com.interfaces.ReportGifCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Sends a "user_report" request; the callback gets the status ("1" on success), the login status
 * ("1" when the session is signed in) and the server's message.
 */
public class ReportGifTask extends ApiTask {

    private final ReportGifCallback callback;

    public ReportGifTask(ReportGifCallback callback, RequestBody request) {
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
        // The arguments go in the order status, login status, message, unlike the other callbacks,
        // where the message comes second; an empty reply gives "" for all three.
        callback.onReported(reply.optString("success"), reply.optString("login_status"), reply.optString("msg"));
    }
}
