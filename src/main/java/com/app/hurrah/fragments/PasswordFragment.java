/*
 * Lets the user change the account password, validating the form locally before sending it to the
 * server. setVariables applies the stored language and disables the form when
 * GetUserData.getFbUser returns a non-empty value. onResume loads the email and password used as
 * request credentials. A tap on the tick runs the checks in onClick, then requestNewPassword posts
 * the change. On success it stores the new password and opens a confirmation dialog whose button
 * leaves the screen.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hurrah.R;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

public class PasswordFragment extends ParentFragment {

    ImageView imgTick, imgBack;
    AlertDialog alertDialog;
    /**
     * Loaded in onResume rather than during setup, so they are refreshed each time the screen
     * returns to the foreground. They are sent with the change request.
     */
    String pass, email;
    String lan;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_password_change;
    }

    @Override
    protected void setVariables(View view) {
        imgTick = getImageView(R.id.imgTick);
        imgBack = getImageView(R.id.imgBack);
        // Any stored language other than "da" selects the "eng" locale.
        lan = GetUserData.getUserLanguage(getContext());
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");
        } else {
            UIUtils.setLocale(getActivity(), "eng");
        }
        String user = GetUserData.getFbUser(getActivity());
        // With no value the form is usable. Otherwise all three fields and the tick are disabled,
        // so no request can be started from this screen.
        if (user == null || user.isEmpty()) {
            getEditText(R.id.txtPassword).setEnabled(true);
            getEditText(R.id.txtNewPassword).setEnabled(true);
            getEditText(R.id.txtConfirmPassword).setEnabled(true);
            imgTick.setEnabled(true);
        } else {
            getEditText(R.id.txtPassword).setEnabled(false);
            getEditText(R.id.txtNewPassword).setEnabled(false);
            getEditText(R.id.txtConfirmPassword).setEnabled(false);
            imgTick.setEnabled(false);
        }
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setListeners(View view) {
        imgBack.setOnClickListener(this);
        imgTick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.imgTick:
                // Hides the keyboard from whichever view holds focus; when none is focused this
                // step is skipped.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    UIUtils.hideSoftKeyboardInView(getActivity(), view);
                }
                final String oldpassword = getEditText(R.id.txtPassword).getText().toString();
                final String password = getEditText(R.id.txtNewPassword).getText().toString();
                String confirmPassword = getEditText(R.id.txtConfirmPassword).getText().toString();

                // Checks run in order and only the first failure is shown: current password empty,
                // current password not equal to the copy stored under "password", new password
                // empty, confirmation different. Example: current "abc" matching the stored copy,
                // new "x1" and confirm "x2" pass the first three checks and stop at
                // password_mismatch.
                if (oldpassword.length() <= 0) {
                    UIUtils.showErrorMessage(getActivity(), getString(R.string.password_empty));
                } else if (!oldpassword.contentEquals(UIUtils.getSharedPreferencesString(getActivity(), "password"))) {
                    UIUtils.showErrorMessage(getActivity(), getString(R.string.current_password_mismatch));
                } else if (password.length() <= 0) {
                    UIUtils.showErrorMessage(getActivity(), getString(R.string.password_empty));
                } else if (!confirmPassword.equals(password)) {
                    UIUtils.showErrorMessage(getActivity(), getString(R.string.password_mismatch));
                } else
                    requestNewPassword(oldpassword, password, confirmPassword);
                break;
        }

    }

    private void requestNewPassword(final String oldpassword, final String newPassword, final String confirmPassword) {
        // Nothing is sent if the fragment is detached, since the request needs the activity.
        if (getActivity() == null) return;
        Request request = new Request("user/changepassword", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("current_password", oldpassword);
        request.setParams("new_password", newPassword);
        request.setParams("confirm_password", confirmPassword);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, final Dialog dialog) {
                if (dialog != null) dialog.dismiss();
                Logger.debug("response " + result);
                // A response that arrives after the fragment is detached is dropped.
                if (getActivity() != null) {
                    SafeJSONObject object = new SafeJSONObject(result);
                    if (object.getInt("code") == 1) {
                        showDialog();
                        // Storing the new password keeps the current-password check in onClick in
                        // step with the server for the next change.
                        UIUtils.setSharedPreferencesString(getActivity(), "password", newPassword);
                    } else {
                        // Any code other than 1 shows the server's message and leaves the stored
                        // password unchanged.
                        UIUtils.showErrorMessage(getActivity(), object.getString("message"));
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, String response, final Dialog dialog) {
                // A failure only closes the progress dialog and logs; no message reaches the user.
                if (dialog != null) dialog.dismiss();
                Logger.debug("code " + statusCode + " response " + response);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_done, null);
        dialogBuilder.setView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        btnOk.setText(getString(R.string.ok));
        textView.setText(getString(R.string.password_changed));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the field because the dialog is created after this listener.
                // The back-stack pop then returns to the previous screen.
                alertDialog.dismiss();
                getFragmentManager().popBackStack();
            }
        });
        alertDialog = dialogBuilder.create();
        // Back presses and outside taps are ignored, so the OK button is the only exit.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        // Top gravity, with the window flags replaced by translucent status and dimming of the
        // content behind cleared.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so that any request sent afterwards uses the current stored
        // values.
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
    }
}
