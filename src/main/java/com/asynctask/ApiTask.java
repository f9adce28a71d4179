/*
 * Base class for the API tasks. Subclasses pass in a form body and override onPreExecute and
 * onPostExecute. doInBackground posts the body through HttpHelper off the main thread and hands
 * the parsed array to onPostExecute on the main thread. firstReply lets subclasses read reply
 * fields without checking for null.
 */
package com.asynctask;

import android.os.AsyncTask;

import com.utils.AppData;
import com.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Posts a request body to AppData.baseUrl in the background and parses the reply's "HD_WALLPAPER"
 * array. An unreachable server or a reply that does not parse gives an empty array.
 */
public abstract class ApiTask extends AsyncTask<String, String, JSONArray> {

    private final RequestBody request;

    protected ApiTask(RequestBody request) {
        this.request = request;
    }

    @Override
    protected JSONArray doInBackground(String... strings) {
        try
        {
            // An empty reply from HttpHelper makes the JSONObject constructor throw, and so does a
            // reply without this key; both end in the empty array below.
            return new JSONObject(HttpHelper.execute(AppData.baseUrl, request)).getJSONArray("HD_WALLPAPER");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * The first object of the reply, or an empty one, whose fields then read as "".
     */
    protected static JSONObject firstReply(JSONArray replies) {
        JSONObject reply = replies.optJSONObject(0);
        return reply != null ? reply : new JSONObject();
    }
}
