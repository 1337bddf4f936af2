/*
 * Creates an account. It checks the email and that the two passwords match, then sends them with
 * device details to "user/signup". When the response has code 1, it saves the login flag, the user
 * JSON and the password, and opens ActivityPersonalInformation as a fresh task. onResume sets lan
 * and the locale, and builds the terms text with a link to ActivityTermsAndCondition.
 * requestRegister and controlSpanClick both read lan as set there.
 */
package com.app.hurrah;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Sign-up screen with a terms link; clicks on its two buttons arrive in onClick.
 */
public class ActivityRegister extends ParentActivity {

    String lan;
    PackageInfo info;
    /**
     * versionCode stays 0 and version stays null if the package lookup fails.
     */
    int versionCode = 0;
    /**
     * The default time zone is captured when the activity is created, and its id is sent as
     * "time_zone".
     */
    TimeZone tz = TimeZone.getDefault();
    String timeZone;
    String version = null;
    String versionRelease;

    @Override
    protected void setViews() {
        PackageManager manager = this.getPackageManager();

        timeZone = tz.getID();
        versionRelease = Build.VERSION.RELEASE;

        try {
            // Reads this app's own version code from the package manager and keeps it as text for
            // the "app_versions" parameter.
            versionCode = manager.getPackageInfo(this.getPackageName(), 0).versionCode;
            version = Integer.toString(versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }





    @Override
    protected void setActions() {
        // Only the create and cancel buttons are wired; the terms link is set up in
        // controlSpanClick.
        getButtonView(R.id.btnCreate).setOnClickListener(this);
        getButtonView(R.id.btnCancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnCreate:
                View view = getCurrentFocus();
                if (view != null) {
                    UIUtils.hideSoftKeyboardInView(this, view);
                }
                // The checks run in order and only the first failure is shown. The email is
                // trimmed before validation, but the passwords are compared exactly as typed.
                if (!UIUtils.isValidEmail(getEditText(R.id.txtEmail).getText().toString().trim())) {
                    UIUtils.showAlertWithOkButton(this, getResources().getString(R.string.alert_msg_email_invalid), getString(R.string.app_name), null);
                } else if (getEditText(R.id.txtPassword).getText().toString().length() <= 0) {
                    UIUtils.showErrorMessage(this, getString(R.string.password_empty));
                } else if (getEditText(R.id.txtConfirmPassword).getText().toString().length() <= 0) {
                    UIUtils.showErrorMessage(this, getString(R.string.confirm_password_empty));
                } else if (!(getEditText(R.id.txtPassword).getText().toString().equals(getEditText(R.id.txtConfirmPassword).getText().toString()))) {
                    UIUtils.showErrorMessage(this, getString(R.string.password_not_match));
                } else {
                    requestRegister();
                }
                break;
        }
    }

    private void requestRegister() {
        // Sends the raw email and password with the push token stored under "token", the current
        // lan, the time zone, the OS release and the version text.
        Request request = new Request("user/signup", this);
        request.setParams("email", getEditText(R.id.txtEmail).getText().toString());
        request.setParams("password", getEditText(R.id.txtPassword).getText().toString());
        request.setParams("android_token2", UIUtils.getSharedPreferencesString(this, "token"));
        request.setParams("language", lan);
        request.setParams("device_type", "Android");
        request.setParams("time_zone", timeZone);
        request.setParams("os_version", versionRelease);
        request.setParams("app_versions", version);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response " + response);

                SafeJSONObject object = new SafeJSONObject(response);
                // Only code 1 leads anywhere. Any other code closes the dialog and logs the
                // response, with no message to the user.
                if (object.getInt("code") == 1) {

                    SafeJSONObject jsonObject = object.getJSONObject("data");

                    // These saved values mark the user as logged in. They are what later screens
                    // read through GetUserData.
                    UIUtils.setSharedPreferencesBoolean(ActivityRegister.this, "isLoggedIN", true);

                    UIUtils.setSharedPreferencesString(ActivityRegister.this, "user", jsonObject.toString());
                    UIUtils.setSharedPreferencesString(ActivityRegister.this, "password", getEditText(R.id.txtPassword).getText().toString());
                    Intent intent = new Intent(ActivityRegister.this, ActivityPersonalInformation.class);
                    // Passing false hides the back arrow on the profile screen.
                    intent.putExtra("back", false);
                    // NEW_TASK with CLEAR_TASK, together with finishAffinity, leaves the profile
                    // screen alone on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    finishAffinity();

                }

            }


            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("code " + code + " response " + response);

            }
        });
    }

    /**
     * Turns the terms text into a span whose fixed character range opens
     * ActivityTermsAndCondition, drawn in the C448cbe colour. The range must lie inside the text,
     * or setSpan throws IndexOutOfBoundsException. LinkMovementMethod makes the span respond to
     * taps.
     */
    private void controlSpanClick(String text) {

        final int colorForThisClickableSpan = getResources().getColor(R.color.C448cbe);
        final SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityRegister.this, ActivityTermsAndCondition.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(colorForThisClickableSpan);

            }
        };
        // the link offsets match the position of the terms phrase in each translation
        if (lan.equalsIgnoreCase("da")){
            ss.setSpan(clickableSpan,94,102, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            ss.setSpan(clickableSpan, 87, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        getTextView(R.id.txtTerms).setText(ss);
        getTextView(R.id.txtTerms).setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the device language when the key is missing, and again when the stored value is
        // empty. Any language other than "da" selects the "eng" locale.
        lan = UIUtils.getSharedPreferencesString(this, "isLanguage", Locale.getDefault().getLanguage());
        if (lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")){
            UIUtils.setLocale(ActivityRegister.this, "da");
        }else{
            UIUtils.setLocale(ActivityRegister.this, "eng");
        }

        // The terms text is read after setLocale and handed to controlSpanClick. The span is
        // rebuilt on every resume.
        String text = getString(R.string.terms_and_conditions);
        Log.e("txt ","txt  = "+text.length());
        controlSpanClick(text);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_register;
    }

    @Override
    protected void setValues() {

    }
}
