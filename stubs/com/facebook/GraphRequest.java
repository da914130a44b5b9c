// Stand-in for the Facebook SDK's Graph API request (no network here): answers on the main thread,
// an error without a valid token, else a JSON body of the path and parameters.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }

    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String path, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        // Returns nothing here; the Facebook SDK returns the GraphRequestAsyncTask it starts.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private GraphResponse answer() {
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, new FacebookException("A valid access token is required"));
        }
        try {
            // Echoes the path and parameters instead of the Graph API's reply.
            JSONObject body = new JSONObject().put("path", path);
            for (String key : parameters.keySet()) {
                body.put(key, parameters.getString(key));
            }
            return new GraphResponse(body.toString(), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
