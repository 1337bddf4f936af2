// Small working replacement for a customised copy of Applandeo Material-Calendar-View (not served here).
// Holds the calendar's selected days (as yyyymmdd keys); notifyDataSetChanged redraws the calendar.
package com.applandeo.materialcalendarview;

import com.applandeo.materialcalendarview.utils.SelectedDay;

import java.util.Calendar;
import java.util.TreeSet;

public class CalendarPageAdapter {
    final TreeSet<Integer> selected = new TreeSet<>();
    private final CalendarView view;

    CalendarPageAdapter(CalendarView view) {
        this.view = view;
    }

    static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    public void addSelectedDay(SelectedDay day) {
        selected.add(key(day.getCalendar()));
    }

    public void notifyDataSetChanged() {
        view.render();
    }
}
