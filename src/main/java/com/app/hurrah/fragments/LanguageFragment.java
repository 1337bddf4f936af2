/*
 * Lets the user pick Danish or English with radio buttons and saves the choice on the server
 * before applying it locally. ParentFragment drives the setup: setVariables reads the stored
 * language and applies the locale, setValues checks the matching radio button, and setListeners
 * attaches the change listener only after that, so the initial check sends no request. A later
 * change calls requestChangeLanguage. Its success path stores the language and the returned user
 * data, updates the locale and header, and opens a confirmation dialog whose button leaves the
 * screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.hurrah.R;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.util.Locale;

public class LanguageFragment extends ParentFragment {

    ImageView imgBack;
    /**
     * Stored credentials read in setVariables and sent with every language request.
     */
    String pass, email;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    /**
     * Kept as a field because the OK button's listener is built before the dialog exists, and it
     * dismisses the dialog later through this reference.
     */
    AlertDialog alertDialog;
    /**
     * The stored "isLanguage" value, or the device language when nothing is stored yet.
     */
    String lan;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_select_language;
    }

    @Override
    protected void setVariables(View view) {
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        lan = UIUtils.getSharedPreferencesString(getContext(), "isLanguage", Locale.getDefault().getLanguage());
        // Any value other than "da", such as "en" or "de", falls back to the "eng" locale.
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");
        } else {
            UIUtils.setLocale(getActivity(), "eng");
        }
        Logger.debug("lan " + lan);
        imgBack = getImageView(R.id.imgBack);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio);

    }

    @Override
    protected void setValues() {
        if (lan.equalsIgnoreCase("da")) {
            getRadioButton(R.id.radioDanish).setChecked(true);
            getRadioButton(R.id.radioEnglish).setChecked(false);
        } else {
            getRadioButton(R.id.radioEnglish).setChecked(true);
            getRadioButton(R.id.radioDanish).setChecked(false);
        }
    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setListeners(View view) {
        imgBack.setOnClickListener(this);
        // Fires once for each new selection: Danish maps to "da", English maps to "eng", and other
        // ids are ignored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioDanish:
                        requestChangeLanguage("da");
                        break;
                    case R.id.radioEnglish:
                        requestChangeLanguage("eng");
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                getFragmentManager().popBackStack();
                break;
        }
    }

    private void requestChangeLanguage(final String language) {
        // The fragment may already be detached, and the request needs the activity as its context.
        if (getActivity() == null) return;
        Request request = new Request("user/profile", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("language", language);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, final Dialog dialog) {
                if (dialog != null) dialog.dismiss();
                Logger.debug("response " + result);
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is applied.
                if (getActivity() != null) {
                    SafeJSONObject root = new SafeJSONObject(result);
                    // Any code other than 1 is a failure: the server's message is shown and no
                    // language is stored, although the radio selection stays on the new choice.
                    if (root.getInt("code") != 1) {
                        UIUtils.showErrorMessage(getActivity(), root.getString("message"));
                        return;
                    }
                    // The choice is saved so later screens and restarts read it, and the locale is
                    // switched. The header text is then set again so this screen shows the new
                    // translation at once.
                    UIUtils.setSharedPreferencesString(getActivity(), "isLanguage", language);
                    UIUtils.setLocale(getActivity(), language);
                    getTextView(R.id.txtHeader).setText(getString(R.string.language));
                    SafeJSONObject data = root.getJSONObject("data");

                    // The server's "data" object replaces the cached "user" entry.
                    UIUtils.setSharedPreferencesString(getActivity(), "user", data.toString());

                    showPopUp();


                }
            }

            @Override
            public void onRequestError(int statusCode, String response, final Dialog dialog) {
                // A failure only closes the progress dialog and logs; the user sees no message and
                // nothing is stored.
                if (dialog != null) dialog.dismiss();
                Logger.debug("code " + statusCode + " response " + response);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showPopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_done, null);
        dialogBuilder.setView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        btnOk.setText(getString(R.string.done));
        textView.setText(getString(R.string.language_changed));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                getFragmentManager().popBackStack();
            }
        });
        alertDialog = dialogBuilder.create();
        // Back presses and outside taps are ignored, so the OK button is the only way out, and it
        // also pops this fragment.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setBackgroundDrawableResource(R.color.C5205891);
        // Pins the dialog to the top of the screen. The flags assignment replaces the window flags
        // with translucent status, and the next line clears dimming of the content behind.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }
}
