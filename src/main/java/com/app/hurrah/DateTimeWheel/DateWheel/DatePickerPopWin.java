/*
 * The Builder collects labels, colours, text sizes, a year range and the starting date. The
 * private constructor inflates layout_date_picker, styles the title and buttons, and then calls
 * setUpPickers. setUpPickers fills the year, month and day wheels and attaches one shared change
 * listener to the year and month wheels. That listener calls updateDayRange, so the day wheel
 * always fits the selected month. showPopWin anchors the popup to the bottom of the activity's
 * window, and onClick reads all three wheels when the user confirms.
 */
package com.app.hurrah.DateTimeWheel.DateWheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.hurrah.R;
import com.app.hurrah.utilities.DateUtility;
import com.app.hurrah.utilities.Logger;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A popup at the bottom of the screen with year / month / day wheels. Confirm hands the date
 * (month 1-based, dateDesc "yyyy-MM-dd") to the OnDatePickedListener and closes the popup.
 * Built with {@link Builder}; the initial date is given as "yyyy MMM,dd" (today if absent or unreadable).
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

    /** Format of the date handed to Builder.dateChose. */
    private static final String DATE_CHOSE_FORMAT = "yyyy MMM,dd";

    /**
     * May be null; confirm then only dismisses the popup.
     */
    private final OnDatePickedListener mListener;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final Button confirmBtn;
    private final Button cancelBtn;

    public interface OnDatePickedListener {
        /**
         * @param year     the year
         * @param month    the month, 1-based
         * @param day      the day of the month
         * @param dateDesc the date as "yyyy-MM-dd"
         */
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final OnDatePickedListener listener;

        private String textConfirm;
        private String textCancel;
        /**
         * Both sizes are in sp. viewTextSize reaches the wheels only on Android Q and later.
         */
        private int btnTextSize = 16;
        private int viewTextSize = 25;
        /**
         * Colours are packed ARGB ints, as produced by Color.parseColor.
         */
        private int colorCancel = Color.parseColor("#999999");
        private int colorConfirm = Color.parseColor("#303F9F");
        private int minYear = 1900;
        /**
         * Worked out once, when the Builder is created. A Builder made in year Y therefore offers
         * the range 1900 to Y+1 by default.
         */
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        /**
         * Empty means "start on today", which is how parseDateChose treats it.
         */
        private String dateChose = "";

        public Builder(Context context, String title, OnDatePickedListener listener) {
            this.context = context;
            this.title = title;
            this.listener = listener;
            // Default button labels are the platform's own OK and Cancel strings, so they follow
            // the device language.
            this.textConfirm = context.getString(android.R.string.ok);
            this.textCancel = context.getString(android.R.string.cancel);
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /** The date shown first, as "yyyy MMM,dd" (e.g. "2019 Mar,07"). */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    private DatePickerPopWin(Builder builder) {
        super(builder.context);
        mListener = builder.listener;
        Context context = builder.context;

        // Inflated with no parent, so the root's layout params are not applied; the popup sets its
        // own width and height further down.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
        yearPicker = (NumberPicker) contentView.findViewById(R.id.year);
        monthPicker = (NumberPicker) contentView.findViewById(R.id.month);
        dayPicker = (NumberPicker) contentView.findViewById(R.id.day);
        confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
        cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);

        // A null title is shown as an empty text rather than passed to setText.
        titleView.setText(builder.title == null ? "" : builder.title);
        confirmBtn.setText(builder.textConfirm);
        cancelBtn.setText(builder.textCancel);
        confirmBtn.setTextColor(builder.colorConfirm);
        cancelBtn.setTextColor(builder.colorCancel);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.btnTextSize);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.btnTextSize);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        setUpPickers(context, builder);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the wheels and buttons take input and lets the back key dismiss the
        // popup. Outside touches also dismiss it. On older platform versions that outside
        // dismissal relies on a background drawable being set, which the last line provides.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private void setUpPickers(Context context, Builder builder) {
        // Min and max are swapped if given the wrong way round. For example, minYear(2030) with
        // maxYear(2000) still gives a wheel from 2000 to 2030.
        int minYear = Math.min(builder.minYear, builder.maxYear);
        int maxYear = Math.max(builder.minYear, builder.maxYear);
        Calendar chosen = parseDateChose(builder.dateChose);
        // Clamps the starting year into the range. A starting year of 1850 with the range 1900 to
        // 2025 shows 1900.
        int year = Math.max(minYear, Math.min(maxYear, chosen.get(Calendar.YEAR)));

        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        // getShortMonths can return a thirteenth, empty entry. Copying to 12 entries leaves
        // exactly one label for each wheel value from 1 to 12.
        String[] months = Arrays.copyOf(DateFormatSymbols.getInstance().getShortMonths(), 12);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(months);
        // Calendar.MONTH is 0-based while the wheel is 1-based, so March (2) shows as 3.
        monthPicker.setValue(chosen.get(Calendar.MONTH) + 1);

        dayPicker.setMinValue(1);
        // The maximum is first widened to 31, so any starting day is accepted as is.
        // updateDayRange then narrows it. A starting day of 31 in February ends on 28, or 29 in a
        // leap year.
        dayPicker.setMaxValue(31);
        dayPicker.setValue(chosen.get(Calendar.DAY_OF_MONTH));
        updateDayRange();

        // Only the year and month wheels get this listener, because moving the day wheel cannot
        // change the month length.
        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);

        // NumberPicker.setTextSize exists only from Android Q and takes pixels, so the sp value is
        // converted with the display metrics first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.viewTextSize,
                    context.getResources().getDisplayMetrics());
            yearPicker.setTextSize(size);
            monthPicker.setTextSize(size);
            dayPicker.setTextSize(size);
        }
    }

    /** The day wheel runs from 1 to the length of the chosen month of the chosen year. */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and fields before day 1 of the chosen month is set. The
        // month length then depends only on the year and month wheels.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The selected day is kept unless it falls past the new month's end. Day 31 moved to April
        // becomes 30.
        int day = Math.min(dayPicker.getValue(), lastDay);
        dayPicker.setMaxValue(lastDay);
        dayPicker.setValue(day);
    }

    private static Calendar parseDateChose(String dateChose) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(dateChose)) {
            return calendar;
        }
        // The device locale is tried first and English second. An English month abbreviation such
        // as "Mar" still parses on a device set to another language.
        for (Locale locale : new Locale[]{Locale.getDefault(), Locale.ENGLISH}) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_CHOSE_FORMAT, locale);
            // Strict parsing rejects out-of-range fields, such as day 32, instead of rolling them
            // into the next month.
            format.setLenient(false);
            try {
                Date date = format.parse(dateChose.trim());
                calendar.setTime(date);
                return calendar;
            } catch (ParseException ignore) {
                // try the next locale
            }
        }
        // Reached only when neither locale could parse the text; the calendar still holds the
        // current date and time.
        Logger.debug("DatePickerPopWin: unreadable date " + dateChose + ", showing today");
        return calendar;
    }

    /** Shows the popup at the bottom of the activity's window. */
    public void showPopWin(Activity activity) {
        // Does nothing for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The decor view supplies the window token; Gravity.BOTTOM with zero offsets places the
        // popup along the bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the two views inflated in the constructor.
        if (v == confirmBtn) {
            int year = yearPicker.getValue();
            int month = monthPicker.getValue();
            int day = dayPicker.getValue();
            // Month is the wheel's 1-based value, the same value passed to the listener, not
            // Calendar's 0-based month.
            String dateDesc = year + "-" + DateUtility.pad(month) + "-" + DateUtility.pad(day);
            if (mListener != null) {
                mListener.onDatePickCompleted(year, month, day, dateDesc);
            }
            dismiss();
        } else if (v == cancelBtn) {
            dismiss();
        }
    }
}
