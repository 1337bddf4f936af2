/*
 * Final step of profile creation: shows a calendar for picking unavailable dates, then uploads the
 * profile fields gathered across the earlier screens, together with the dates and an optional
 * photo, to user/profile. setViews sets the locale, opens the calendar on today and copies the
 * forwarded fields from the intent. Pressing Next rebuilds the date array from the calendar
 * selection and calls requestSendProfile. On success, the returned user object is stored in shared
 * preferences and a popup is shown whose button restarts the app on either MainActivity or
 * ViewPagerActivity.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityUnavailability extends ParentActivity {
    ImageView imgBack;
    Button btnNext;
    String email, pass, lan;
    String name, dob, sex, contact, emailNew, arrayArea, intro, photoPath, employment, tags, education,
            address, city, country, longitude, latitude, driver_lisence;
    CalendarView calendarView;
    /**
     * Formatted unavailable dates. The array is replaced on every Next press, so earlier presses
     * leave no leftovers.
     */
    SafeJSONArray arrayDate = new SafeJSONArray();
    /**
     * Kept as a field so the popup's OK listener can dismiss it.
     */
    AlertDialog alertDialog;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_set_unavailability;
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setViews() {
        imgBack = getImageView(R.id.imgBack);
        btnNext = getButtonView(R.id.btnNext);

        lan = GetUserData.getUserLanguage(this);
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(ActivityUnavailability.this, "da");
        } else {
            UIUtils.setLocale(ActivityUnavailability.this, "eng");
        }
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        Date todaydate = Calendar.getInstance().getTime();
        // The calendar opens on today's date; an OutOfDateRangeException from setDate is only
        // printed.
        try {
            calendarView.setDate(todaydate);
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }
        email = GetUserData.getUserEmail(this);
        pass = GetUserData.getUserPassword(this);

        name = getIntent().getStringExtra("name");
        dob = getIntent().getStringExtra("dob");
        sex = getIntent().getStringExtra("sex");
        contact = getIntent().getStringExtra("contact");
        emailNew = getIntent().getStringExtra("emailNew");
        arrayArea = getIntent().getStringExtra("arrayArea");
        intro = getIntent().getStringExtra("intro");
        photoPath = getIntent().getStringExtra("photoPath");
        employment = getIntent().getStringExtra("employment");
        tags = getIntent().getStringExtra("tags");
        education = getIntent().getStringExtra("education");
        address = getIntent().getStringExtra("address");
        city = getIntent().getStringExtra("city");
        country = getIntent().getStringExtra("country");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        driver_lisence = getIntent().getStringExtra("driver_lisence");
        Logger.debug("pre Detail " + name + ":" + dob + ":" + sex + ":" + contact + ":" + emailNew + ":" + intro + ":" + arrayArea + ":" + employment + ":" + tags + ":" + education);
    }

    @Override
    protected void setActions() {
        imgBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnNext:
                // A fresh array each press, so pressing Next twice does not send duplicate dates.
                arrayDate = new SafeJSONArray();
                List<Calendar> calendar = calendarView.getSelectedDates();
                for (Calendar calendarnew : calendar) {
                    // Each date is first written as day/month/year, with the 0-based month
                    // incremented. For example, day 5 of month index 2 becomes "5/3/<year>". It is
                    // then parsed with "d/MM/yyyy", which also accepts a single-digit month, and
                    // reformatted as "Mar 05,<year>".
                    String str = calendarnew.get(Calendar.DAY_OF_MONTH) + "/" + (calendarnew.get(Calendar.MONTH) + 1) + "/" + calendarnew.get(Calendar.YEAR);
                    SimpleDateFormat spf = new SimpleDateFormat("d/MM/yyyy");
                    // Locale.ENGLISH keeps English month abbreviations whatever the device
                    // language.
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);

                    try {
                        String date_str = format.format(spf.parse(str));
                        arrayDate.addString(date_str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                Log.e("TAG", "response signup click working");
                // The upload runs even when no date is selected; "unavailability" is then sent as
                // "[]".
                requestSendProfile();
                break;
        }
    }

    private void requestSendProfile() {
        Log.e("TAG", "response signup start");

        Log.e("TAG", "setViews: email:" + email);
        Request request = new Request("user/profile", this);
        request.setRequestType("upoload");
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("name", name);
        request.setParams("dob", dob);
        request.setParams("sex", sex);
        request.setParams("contact_number", contact);
        request.setParams("introduction", intro);
        // The image is attached only when a non-empty photo path was forwarded.
        if (photoPath != null && !photoPath.isEmpty()) {
            request.setFile("image", photoPath);
        }
        // Tags, area, employment and education are sent as the raw strings received from earlier
        // screens.
        request.setParams("tags", tags);
        request.setParams("area", arrayArea);
        request.setParams("unavailability", arrayDate.toString());
        request.setParams("employment_history", employment);
        request.setParams("education_background", education);
        request.setParams("longitude", longitude);
        request.setParams("latitude", latitude);
        request.setParams("country", country);
        request.setParams("address", address);
        // A null city is sent as an empty string; the other fields are passed as they are.
        if (city == null) {
            city = "";
        }
        request.setParams("city", city);
        // "true" in any case maps to "Yes"; any other value maps to "No".
        if (driver_lisence.equalsIgnoreCase("true")) {
            request.setParams("driver_license", "Yes");
        } else {
            request.setParams("driver_license", "No");
        }

        Log.e("TAG", "requestSendProfile: email:" + email +
                " name:" + name +
                " dob:" + dob +
                " sex:" + sex +
                " contact:" + contact +
                " intro:" + intro +
                " photo:" + photoPath +
                " arrea:" + arrayArea +
                " tags:" + tags +
                " unavain:" + arrayDate.toString() +
                " education:" + education +
                " long:" + longitude +
                " lat:" + latitude +
                " address:" + address +
                " tags:" + tags + arrayArea +
                " tags:" + tags +
                " driver:" + driver_lisence.equalsIgnoreCase("true") +
                " city:" + city);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response signup" + response);
                Log.e("TAG", "response signup" + response);
                SafeJSONObject jsonObject = new SafeJSONObject(response);
                // Any code other than 1 shows the server's message and stops, so nothing is stored
                // and no popup appears.
                if (jsonObject.getInt("code") != 1) {
                    UIUtils.showErrorMessage(ActivityUnavailability.this, jsonObject.getString("message"));
                    return;
                }
                SafeJSONObject object = jsonObject.getJSONObject("data");
                // The "data" object from the response is saved as text under the "user" key.
                UIUtils.setSharedPreferencesString(ActivityUnavailability.this, "user", object.toString());
                String doneMessage = getString(R.string.profile_created);
                showpopUp(doneMessage);
            }

            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Errors are only logged; the user stays on this screen and can press Next again.
                Log.e("TAG", "response signup" + response);
                Logger.debug("response signup code " + code + " response " + response);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showpopUp(String message) {
        // Builds the completion popup from the dialog_done layout, with the button relabelled as
        // "view profile".
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActivityUnavailability.this, R.style.TranslucentBlue);
        View mView = getLayoutInflater().inflate(R.layout.dialog_done, null);

        mBuilder.setView(mView);
        TextView tvMsg = mView.findViewById(R.id.textView);
        Button btnOK = mView.findViewById(R.id.btnOk);
        btnOK.setText(getString(R.string.view_profile));

        tvMsg.setText(message);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent;
                // The stored "isFirstTime" flag decides the destination: MainActivity when true,
                // ViewPagerActivity otherwise.
                if (UIUtils.getSharedPreferencesBoolean(ActivityUnavailability.this, "isFirstTime")) {
                    intent = new Intent(ActivityUnavailability.this, MainActivity.class);
                } else {
                    intent = new Intent(ActivityUnavailability.this, ViewPagerActivity.class);
                }

                // NEW_TASK and CLEAR_TASK, together with finishAffinity, clear the registration
                // screens so Back cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("profile", true);
                startActivity(intent);
                finishAffinity();
            }
        });
        alertDialog = mBuilder.create();
        // Neither Back nor an outside touch closes the popup, so the OK button is the only way
        // out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        // The resource call after the ColorDrawable sets the background that remains.
        window.setBackgroundDrawableResource(R.color.C5205891);
        wlp.gravity = Gravity.TOP;
        // This replaces all existing window flags with FLAG_TRANSLUCENT_STATUS alone; the next
        // line keeps FLAG_DIM_BEHIND cleared, so the screen behind is not dimmed.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);
    }
}
