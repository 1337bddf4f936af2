/*
 * Shows one job posting and lets the user apply for it. Setup reads the stored email, password and
 * language, sets the app locale, reads the job id and title from the arguments, and then sends a
 * "jobs/single" request. The response's "job" object is stored in object, and setValue fills the
 * screen from it: company contact, dates, licence, localized title, position and description,
 * area, salary and rows of tag buttons. It also records company_id, which the apply request later
 * sends. Pressing Apply opens a yes/no popup. Yes posts "job/apply/request", and a reply code of 1
 * opens a done dialog that pops the back stack. Both dialogs are held in the shared alertDialog
 * field.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hurrah.R;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JobDescriptionFragment extends ParentFragment {
    ImageView imgBack, imgProfile;
    Button btnApply;
    String id, email, pass;
    /**
     * Starts as an empty object and is replaced by the "job" object from the single-job response;
     * setValue reads every displayed value from it.
     */
    SafeJSONObject object = new SafeJSONObject();
    /**
     * Filled from the "jobTitle" argument and shown in the header only until setValue writes the
     * server's localized title.
     */
    private String jobtTitle = "";
    /**
     * Holds the job's "status" value; 0 hides the company contact block and any other value shows
     * it.
     */
    int showCompany;
    /**
     * alertDialog is shared by showpopUp and showNextDialog, and each call replaces it, so button
     * handlers dismiss whichever dialog was created last. showProfileDialog belongs to
     * showDialogProfile only.
     */
    AlertDialog alertDialog, showProfileDialog;
    /**
     * The company fields are filled by setValue. company_id stays null until the job response
     * arrives, and it is sent by requestApplyJob. lan selects the "_da" or "_en" keys throughout.
     */
    String compName, number, compAddress, compEmail, city, country, company_url, company_id, lan;
    /**
     * Container for the company contact rows; its visibility follows showCompany.
     */
    LinearLayout layoutPopUp;


    @Override
    @SuppressLint("StringFormatInvalid")
    protected void setValues() {

    }

    @Override
    protected void setVariables(View view) {

        // These credentials are sent with both the job request and the apply request.
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        lan = GetUserData.getUserLanguage(getContext());

        // Falls back to the device language when nothing is stored, so lan is never null past this
        // point.
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }

        // Only "da", in any case, selects the Danish locale; any other value, for example "de",
        // sets "eng". lan itself keeps "de", so later "da" checks also pick the "_en" keys.
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");
        } else {
            UIUtils.setLocale(getActivity(), "eng");
        }
        // The arguments must exist and carry "jobIb" and "jobTitle"; a missing title would make
        // the isEmpty call below throw.
        this.id = getArguments().getString("jobIb");
        jobtTitle = getArguments().getString("jobTitle");

        if (!jobtTitle.isEmpty()) {
            getTextView(R.id.txtHeader).setText(jobtTitle);
        }

        // These views must be fetched before requestJob, because the response handler's setValue
        // uses btnApply and layoutPopUp, and setListeners uses them too.
        imgBack = getImageView(R.id.imgBack);
        imgProfile = getImageView(R.id.imgProfile);
        layoutPopUp = getLinearLayout(R.id.layoutPopUp);
        btnApply = getButton(R.id.btnApply);

        requestJob();

    }

    @SuppressLint("ResourceAsColor")
    private void showpopUp(String str, final boolean isApply) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        LayoutInflater inflate = getLayoutInflater();
        View popup = inflate.inflate(R.layout.dialog_yes_no, null);
        builder.setView(popup);
        TextView textView = popup.findViewById(R.id.textView);
        Button btnYes = popup.findViewById(R.id.btnYes);
        Button btnNo = popup.findViewById(R.id.btnNo);
        btnYes.setText(getString(R.string.yes));
        btnNo.setText(getString(R.string.no));
        textView.setText(str);
        // The handler reads alertDialog when clicked; the field is assigned below before show, so
        // it already points at this dialog.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                if (isApply) {
                    requestApplyJob();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        // With both cancel paths off, only Yes or No can close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Window attributes are changed after show(), placing the dialog at the top of the screen.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);

        wlp.gravity = Gravity.TOP;
        // The assignment replaces every existing flag with FLAG_TRANSLUCENT_STATUS alone. The next
        // line then clears FLAG_DIM_BEHIND, so the screen behind is not dimmed.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    /**
     * Sends the credentials, the job id and the company_id taken from the job response. If that
     * response has not been handled yet, company_id is still null.
     */
    private void requestApplyJob() {
        Request request = new Request("job/apply/request", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("job_id", id);
        request.setParams("company_id", company_id);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {

                // The request may hand back no progress dialog, so it is dismissed only when
                // present.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("Job response = " + result);

                SafeJSONObject obj = new SafeJSONObject(result);
                int code = obj.getInt("code");

                // Only code 1 counts as success and opens the done dialog; any other code, for
                // example 0, is only logged.
                if (code == 1) {
                    showNextDialog();
                }
            }

            @Override
            public void onRequestError(int code, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                Logger.debug("code " + code + " response " + error);
            }
        });
    }

    /**
     * Loads the single job. On success it replaces object and calls setValue, so every view is
     * filled from this response.
     */
    private void requestJob() {
        Request request = new Request("jobs/single", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("job_id", id);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response single job " + result);
                SafeJSONObject obj = new SafeJSONObject(result);
                // The new object becomes the state that setValue reads; setValue skips everything
                // when it is null.
                object = obj.getJSONObject("job");

                setValue();
            }

            @Override
            public void onRequestError(int code, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                Logger.debug("code " + code + " response " + error);
            }
        });
    }

    /**
     * Copies the job response into the views. Company data comes from the nested object and job
     * data from the top level. Texts use "_da" keys when lan is "da" and "_en" keys otherwise, and
     * empty values fall back to the n/a string. The tag list is rebuilt as rows of three
     * equal-width buttons.
     */
    private void setValue() {

        if (object != null) {

            // The nested company object is read under the key "compay", as the response names it.
            SafeJSONObject companyObj = object.getJSONObject("compay");
            Logger.debug("companyObj "+companyObj);
            company_id = companyObj.getString("id");
            if(lan.equalsIgnoreCase("da")){
                compName = companyObj.getString("name_da");
            }else {
                compName = companyObj.getString("name_en");
            }

            number = companyObj.getString("phone_number");
            compAddress = companyObj.getString("address");
            compEmail = companyObj.getString("email");
            city = object.getString("city");
            country = object.getString("country");
            company_url = companyObj.getString("url");
            // A value of 1 or 2 disables Apply and gives it the faded background; any other value,
            // for example 0, enables it with the layout's own background.
            int istapplied = object.getInt("is_user_apply");
            Log.e("TAG", "setValue: user apply:" + istapplied);

            if (istapplied == 1 || istapplied == 2) {
                btnApply.setEnabled(false);
                btnApply.setBackgroundResource(R.drawable.sign_in_btn_fade);
            } else {
                btnApply.setEnabled(true);
            }

            String created_at = object.getString("created_at");

            // Status 0 hides the contact block. Any other value shows it and fills each row, using
            // n/a where a field is null or empty.
            showCompany = object.getInt("status");
            if (showCompany == 0) {
                layoutPopUp.setVisibility(View.GONE);


            } else {
                layoutPopUp.setVisibility(View.VISIBLE);

                TextView txtEmail = getTextView(R.id.txtEmail);
                TextView txtContact_no = getTextView(R.id.txtContact_no);
                TextView txtFax = getTextView(R.id.txtFax);
                TextView txtAddress = getTextView(R.id.txtAddress);

                if (compEmail != null && !compEmail.isEmpty()) {
                    getTextView(R.id.txtEmail).setText(compEmail);
                } else {
                    getTextView(R.id.txtEmail).setText(getString(R.string.n_a));
                }

                if (number != null && !number.isEmpty()) {
                    getTextView(R.id.txtContact_no).setText(number);
                } else {
                    getTextView(R.id.txtContact_no).setText(getString(R.string.n_a));
                }

                // The company url is displayed in the txtFax view.
                if (company_url != null && !company_url.isEmpty()) {
                    getTextView(R.id.txtFax).setText(company_url);
                } else {
                    getTextView(R.id.txtFax).setText(getString(R.string.n_a));
                }

                if (compAddress != null && !compAddress.isEmpty()) {
                    getTextView(R.id.txtAddress).setText(compAddress);
                } else {
                    getTextView(R.id.txtAddress).setText(getString(R.string.n_a));
                }

            }

            // Converts the server timestamp from the "yyyy-MM-dd hh:mm:ss" pattern to
            // "dd/MM/yyyy". If parsing fails, the stack trace is printed and txtDateTime keeps its
            // layout text.
            if (created_at != null && !created_at.isEmpty()) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date date = originalFormat.parse(created_at);
                    String formattedDate = targetFormat.format(date);
                    getTextView(R.id.txtDateTime).setText(formattedDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // A driver_license of 0 hides the licence row; any other value shows it.
            int driverLicense = object.getInt("driver_license");
            if (driverLicense == 0) {
                getLinearLayout(R.id.layoutLicense).setVisibility(View.GONE);
            } else {
                getLinearLayout(R.id.layoutLicense).setVisibility(View.VISIBLE);
            }

            String start_date = object.getString("start_date");
            String end_date = object.getString("end_date");

            // n/a is shown only when both dates are empty. If just one is empty, both are still
            // passed to the two-argument format, and the empty one shows as blank. The time pair
            // below follows the same rule.
            if (start_date.isEmpty() && end_date.isEmpty()) {
                getTextView(R.id.txtFrom).setText(getString(R.string.n_a));
            } else {
                getTextView(R.id.txtFrom).setText(getString(R.string._10_03_2018_on, start_date, end_date));
            }

            String start_time = object.getString("start_time");
            String end_time = object.getString("end_time");

            if (start_time.isEmpty() && end_time.isEmpty()) {
                getTextView(R.id.txtTime).setText(getString(R.string.n_a));
            } else {
                getTextView(R.id.txtTime).setText(getString(R.string._10_03_2018_on, start_time, end_time));
            }
            // All four texts come from the language-specific keys chosen by lan.
            String title = "", position = "", description = "", companyName = "";

            if(lan.equalsIgnoreCase("da")){
                title = object.getString("title_da");
                position =object.getString("position_da");
                description =object.getString("description_da");
                companyName =object.getString("comapny_name_da");
            }
            else {
                title = object.getString("title_en");
                position =object.getString("position_en");
                description =object.getString("description_en");
                companyName =object.getString("comapny_name_en");
            }


            // Builds country first, then city after ", ". For example, country "X" and city "Y"
            // give "X, Y"; only a city "Y" gives "Y"; neither gives an empty string, which is
            // later shown as n/a.
            String area =  "";

            if (country != null && country.length() > 0) {
                area = area + country;
            }
            if (city != null && city.length() > 0) {
                if (area.length() > 0) {
                    area = area + ", " + city;
                } else {
                    area = city;
                }
            }


          // The server title replaces the argument title shown during setup; an empty one clears
          // the header.
          if (title != null && !title.isEmpty()) {
                getTextView(R.id.txtHeader).setText(title);

            } else {
                getTextView(R.id.txtHeader).setText("");
            }


          if (position != null && !position.isEmpty()) {
                getTextView(R.id.txtPosition).setText(position);

            } else {
                getTextView(R.id.txtPosition).setText(getString(R.string.n_a));
            }

         // An empty description hides its view instead of showing n/a.
         if (description != null && !description.isEmpty()) {

                getTextView(R.id.txtJobDescription).setText(description);

            } else {
               getTextView(R.id.txtJobDescription).setVisibility(View.GONE);
            }
            if (!area.isEmpty()) {
                getTextView(R.id.txtArea).setText(area);
            } else {
                getTextView(R.id.txtArea).setText(getString(R.string.n_a));
            }


            String salary = object.getString("salary");


            // An empty salary shows the unionwages string instead of n/a.
            if (salary != null && !salary.isEmpty()) {
                getTextView(R.id.txtSalary).setText(salary);

            } else {
                getTextView(R.id.txtSalary).setText(getString(R.string.unionwages));
            }

            // The empty array is replaced right away by the response's "tags" array.
            SafeJSONArray tagsArray = new SafeJSONArray();
            tagsArray = object.getJSONArray("tags");

            final LinearLayout linearLayout = getLinearLayout(R.id.layoutButton);

            // Clearing first keeps repeated setValue calls from stacking duplicate tag rows.
            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }

            // The font is loaded once per call and shared by every tag button.
            Typeface CF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/abel.ttf");


            // This integer is used as the pixel height of every tag button, since LayoutParams
            // sizes are in pixels.
            int height = getResources().getInteger(R.integer.tag_text);


            if (tagsArray != null && tagsArray.length() > 0) {

                // Tags are laid out three per row; missing slots get invisible placeholder buttons
                for (int i = 0; i < tagsArray.length(); i += 3) {
                    // Each row has a weight sum of 3, and each button has weight 1 with width 0,
                    // so the row is split into three equal columns. For example, 5 tags give row
                    // i=0 holding tags 0, 1 and 2, and row i=3 holding tags 3 and 4 plus a
                    // placeholder.
                    LinearLayout newLinearLayout = new LinearLayout(getActivity());

                    newLinearLayout.setWeightSum(3);

                    newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // One background shape is made per row and shared by that row's visible
                    // buttons.
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(Color.parseColor("#f4f4f4"));
                    shape.setCornerRadius(70);
                    shape.setStroke(2, Color.parseColor("#c1c1c1"));


                    final Button newButton = new Button(getActivity());
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            height);

                    buttonParams.setMargins(20, 5, 15, 5);
                    buttonParams.gravity = Gravity.CENTER_VERTICAL;
                    buttonParams.weight = 1.0f;
                    newButton.setLayoutParams(buttonParams);

                    newButton.setWidth(0);
                    newButton.setAllCaps(false);
                    newButton.setBackground(shape);

                    newButton.setTextColor(Color.BLACK);
                    String value1;
                    if(lan .equalsIgnoreCase("da")){
                        value1 = tagsArray.getJSONObject(i).getString("name_da");
                    }else {
                        value1 = tagsArray.getJSONObject(i).getString("name_en");
                    }
                    newButton.setText(value1);
                    // A button's id is its tag index, for example 0, 3 and 6 for the first button
                    // of each row.
                    newButton.setId(i);
                    newButton.setMaxLines(1);
                    newButton.setTextSize(11);

                    newButton.setTypeface(CF);
                    final String finalValue1 = value1;
                    // Tapping a tag only logs its text.
                    newButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(" press ", "value i = " + finalValue1);
                        }
                    });

                    newLinearLayout.addView(newButton);
                    int value = i;
                    // The second slot holds tag i+1 when it exists, otherwise an invisible
                    // placeholder.
                    if (value + 1 < tagsArray.length()) {
                        String value2;
                        if(lan .equalsIgnoreCase("da")){
                            value2 = tagsArray.getJSONObject(value + 1).getString("name_da");
                        }else {
                            value2 = tagsArray.getJSONObject(value + 1).getString("name_en");
                        }
                        Button SecondnewButton = new Button(getActivity());
                        LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                height);

                        buttonParams2.setMargins(5, 5, 15, 5);
                        buttonParams2.gravity = Gravity.CENTER_VERTICAL;
                        buttonParams2.weight = 1.0f;


                        SecondnewButton.setLayoutParams(buttonParams2);
                        SecondnewButton.setWidth(0);
                        SecondnewButton.setText(value2);
                        SecondnewButton.setMaxLines(1);
                        SecondnewButton.setAllCaps(false);
                        SecondnewButton.setBackground(shape);
                        SecondnewButton.setTextColor(Color.BLACK);

                        SecondnewButton.setId(value + 1);
                        SecondnewButton.setTextSize(11);
                        SecondnewButton.setTypeface(CF);
                        final String finalValue2 = value2;

                        SecondnewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e(" press ", "value i = " + finalValue2);
                            }
                        });

                        newLinearLayout.addView(SecondnewButton);


                    } else {

                        // INVISIBLE rather than GONE keeps the placeholder's weight, so a row with
                        // one real tag still gives that tag only a third of the width.
                        Button SecondnewButton1 = new Button(getActivity());
                        LinearLayout.LayoutParams buttonParams3 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                height);
                        buttonParams3.setMargins(5, 5, 15, 5);
                        buttonParams3.gravity = Gravity.CENTER_VERTICAL;
                        buttonParams3.weight = 1.0f;
                        SecondnewButton1.setLayoutParams(buttonParams3);
                        SecondnewButton1.setWidth(0);
                        SecondnewButton1.setMaxLines(1);
                        SecondnewButton1.setTextSize(11);
                        SecondnewButton1.setTypeface(CF);
                        SecondnewButton1.setAllCaps(false);
                        SecondnewButton1.setVisibility(View.INVISIBLE);
                        newLinearLayout.addView(SecondnewButton1);


                    }


                    // The third slot holds tag i+2 when it exists, otherwise a placeholder.
                    value = i + 2;
                    if (value < tagsArray.length()) {
                        String value3;
                        if(lan .equalsIgnoreCase("da")){
                            value3 = tagsArray.getJSONObject(value).getString("name_da");
                        }else {
                            value3 = tagsArray.getJSONObject(value).getString("name_en");
                        }
                        Button triButton = new Button(getActivity());
                        LinearLayout.LayoutParams buttonParams4 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                height);
                        buttonParams4.setMargins(0, 5, 20, 5);
                        buttonParams4.gravity = Gravity.CENTER_VERTICAL;
                        buttonParams4.weight = 1.0f;
                        triButton.setLayoutParams(buttonParams4);
                        triButton.setWidth(0);
                        triButton.setText(value3);
                        triButton.setMaxLines(1);
                        triButton.setAllCaps(false);
                        triButton.setBackground(shape);
                        triButton.setTextColor(Color.BLACK);
                        triButton.setId(value);
                        triButton.setTextSize(11);
                        triButton.setTypeface(CF);
                        final String finalValue3 = value3;
                        triButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e(" press ", "value i = " + finalValue3);
                            }
                        });
                        newLinearLayout.addView(triButton);
                        // The row is attached to the container only after its third slot is
                        // filled, in both branches.
                        linearLayout.addView(newLinearLayout);


                    } else {
                        Button triButton = new Button(getActivity());
                        LinearLayout.LayoutParams buttonParams4 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                height);
                        buttonParams4.setMargins(5, 5, 20, 5);
                        buttonParams4.gravity = Gravity.CENTER_VERTICAL;
                        buttonParams4.weight = 1.0f;
                        triButton.setLayoutParams(buttonParams4);
                        triButton.setWidth(0);
                        triButton.setMaxLines(1);
                        triButton.setAllCaps(false);
                        triButton.setTextSize(11);
                        triButton.setTypeface(CF);
                        triButton.setVisibility(View.INVISIBLE);
                        newLinearLayout.addView(triButton);
                        linearLayout.addView(newLinearLayout);

                    }

                }

            } else {

                // With no tags, the whole tag container is hidden.
                linearLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * The fragment handles all three clicks in onClick. The views are the ones fetched in
     * setVariables, so that method must have run first.
     */
    @Override
    protected void setListeners(View view) {

        imgBack.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    @Override
    protected void setVisibility(View view) {

    }

    /**
     * Profile taps do nothing here. Back pops the fragment. Apply opens the confirmation popup
     * with isApply true, so Yes sends the apply request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgProfile:
                break;

            case R.id.imgBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.btnApply:
                showpopUp(getString(R.string.apply_for_job), true);

                break;
        }
    }

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_job_description_v_two;
    }

    @SuppressLint("ResourceAsColor")
    private void showDialogProfile() {

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View deleteDialogView = factory.inflate(R.layout.dialog_profile_linear, null);
        showProfileDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.TranslucentBlue).create();
        showProfileDialog.setView(deleteDialogView);
        Button btnOk = deleteDialogView.findViewById(R.id.btnDone);
        TextView txtEmail = deleteDialogView.findViewById(R.id.txtEmail);
        TextView txtContact_no = deleteDialogView.findViewById(R.id.txtContact_no);
        TextView txtFax = deleteDialogView.findViewById(R.id.txtFax);
        TextView txtAddress = deleteDialogView.findViewById(R.id.txtAddress);

        txtEmail.setText(compEmail);
        txtContact_no.setText(number);
        // The fax row in this dialog is given the phone number.
        txtFax.setText(number);
        txtAddress.setText(compAddress);
        btnOk.setText(R.string.close);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileDialog.dismiss();
                imgProfile.setImageResource(R.drawable.username);

            }
        });

        showProfileDialog.setCancelable(false);
        showProfileDialog.setCanceledOnTouchOutside(false);
        showProfileDialog.show();

        Window window = showProfileDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);

        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @SuppressLint("ResourceAsColor")
    private void showNextDialog() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.TranslucentBlue);
        LayoutInflater inflate = getLayoutInflater();
        View popup = inflate.inflate(R.layout.dialog_done, null);
        builder.setView(popup);
        TextView textView = popup.findViewById(R.id.textView);
        Button btnOk = popup.findViewById(R.id.btnOk);

        textView.setText(R.string.job_applied);
        btnOk.setText(R.string.done);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Popping happens only from this button, because the dialog cannot be cancelled
                // any other way.
                getFragmentManager().popBackStack();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);

        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }
}
