/*
 * Lets the user replace their account email. setVariables loads the stored email, password and
 * language, shows the current email, and for a Facebook-linked account hides it and disables the
 * input and confirm button. Tapping the tick validates the trimmed input and posts it to
 * "user/changemail" together with the old credentials. A completed response stores the returned
 * "data" object under the "user" preference and shows a confirmation dialog whose OK button closes
 * the screen.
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

import java.util.Locale;

public class EmailFragment extends ParentFragment {


    String oldEmail;

    /**
     * Assigned in showDialog and used by the OK button's listener to dismiss the dialog.
     */
    AlertDialog alertDialog;

    ImageView imgTick;

    ImageView imgBack;
    String pass;
    String lan;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_email_change;
    }

    @Override
    protected void setVariables(View view) {

        oldEmail = GetUserData.getUserEmail(getContext());
        pass = GetUserData.getUserPassword(getContext());
        lan = GetUserData.getUserLanguage(getContext());
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");

        } else {
            UIUtils.setLocale(getActivity(), "eng");

        }

        imgTick = getImageView(R.id.imgTick);
        imgBack = getImageView(R.id.imgBack);

        // textView2 shows the current email only when one is stored.
        if (oldEmail != null && !oldEmail.isEmpty()) {
            getTextView(R.id.textView2).setVisibility(View.VISIBLE);
            getTextView(R.id.textView2).setText(oldEmail);
        } else {
            getTextView(R.id.textView2).setVisibility(View.GONE);
        }


        String fbUser = GetUserData.getFbUser(getActivity());
        // Any non-empty Facebook user value locks the screen: the current email is hidden and
        // neither the field nor the tick can be used.
        if (fbUser != null && !fbUser.isEmpty()) {
            getTextView(R.id.textView2).setVisibility(View.GONE);
            getEditText(R.id.txtEmail).setEnabled(false);
            imgTick.setEnabled(false);

        } else {
            getEditText(R.id.txtEmail).setVisibility(View.VISIBLE);
            getEditText(R.id.txtEmail).setEnabled(true);
            imgTick.setEnabled(true);

        }
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setListeners(View view) {
        imgBack.setOnClickListener(this);
        imgTick.setOnClickListener(this);
    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.imgBack:
                getFragmentManager().popBackStack();
                break;

            case R.id.imgTick:
                // Checked before getResources below, which needs an attached fragment.
                if (getActivity() == null)
                    return;
                String email = getEditText(R.id.txtEmail).getText().toString();
                // Validation and the request both use the trimmed text, so surrounding spaces
                // never reach the server.
                if (!UIUtils.isValidEmail(email.trim())) {
                    String alert_msg_email_invalid = getResources().getString(R.string.alert_msg_email_invalid);

                    UIUtils.showAlertWithOkButton(getActivity(), alert_msg_email_invalid, getString(R.string.app_name), null);
                    return;
                }
                requestChangeEmail(email.trim());
                break;
        }


    }

    private void requestChangeEmail(String email) {
        if (getActivity() == null)
            return;

        Request requestt = new Request("user/changemail", getActivity());

        // The server is authenticated with the old email; the new address travels separately as
        // "change_email".
        requestt.setParams("email", oldEmail);
        requestt.setParams("password", pass);
        requestt.setParams("change_email", email);

        requestt.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response " + result);

                if (getActivity() == null)
                    return;

                SafeJSONObject object = new SafeJSONObject(result);
                SafeJSONObject data = object.getJSONObject("data");
                // Replaces the stored "user" record with the server's "data" object.
                UIUtils.setSharedPreferencesString(getActivity(), "user", data.toString());

                showDialog();

            }

            @Override
            public void onRequestError(int code, String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Errors are only logged; no alert is shown and the screen stays open.
                Logger.debug("code " + code + " response " + result);

            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.textView);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setText(getString(R.string.ok));
        textView.setText(getString(R.string.email_changed));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog is assigned at creation below, before the button can be clicked.
                alertDialog.dismiss();
                getFragmentManager().popBackStack();
            }
        });

        alertDialog = builder.create();
        // Neither back nor an outside touch closes the dialog, so OK is the only exit and it also
        // pops this fragment.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Window attributes are changed after show(), once the dialog's window exists.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        // The assignment replaces all existing flags with FLAG_TRANSLUCENT_STATUS, and the next
        // line then clears FLAG_DIM_BEHIND so the screen behind is not darkened.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


    }
}
