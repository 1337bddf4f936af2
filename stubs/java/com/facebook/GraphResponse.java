// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        // The response code is always 200 here, unlike the SDK, which reports the real code and
        // error.
        return "GraphResponse{responseCode: 200, graphObject: " + json + "}";
    }
}
