/*
 * Lets a user request a password reset email. Send validates the trimmed address and posts it to
 * the user/forgot endpoint, and a completed request shows a confirmation dialog whose button
 * closes the screen. onResume reapplies the app language each time the screen comes to the front.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.util.Locale;

public class ActivityForgot extends ParentActivity {
/**
 * Set in showPopUp before the dialog is shown, so the OK button's listener can dismiss it.
 */
AlertDialog alertDialog;
    String lan;

    @Override
    protected void setViews() {

    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setActions() {
        getButtonView(R.id.btnSend).setOnClickListener(this);
        getButtonView(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSend:
                View view = getCurrentFocus();
                if (view != null) {
                    UIUtils.hideSoftKeyboardInView(ActivityForgot.this, view);
                }
                // An invalid address shows an alert titled with the app name, and no request is
                // sent.
                if (!UIUtils.isValidEmail(getEditText(R.id.txtEmail).getText().toString().trim())) {
                    UIUtils.showAlertWithOkButton(this,
                            (getResources().getString(R.string.alert_msg_email_invalid)),
                            getString(R.string.app_name), null);
                } else {
                    requestChangePassword();
                }
                break;
        }
    }


    private void requestChangePassword() {
        Request request = new Request("user/forgot", this);
        request.setParams("email", getEditText(R.id.txtEmail).getText().toString().trim());
        request.addAuthenticationHeader("application/json");
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showPopUp();
            }

            @Override
            public void onRequestError(int code, String message, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("code " + code + " response " + message);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showPopUp() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActivityForgot.this, R.style.TranslucentBlue);
        View mView = getLayoutInflater().inflate(R.layout.dialog_done, null);
        mBuilder.setView(mView);
        TextView textView=mView.findViewById(R.id.textView);
        Button btnOk=mView.findViewById(R.id.btnOk);
        btnOk.setText(getString(R.string.done));
        textView.setText(getString(R.string.please_check_mail));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();

            }
        });
        alertDialog = mBuilder.create();
        // Cancelling by back press or by touching outside is disabled, so the OK button, which
        // also finishes the activity, is the only way to close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));

        window.setBackgroundDrawableResource(R.color.C5205891);

        // Pin the dialog to the top, translucent status bar, no dimming behind it
        wlp.gravity = Gravity.TOP;
        // Assigning with = replaces every existing window flag with the translucent status flag
        // before the dim flag is cleared.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the language from the isLanguage preference, using the device language when the
        // value is absent or empty; only "da" gives Danish, and anything else gives English.
        lan = UIUtils.getSharedPreferencesString(this, "isLanguage", Locale.getDefault().getLanguage());
        if (lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(this, "da");
        } else {
            UIUtils.setLocale(this, "eng");
        }
    }
}
