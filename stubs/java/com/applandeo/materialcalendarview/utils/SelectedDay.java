// Small working replacement for a customised copy of Applandeo Material-Calendar-View (not served here).
package com.applandeo.materialcalendarview.utils;

import java.util.Calendar;

public class SelectedDay {
    private final Calendar calendar;

    public SelectedDay(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
