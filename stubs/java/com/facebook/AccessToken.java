// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
// The token the login hands over carries the signed-in user's profile, which the /me request returns.
package com.facebook;

import org.json.JSONObject;

/**
 * Unlike the SDK token, which holds a token string, this one holds the user's whole profile.
 */
public final class AccessToken {
    final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "AccessToken{user=" + profile.optString("id") + "}";
    }
}
