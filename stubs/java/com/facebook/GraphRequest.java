// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
// newMeRequest(token, cb).executeAsync() answers cb on the main thread with the profile the token
// carries (only the keys named in the "fields" parameter, when that parameter is set).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final JSONObject me = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject profile = accessToken == null ? new JSONObject() : accessToken.profile;
        String fields = parameters.getString("fields");
        if (fields == null) {
            return profile;
        }
        JSONObject out = new JSONObject();
        try {
            for (String f : fields.split(",")) {
                String key = f.trim();
                if (!key.isEmpty() && profile.has(key)) {
                    out.put(key, profile.get(key));
                }
            }
        } catch (JSONException e) {
            return profile;
        }
        return out;
    }
}
