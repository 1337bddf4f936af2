/*
 * Signs a user in on a login screen, either with the email and password typed into the form or
 * through Facebook, posting to the user/login endpoint in each case. setViews collects device
 * details (time zone ID, OS release, app version code) into fields that all three login requests
 * send, while onResume fills lan, which only the Facebook request sends. The Facebook path runs
 * from setFacebookConnection through a Graph "me" request to requestFBLogin, and the form path
 * runs from onClick validation to requestLogin. When the server returns code 1, both paths store
 * the login flag and user JSON in shared preferences and start the next screen on a cleared task.
 */
package com.app.hurrah;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.ImageDownloader;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.Permissions;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends ParentActivity {

    /**
     * Created in setViews and created again in setFacebookConnection; onActivityResult forwards
     * login results to whichever instance the field holds at that moment.
     */
    private CallbackManager callbackManager;
    RelativeLayout layoutFacebook;
    PackageInfo info;
    /**
     * Stays 0, and version stays null, when the package lookup in setViews fails.
     */
    int versionCode = 0;
    /**
     * Captured when the activity object is built, so later time zone changes on the device are not
     * reflected until a new instance is created.
     */
    TimeZone tz = TimeZone.getDefault();
    /**
     * lan is null until onResume runs; timeZone and versionRelease are filled in setViews and sent
     * with every login request.
     */
    String lan, versionRelease, timeZone;
    String version = null;

    @Override
    protected void setViews() {


        // Overwrites the stored "isLanguage" value with the system language each time setViews
        // runs, so the value onResume reads back follows the device locale.
        UIUtils.setSharedPreferencesString(this, "isLanguage", Locale.getDefault().getLanguage());

        callbackManager = CallbackManager.Factory.create();
        layoutFacebook = (RelativeLayout) findViewById(R.id.layoutFacebook);

        PackageManager manager = this.getPackageManager();


        // A zone ID such as "Europe/Copenhagen", sent as time_zone.
        timeZone = tz.getID();
        versionRelease = android.os.Build.VERSION.RELEASE;
        // If the package cannot be found, the exception is only printed and version remains null
        // in the request parameters.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
            // The integer version code is sent as text, e.g. 12 becomes "12".
            version = Integer.toString(versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void setValues() {

        try {

            Log.e("somethingHash ", " name = ");

            // Reads the signing certificates so a Base64 SHA digest of each can be logged; it has
            // no effect on the login flow.
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            Log.e("mVersion ", " mVersion = " + info);

            // One "KeyHash:" log line per signature; a fresh MessageDigest is made for each, so
            // digests do not mix.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.e("something ", "error name = " + e);

        } catch (NoSuchAlgorithmException e) {

            Log.e("something ", "error algo = " + e);

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are not passed on, so the Facebook callbacks do not fire for
        // them.
        if (data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called from the success callback registered in setActions; asks the Graph API for the user's
     * profile and, once it arrives, hashes the id with UIUtils.md5 and passes both to setRequest.
     */
    public void getProfileData(LoginResult loginResult) {

        try {

            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            Log.e("object", "object = " + object);

                            try {

                                // getString throws when "name" or "id" is absent; the catch below
                                // then swallows it and no login request is sent.
                                String mName = object.getString("name");
                                String id = object.getString("id");

                                JSONObject picture = object.getJSONObject("picture");
                                JSONObject data = picture.getJSONObject("data");
                                String url = data.getString("url");


                                // An empty id skips the request entirely.
                                if (id.length() > 0) {
                                    String md5Value = UIUtils.md5(id);
                                    Log.e("md5Value", "md5Value = " + md5Value);
                                    Log.e("id", "id = " + id);
                                    setRequest(id, md5Value);


                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


            Bundle parameters = new Bundle();
            // The picture.type(large) field is what yields the nested picture → data → url path
            // read in the callback.
            parameters.putString("fields", "id,name,link,birthday,gender,email,picture.type(large)");

            request.setParameters(parameters);


            // Returns at once; onCompleted runs later, when the Graph response arrives.
            request.executeAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts the Facebook id with its hash as the password, plus the token and device details; both
     * callbacks only dismiss the dialog and log, so this path neither stores a session nor changes
     * screen.
     */
    private void setRequest(String fb_id, String password) {

        Request request = new Request("user/login", this);

        request.setParams("fb_id", fb_id);
        request.setParams("password", password);
        request.setParams("android_token2", UIUtils.getSharedPreferencesString(ActivityLogin.this, "token"));
        request.setParams("device_type", "Android");
        request.setParams("time_zone", timeZone);
        request.setParams("os_version", versionRelease);
        request.setParams("app_versions", version);


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressDialog) {

                // The Request may supply no dialog, hence the null check before dismissing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Logger.debug("response " + result);

            }

            @Override
            public void onRequestError(int code, String result, Dialog progressDialog) {


                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Logger.debug("code " + code + " response " + result);


            }


        });


    }

    /**
     * Uses layoutFacebook and callbackManager assigned in setViews, so setViews must have run
     * before this method.
     */
    @Override
    protected void setActions() {

        getButtonView(R.id.btnForgot).setOnClickListener(this);
        getButtonView(R.id.btnSignIn).setOnClickListener(this);
        getButtonView(R.id.btnSingUp).setOnClickListener(this);
        layoutFacebook.setOnClickListener(this);

        // Binds this callback to the CallbackManager from setViews; it routes a successful login
        // to getProfileData.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Log.e("User login successfully", "User login successfully " + loginResult);

                        getProfileData(loginResult);

                    }

                    @Override
                    public void onCancel() {

                        Log.e("User login cancel", "User login cancel ");
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        Log.e("User login error", "User login error " + exception);


                    }
                });

    }


    /**
     * Dispatches on view id: forgot and sign-up open their screens, sign-in validates the form and
     * calls requestLogin, and the Facebook layout starts the Facebook login.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnForgot:
                startActivity(new Intent(this, ActivityForgot.class));
                break;

            case R.id.btnSignIn:


                // Hides the keyboard first so the alerts below are not covered by it.
                View view = getCurrentFocus();
                if (view != null) {

                    UIUtils.hideSoftKeyboardInView(this, view);
                }

                // The email is trimmed before validation; an invalid address shows an alert and
                // stops before any request.
                if (!UIUtils.isValidEmail(getEditText(R.id.txtEmail).getText().toString().trim())) {
                    UIUtils.showAlertWithOkButton(this, getResources().getString(R.string.alert_msg_email_invalid), getString(R.string.app_name), null);
                    return;
                }

                // Only an empty password is rejected; the text is not trimmed, so whitespace alone
                // passes.
                if (getEditText(R.id.txtPassword).getText().toString().length() <= 0) {


                    UIUtils.showErrorMessage(this, getString(R.string.password_empty));
                    return;
                }

                requestLogin();
                break;

            case R.id.btnSingUp:
                startActivity(new Intent(this, ActivityRegister.class));
                break;

            case R.id.layoutFacebook:

                // The Facebook flow starts only when Permissions reports the media permission as
                // granted.
                if (Permissions.isMediaPermissionGranted(ActivityLogin.this)) {

                    setFacebookConnection();

                    Logger.debug(" clicked");

                }
                Logger.debug(" clicked is not enter");

                break;

        }

    }

    /**
     * Logs out any existing Facebook session, opens the login with read permissions, then creates
     * a new CallbackManager and registers a callback on it; because the field is replaced,
     * onActivityResult feeds this new manager rather than the one from setViews.
     */
    private void setFacebookConnection() {

        LoginManager.getInstance().logOut();

        // Asks only for the public profile and email read permissions.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email");

        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {


                // On success, requests the user's id, names, email and gender, and derives the
                // picture address from the id instead of requesting it.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, GraphResponse response) {

                                Log.d("res", object.toString());
                                Log.d("res_obj", response.toString());

                                try {

                                    final String id = object.getString("id");
                                    URL imageURL = null;

                                    try {
                                        // Builds the Graph picture address from the id; a
                                        // MalformedURLException here skips requestFBLogin.
                                        imageURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
                                        Log.i("profile_pic", imageURL + "");

                                        // getString throws if first_name or last_name is missing,
                                        // skipping the login, while optString gives "" for a
                                        // missing email.
                                        String name = object.getString("first_name") + " " + object.getString("last_name");
                                        String emailId = object.optString("email");
                                        String imgUrl = imageURL.toString();

                                        // The hashed id is passed as requestFBLogin's password
                                        // argument.
                                        String md5Pass = UIUtils.getMD5(id);
                                        requestFBLogin(id, md5Pass, name);

                                        Log.d("data", emailId + name + imgUrl);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, last_name, email,gender");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.d("fb_exception", "cancel by user");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("fb_exception", exception.toString());
            }
        });
    }

    /**
     * Sends the Facebook id, user name, language and device details to user/login; on server code
     * 1 it stores the session and opens either the profile form or the main screen.
     */
    private void requestFBLogin(final String fb_id, String password, String userName) {

        Log.e("setRequest", "setRequest = id = " + fb_id + " =  md5  = " + password);

        Logger.debug("photoResource " + ImageDownloader.photoResource);
        Request request = new Request("user/login", this);
        request.setParams("fb_id", fb_id);
        request.setParams("password", fb_id);
        request.setParams("user_name", userName);
        // lan comes from onResume, so it is set by the time the user can tap the Facebook button.
        request.setParams("language", lan);
        request.setParams("android_token2", UIUtils.getSharedPreferencesString(ActivityLogin.this, "token"));
        request.setParams("device_type", "Android");
        request.setParams("time_zone", timeZone);
        request.setParams("os_version", versionRelease);
        request.setParams("app_versions", version);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressDialog) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Logger.debug("response: " + result);

                // SafeJSONObject wraps the raw response text so that code, message and data can be
                // read from it.
                SafeJSONObject response = new SafeJSONObject(result);
                // Any code other than 1 shows the server's message and returns before anything is
                // stored.
                if (response.getInt("code") != 1) {
                    UIUtils.showErrorMessage(ActivityLogin.this, response.getString("message"));
                    return;
                }
                SafeJSONObject json = response.getJSONObject("data");

                // Marks the user logged in, saves the data object as "user" and keeps fb_id under
                // "password".
                UIUtils.setSharedPreferencesBoolean(ActivityLogin.this, "isLoggedIN", true);
                UIUtils.setSharedPreferencesString(ActivityLogin.this, "user", json.toString());
                UIUtils.setSharedPreferencesString(ActivityLogin.this, "password", fb_id);

                // A value of "1" from getUserProfile opens MainActivity with profile=false; any
                // other value opens ActivityPersonalInformation with profile=true.
                String fbDone = GetUserData.getUserProfile(ActivityLogin.this);


                Intent intent = !fbDone.equalsIgnoreCase("1") ? new Intent(ActivityLogin.this, ActivityPersonalInformation.class) : new Intent(ActivityLogin.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so pressing
                // back does not return to login.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (fbDone.equalsIgnoreCase("1")) {
                    intent.putExtra("profile", false);
                } else {
                    intent.putExtra("profile", true);
                }
                startActivity(intent);

            }

            @Override
            public void onRequestError(int code, String result, Dialog progressDialog) {


                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Failures are only logged; the user sees no message beyond the dialog closing.
                Logger.debug("response: E: " + result);


            }


        });
    }

    /**
     * Posts the typed email and password with the device details; on code 1 it saves the session
     * and navigates, and any other code does nothing visible beyond logging.
     */
    private void requestLogin() {
        Request request = new Request("user/login", this);


        request.setParams("email", getEditText(R.id.txtEmail).getText().toString());
        request.setParams("password", getEditText(R.id.txtPassword).getText().toString());
        request.setParams("android_token2", UIUtils.getSharedPreferencesString(ActivityLogin.this, "token"));
        request.setParams("device_type", "Android");
        request.setParams("time_zone", timeZone);
        request.setParams("os_version", versionRelease);
        request.setParams("app_versions", version);


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressDialog) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Logger.debug("response " + result);

                SafeJSONObject response = new SafeJSONObject(result);
                // Only code 1 acts; the data object becomes the stored "user" and the typed
                // password is stored as well.
                if (response.getInt("code") == 1) {
                    SafeJSONObject json = response.getJSONObject("data");
                    UIUtils.setSharedPreferencesBoolean(ActivityLogin.this, "isLoggedIN", true);
                    UIUtils.setSharedPreferencesString(ActivityLogin.this, "user", json.toString());
                    UIUtils.setSharedPreferencesString(ActivityLogin.this, "password", getEditText(R.id.txtPassword).getText().toString());
                    String fbDone = GetUserData.getUserProfile(ActivityLogin.this);

                    Intent intent;
                    // If "isFirstTime" is true, MainActivity opens with a profile extra taken from
                    // fbDone; otherwise ViewPagerActivity opens with no extra.
                    if (UIUtils.getSharedPreferencesBoolean(ActivityLogin.this, "isFirstTime")) {
                        intent = new Intent(ActivityLogin.this, MainActivity.class);
                        if (fbDone.equalsIgnoreCase("1")) {
                            intent.putExtra("profile", false);
                        } else {
                            intent.putExtra("profile", true);
                        }
                    } else {
                        intent = new Intent(ActivityLogin.this, ViewPagerActivity.class);
                    }


                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Also finishes the activities below this one in the task, on top of the
                    // cleared-task flags.
                    finishAffinity();
                }


            }

            @Override
            public void onRequestError(int code, String result, Dialog progressDialog) {


                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Logger.debug("code " + code + " response " + result);


            }


        });
    }

    /**
     * Reads the stored language, falling back to the system language when it is missing or empty;
     * "da" selects Danish, and any other value, e.g. "de", selects "eng".
     */
    @Override
    protected void onResume() {
        super.onResume();
        lan = UIUtils.getSharedPreferencesString(ActivityLogin.this, "isLanguage", Locale.getDefault().getLanguage());
        if (lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(ActivityLogin.this, "da");
        } else {
            UIUtils.setLocale(ActivityLogin.this, "eng");

        }
    }

    /**
     * Loads the Facebook SDK version class by name and reads its static BUILD field; if the class
     * or field is missing or inaccessible, the exception is ignored and null is returned.
     */
    private String getFacebookSDKVersion() {
        String version = null;
        String CLASS_FACEBOOK_SDK_VERSION = "com.facebook.FacebookSdkVersion";
        String FIELD_BUILD = "BUILD";
        try {
            Class<?> facebookSdkVersionClass = getClass().getClassLoader().loadClass(CLASS_FACEBOOK_SDK_VERSION);
            Field buildField = facebookSdkVersionClass.getField(FIELD_BUILD);
            // The null receiver works because BUILD is read as a static field.
            version = String.valueOf(buildField.get(null));
            Logger.debug("sdkVersion " + version);

        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        }
        return version;
    }


    /**
     * Supplies the layout for ParentActivity; the ids looked up in setViews and setActions must
     * exist in it.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }


}
