// Small working replacement for a customised copy of Applandeo Material-Calendar-View (not served here).
// A month header (previous / title / next) over a 7-column grid of day cells built in code.
// Tapping a day toggles it in the selected set (multi-select) unless setClickable(false);
// event days get their drawable as background. Day cells carry the content description yyyy-MM-dd.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {
    private final CalendarPageAdapter adapter = new CalendarPageAdapter(this);
    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final LinearLayout grid;
    private List<EventDay> events = new ArrayList<>();
    private boolean daysClickable = true;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(arrow("<", "previous month", -1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", "next month", 1));
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    private Button arrow(String text, String description, final int step) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setContentDescription(description);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                render();
            }
        });
        return b;
    }

    public CalendarPageAdapter getCalendarPageAdapter() {
        return adapter;
    }

    public void setDate(Date date) throws OutOfDateRangeException {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setDate(c);
    }

    public void setDate(Calendar date) throws OutOfDateRangeException {
        // This stub refuses only a null date and keeps no minimum or maximum date, so any other
        // date is accepted. Applandeo's library CalendarView throws OutOfDateRangeException from
        // setDate when the date falls outside the minimum or maximum date set on the calendar.
        if (date == null) {
            throw new OutOfDateRangeException("no date");
        }
        month.setTimeInMillis(date.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public void setEvents(List<EventDay> events) {
        this.events = events == null ? new ArrayList<EventDay>() : new ArrayList<>(events);
        render();
    }

    /** The selected days, earliest first. */
    public List<Calendar> getSelectedDates() {
        List<Calendar> out = new ArrayList<>();
        for (int k : adapter.selected) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(k / 10000, k / 100 % 100 - 1, k % 100);
            out.add(c);
        }
        return out;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        daysClickable = clickable;
    }

    void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        int first = month.getFirstDayOfWeek();
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = 0; i < 7; i++) {
            row.addView(cell(names[(first - 1 + i) % 7 + 1]), cellParams());
        }
        Calendar day = (Calendar) month.clone();
        int lead = (day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) {
                row = newRow();
            }
            if (i < lead) {
                row.addView(cell(""), cellParams());
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, i - lead + 1);
            final int key = CalendarPageAdapter.key(day);
            TextView cell = cell(String.valueOf(i - lead + 1));
            cell.setContentDescription(iso.format(day.getTime()));
            boolean selected = adapter.selected.contains(key);
            cell.setSelected(selected);
            if (selected) {
                cell.setBackgroundColor(Color.rgb(0x80, 0x00, 0x00));
                cell.setTextColor(Color.WHITE);
            }
            for (EventDay e : events) {
                if (CalendarPageAdapter.key(e.day) == key) {
                    cell.setBackgroundResource(e.imageResource);
                    cell.setTextColor(Color.WHITE);
                }
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!daysClickable) {
                        return;
                    }
                    if (!adapter.selected.remove(key)) {
                        adapter.selected.add(key);
                    }
                    render();
                }
            });
            row.addView(cell, cellParams());
        }
        while (row.getChildCount() < 7) {
            row.addView(cell(""), cellParams());
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 16, 0, 16);
        return t;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }
}
