/*
 * Converts date strings between fixed patterns by parsing with one SimpleDateFormat and formatting
 * with another, returning either epoch seconds or display text. When parsing fails, some methods
 * return the input unchanged and others return an empty string.
 */
package com.app.hurrah.utilities;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtilis {
	public static DateFormat dateTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static DateFormat dateWithDay = new SimpleDateFormat(
			"EEEE, MMMM dd, yyyy");
	public static DateFormat dateMMMddyyyy = new SimpleDateFormat(
			"MMM dd, yyyy");
	public static DateFormat dateMMMMddyyyy = new SimpleDateFormat(
			"MMMM dd, yyyy");
	public static DateFormat date_yyyy_MM_dd = new SimpleDateFormat(
			"yyyy-MM-dd");

	@SuppressLint("SimpleDateFormat")
	public static String dateStringToMiliyyyyMMdd(String dateStringobj) {

		if (dateStringobj != null && dateStringobj.length() > 2) {
			try {

				// Pick the parse format from where the first dash appears.
				SimpleDateFormat formatter;

				// A dash at index 1 or 2 marks a month-first string, so "3-15-2020" and
				// "03-15-2020" parse as MM-dd-yyyy. "2020-03-15" has its first dash at index 4 and
				// uses yyyy-MM-dd.
				if (Character.toString(dateStringobj.charAt(1)).contentEquals(
						"-")
						|| Character.toString(dateStringobj.charAt(2))
						.contentEquals("-")) {
					formatter = new SimpleDateFormat("MM-dd-yyyy");
				} else {
					formatter = new SimpleDateFormat("yyyy-MM-dd");
				}

				Date date = formatter.parse(dateStringobj);

				// getTime is in milliseconds, so dividing by 1000 gives epoch seconds as text.
				return String.valueOf((date.getTime() / 1000));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Null input, strings of two characters or fewer, and unparseable strings all come back
		// unchanged.
		return dateStringobj;
	}

	public static String dateDifferentFormat2(String pasreDate) {
		String inputdate;

		try {
			// Input like "2020-03-15 08:30:00" becomes "March 15, 2020". Any failure, null
			// included, returns the input as is.
			inputdate = dateMMMMddyyyy.format(dateTime.parse(pasreDate));
		} catch (Exception ex) {
			inputdate = pasreDate;
		}

		return inputdate;

	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateMonthYear(String dt) {

		if (dt != null && dt.length() > 0) {

			String date = "";

			// There is no space after the comma, so "2020-03-15" becomes "Mar 15,2020".
			SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd,yyyy");

			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

			try {
				Date myDate = inputFormat.parse(dt);
				date = outputFormat.format(myDate);

				return date;

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// Null, empty or unparseable input gives an empty string.
		return "";
	}

}
