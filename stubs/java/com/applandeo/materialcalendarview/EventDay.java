// Small working replacement for a customised copy of Applandeo Material-Calendar-View (not served here).
// (id, day, drawable shown behind the day, enabled, type); only the day and the drawable are used here.
package com.applandeo.materialcalendarview;

import java.util.Calendar;

public class EventDay {
    final Calendar day;
    final int imageResource;

    public EventDay(int id, Calendar day, int imageResource, boolean enabled, int type) {
        this.day = (Calendar) day.clone();
        this.imageResource = imageResource;
    }
}
