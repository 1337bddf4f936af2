/*
 * Shows the user's unavailable days on a calendar and saves the days they pick. setViews reads the
 * stored credentials and language, parses the "arrayUnavailabilty" intent extra, and marks each of
 * its "yyyy-MM-dd" dates as a selected day. The tick button rebuilds arrayDate from the calendar's
 * selected dates, each formatted as "MMM dd,yyyy" in English, and posts it as "unavailability" to
 * "user/profile". A response "code" of 1 shows a popup whose button closes the screen.
 */
package com.app.hurrah;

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

import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.utils.SelectedDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityEditUnavailability extends ParentActivity {
    ImageView imgBack,imgTick;
    CalendarView calendarView;
    String unavaliability;
    /**
     * Created in setCalendarDay and never filled; the marked days go straight into the calendar's
     * page adapter.
     */
    List<EventDay> events;
    SafeJSONArray arrayUnavailabilty=new SafeJSONArray();
    /**
     * The outgoing dates; rebuilt on each tick tap.
     */
    SafeJSONArray arrayDate=new SafeJSONArray();
    AlertDialog alertDialog;
    String lan,email,pass;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_edit_unavailability;
    }

    @Override
    protected void setViews() {
        email = GetUserData.getUserEmail(ActivityEditUnavailability.this);
        pass = GetUserData.getUserPassword(ActivityEditUnavailability.this);
        lan = GetUserData.getUserLanguage(ActivityEditUnavailability.this);
        // Language fallback and locale choice work as in the tags screen: only "da" gives Danish,
        // and anything else gives "eng".
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(ActivityEditUnavailability.this, "da");

        } else {
            UIUtils.setLocale(ActivityEditUnavailability.this, "eng");

        }
        imgBack=getImageView(R.id.imgBack);
        imgTick=getImageView(R.id.imgTick);
        calendarView = findViewById(R.id.calendarView);
        unavaliability = getIntent().getStringExtra("arrayUnavailabilty");
        // The extra must be a JSON array of objects that each carry a "date".
        arrayUnavailabilty = new SafeJSONArray(unavaliability);

        // With an empty array the calendar opens with no days marked.
        if (arrayUnavailabilty != null && arrayUnavailabilty.length() > 0)
            setCalendarDay();
    }

    private void setCalendarDay() {
        events = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        for (int i=0;i<arrayUnavailabilty.length();i++){
            String unDates=arrayUnavailabilty.getJSONObject(i).getString("date");
            try {
                // A date that fails to parse is logged and skipped, and the rest are still marked.
                Date date=sdf.parse(unDates);
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(date);
                try {
                    // Moves the calendar to this date; if the date is out of the calendar's range
                    // the exception is only logged, and the day is still added as selected below.
                    calendarView.setDate(calendar);
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
                Logger.debug("cal "+calendar);
                calendarView.getCalendarPageAdapter().addSelectedDay(new SelectedDay(calendar));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Refreshes the pages once, after all days are added, so the marks appear.
        calendarView.getCalendarPageAdapter().notifyDataSetChanged();
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setActions() {
        imgTick.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgTick:
                // A fresh array on each tap means repeated taps never send dates twice.
                arrayDate=new SafeJSONArray();
                List<Calendar> selectedDates = calendarView.getSelectedDates();
                for (Calendar calendar:selectedDates){
                    // Builds day/month/year text with a 1-based month, for example 5 March 2019 as
                    // "5/3/2019"; when parsing, "MM" also accepts the single digit.
                    String unDates=calendar.get(Calendar.DAY_OF_MONTH)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR);
                    SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");
                    // Locale.ENGLISH keeps month names in English whatever the app locale is, so
                    // the example above becomes "Mar 05,2019".
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
                    Date dt1= null;
                    try {
                        dt1 = sdf.parse(unDates);
                        String seconsDates=sdf2.format(dt1);
                        arrayDate.addString(seconsDates);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // Sent without any minimum count: an empty selection posts "[]".
                requestEditUnavailability(arrayDate);//json array of date
                break;
        }
    }

    /**
     * The parameter receives the arrayDate built in onClick and hides the field of the same name.
     */
    private void requestEditUnavailability(SafeJSONArray arrayUnavailabilty) {
        Request request = new Request("user/profile", ActivityEditUnavailability.this);
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("unavailability", arrayUnavailabilty.toString());

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if(dialog!=null)dialog.dismiss();
                Logger.debug(" response "+response);
                SafeJSONObject object = new SafeJSONObject(response);
                // Only a "code" of 1 counts as success; otherwise the server's "message" is shown
                // and the screen stays open.
                if (object.getInt("code") != 1) {
                    UIUtils.showErrorMessage(ActivityEditUnavailability.this, object.getString("message"));
                    return;
                }
                showPopUp();
            }

            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                // On failure the dialog is closed and the error is only logged, with nothing shown
                // to the user.
                if(dialog!=null)dialog.dismiss();
                Logger.debug(" code "+code+" response "+response);
            }
        });
    }


    @SuppressLint("ResourceAsColor")
    private void showPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditUnavailability.this, R.style.TranslucentBlue);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogView);
        TextView textView = dialogView.findViewById(R.id.textView);
        Button button = dialogView.findViewById(R.id.btnOk);
        button.setText(getString(R.string.done));
        textView.setText(getString(R.string.successfully_profile_edit));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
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
        // Replaces every existing window flag with the translucent status flag, and the next line
        // then clears dimming.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }
}
