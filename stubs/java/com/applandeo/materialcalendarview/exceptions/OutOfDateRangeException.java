// Small working replacement for a customised copy of Applandeo Material-Calendar-View (not served here).
package com.applandeo.materialcalendarview.exceptions;

public class OutOfDateRangeException extends Exception {
    public OutOfDateRangeException(String message) {
        super(message);
    }
}
