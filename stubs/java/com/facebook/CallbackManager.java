// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
// onActivityResult answers the login that LoginManager started (request code 64206):
// RESULT_OK with the extra "profile" (JSON: id, first_name, last_name, email) -> onSuccess,
// RESULT_CANCELED -> onCancel, anything else (or a missing/unreadable profile) -> onError.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackManager {
    /** Request code of the login activity started by LoginManager. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Intent extra holding the signed-in user's profile as a JSON string. */
    public static final String EXTRA_PROFILE = "profile";

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Plumbing for LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (loginCallback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            loginCallback.onError(new FacebookException("Login failed, result code " + resultCode));
        } else {
            // The user's details come only from this extra; the SDK reads no "profile" extra.
            String json = data == null ? null : data.getStringExtra(EXTRA_PROFILE);
            if (json == null) {
                loginCallback.onError(new FacebookException("Login answered without a profile"));
                return true;
            }
            JSONObject profile;
            try {
                profile = new JSONObject(json);
            } catch (JSONException e) {
                loginCallback.onError(new FacebookException("Unreadable profile: " + e.getMessage()));
                return true;
            }
            loginCallback.onSuccess(new LoginResult(new AccessToken(profile)));
        }
        return true;
    }
}
