/*
 * Reads fields of the signed-in user from the JSON string kept under the "user" shared-preference
 * key, and reads the password from its own "password" key. Every field getter calls getUserObj,
 * which parses the stored string again on each call. Values therefore follow the latest saved
 * text, and nothing is cached.
 */
package com.app.hurrah.datamanager;

import android.content.Context;

import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.UIUtils;

public class GetUserData {
    public static String getUserEmail(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        // When no user is stored, each field getter returns an empty string instead of null, so
        // callers can compare against it directly.
        if (obj != null) {
            return obj.getString("email");
        } else {
            return "";
        }
    }

    /**
     * Unlike the other getters this does not parse the user record; it returns whatever UIUtils
     * gives for the separate key.
     */
    public static String getUserPassword(Context ctx) {
        return UIUtils.getSharedPreferencesString(ctx, "password");
    }

    public static String getUserID(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);

        if (obj != null) {
            return obj.getString("id");
        } else {
            return "";
        }
    }


    public static String getName(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        if (obj != null) {
            return obj.getString("name");
        } else {
            return "";
        }
    }

    public static String getFbUser(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        if (obj != null) {
            return obj.getString("fb_id");
        } else {
            return "";
        }
    }


    public static String getUserPhone(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        if (obj != null) {
            return obj.getString("contact_number");
        } else {
            return "";
        }
    }

    public static String getUserImage(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        if (obj != null) {
            return obj.getString("image");
        } else {
            return "";
        }
    }

    public static String getUserLanguage(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        if (obj != null) {
            return obj.getString("language");
        } else {
            return "";
        }
    }

    public static String getUserProfile(Context ctx) {
        SafeJSONObject obj = getUserObj(ctx);
        if (obj != null) {
            return obj.getString("isProfile");
        } else {
            return "";
        }
    }


    public static SafeJSONObject getUserObj(Context ctx) {
        SafeJSONObject obj = null;

        final String userData = UIUtils.getSharedPreferencesString(ctx, "user");
        // A null or zero-length stored value leaves obj null; any other text is handed to
        // SafeJSONObject to parse.
        if (userData != null && userData.length() > 0) {
            obj = new SafeJSONObject(userData);
        }

        return obj;
    }
}
