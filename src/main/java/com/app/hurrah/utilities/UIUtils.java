/*
 * Static helpers shared across screens: hiding the soft keyboard, link and text formatting, time
 * and number padding, and dialogs built on the framework AlertDialog, the v7 support AlertDialog
 * and SweetAlertDialog. It also covers a Snackbar error banner, MD5 hex hashing, and typed reads
 * and writes to one private SharedPreferences file. The only state is PREFS_NAME, which every
 * preference getter and setter passes to getSharedPreferences, so a value written by a setter is
 * read back by the matching getter under the same key.
 */
package com.app.hurrah.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.app.hurrah.R;
import com.chootdev.csnackbar.Duration;
import com.chootdev.csnackbar.Snackbar;
import com.chootdev.csnackbar.Type;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class UIUtils {
    /**
     * This is a mutable static, so reassigning it sends every later preference read and write to a
     * different file.
     */
    public static String PREFS_NAME = "hurrah";

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
     */
    public static void hideSoftKeyboardInView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void setWebLinkWithoutUnderLine(TextView tv, String weblink) {
        Spannable spanText;
        boolean flag = false;
        if (weblink.contains("http://") || weblink.contains("https://")) {
            flag = true;

        }
        if (flag) {
            // The cast relies on the returned Spanned also being a Spannable, so its spans can be
            // swapped below.
            spanText = (Spannable) CompatUtils.fromHtml("<a href=\"" + weblink + "\">Web</a>");
        } else {
            spanText = (Spannable) CompatUtils.fromHtml("<a href=\"http://" + weblink + "\">Web</a>");
        }

        // Each URLSpan from the parsed HTML is replaced, over the same start and end, by a
        // subclass that keeps the URL but turns underlining off when drawn.
        for (final URLSpan span : spanText.getSpans(0, spanText.length(), URLSpan.class)) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.removeSpan(span);
            URLSpan noUnderlineSpan = new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            spanText.setSpan(noUnderlineSpan, start, end, 0);
        }
        tv.setText(spanText);
        // LinkMovementMethod makes the link respond to taps; without it the text shows the link
        // but ignores clicks.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setLinkTextColor(Color.BLACK);
    }


    /**
     * Shows an OK alert and then restyles its title, message and OK button. It returns without
     * showing anything when the context is null, is not an Activity, or belongs to a finishing
     * activity, and it returns quietly if show() throws.
     */
    @SuppressWarnings("deprecation")
    public static void showAlertWithOkButton(final Context activty, String message, String tittle,
                                             DialogInterface.OnClickListener onClicklistener) {
        if (activty == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activty);
        builder.setMessage(message);
        builder.setTitle(tittle);
        builder.setPositiveButton("OK", onClicklistener);
        AlertDialog ad = builder.create();

        // a dialog shows only on a running activity's window; unshown, it has no views to style
        if (activty instanceof Activity && !((Activity) activty).isFinishing()) {
            try {
                ad.show();
            } catch (Exception e) {
                return;
            }
        } else {
            return;
        }

        if (tittle != null && tittle.length() > 0) {

            // The title view is found by its framework resource name after show(), because the
            // dialog's views only exist once it is shown. If the view is not found, the method
            // stops there and the message and button keep their default look.
            int dividerID = ad.getContext().getResources()
                    .getIdentifier("android:id/alertTitle", null, null);
            TextView textView = (TextView) ad.findViewById(dividerID);
            if (textView == null) {
                return;
            }
            CompatUtils.setTextAppearance(activty, textView,
                    R.style.alertDialogTextStyle);

        }

        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        CompatUtils.setTextAppearance(activty, textView,
                R.style.alertDialogTextStyle);
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                CompatUtils.getCompatColor(activty, android.R.color.black));
    }

    /**
     * Plain variant with no restyling; cancelable decides whether the back key can dismiss the
     * dialog.
     */
    public static void showAlertWithOkButton(final Context activty, String message, String tittle,
                                             DialogInterface.OnClickListener onClicklistener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activty);
        builder.setCancelable(cancelable);
        builder.setMessage(message);
        builder.setTitle(tittle);
        builder.setPositiveButton("OK", onClicklistener);
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * spannable is a Linkify mask such as Linkify.WEB_URLS.
     */
    public static void showAlertWithOkButton(Context context, String message, String tittle,
                                             DialogInterface.OnClickListener onClicklistener, int spannable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(tittle);
        builder.setPositiveButton("OK", onClicklistener);
        AlertDialog ad = builder.create();
        ad.show();
        // Links are added after show(), because the message view can only be found once the dialog
        // is shown.
        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        Linkify.addLinks(textView, spannable);
    }

    /**
     * Confirm dialog whose negative button uses the string_no resource with no listener, so it
     * only dismisses. The positive button runs onClicklistener. The shown dialog is returned so
     * callers can dismiss it later.
     */
    public static Dialog showAlertWithTwoButton(final Context activty, String message,
                                                String tittle, String okbtntxt,
                                                DialogInterface.OnClickListener onClicklistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activty);
        builder.setMessage(message);
        if (tittle != null && tittle.length() > 0) {
            builder.setTitle(tittle);
        }
        builder.setNegativeButton(activty.getResources().getString(R.string.string_no), null);
        builder.setPositiveButton(okbtntxt, onClicklistener);
        AlertDialog ad = builder.create();
        ad.show();

        if (tittle != null && tittle.length() > 0) {
            int dividerID = ad.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView textView = (TextView) ad.findViewById(dividerID);
            CompatUtils.setTextAppearance(activty, textView, R.style.alertDialogTextStyle);
        }
        // Styling the message and buttons must come after show(), because getButton and
        // findViewById only return views once the dialog has been created and shown.
        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        CompatUtils.setTextAppearance(activty, textView, R.style.alertDialogTextStyle);
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                CompatUtils.getCompatColor(activty, android.R.color.black));
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                CompatUtils.getCompatColor(activty, android.R.color.black));
        return ad;
    }

    /*Support library v7 alert dialog */
    public static void showAlertDialogwithOkButtonClicked(Context context,
                                                          String title, String message, DialogInterface.OnClickListener listioner) {
        // Uses the support-library AlertDialog instead of the framework one. The dialog is
        // cancelable, has a lowercase "ok" button and gets no restyling.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(title).setMessage(message)
                .setPositiveButton("ok", listioner).setCancelable(true);
        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder
                .create();

        alertDialog.show();

    }

    /**
     * Two-button dialog where the caller sets both labels and both listeners. cancelOnTouchOutside
     * controls both back-key cancelling on the builder and outside-touch cancelling on the dialog.
     */
    public static Dialog showAlertWithTwoButton(final Context activty, String message,
                                                String tittle, String okbtntxt,
                                                DialogInterface.OnClickListener onClicklistener,
                                                String negtvbtntxt, DialogInterface.OnClickListener negClicklistener,
                                                boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activty);
        builder.setMessage(message);
        builder.setCancelable(cancelOnTouchOutside);
        if (tittle != null && tittle.length() > 0) {
            builder.setTitle(tittle);
        }
        builder.setNegativeButton(negtvbtntxt, negClicklistener);
        builder.setPositiveButton(okbtntxt, onClicklistener);

        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Set before show() so the keyboard is requested as soon as the dialog window first gets
        // focus.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ad.show();

        int dividerID;
        if (tittle != null && tittle.length() > 0) {
            dividerID = ad.getContext().getResources()
                    .getIdentifier("android:id/alertTitle", null, null);
            TextView textView = (TextView) ad.findViewById(dividerID);

        }
        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        // Both buttons are recoloured black once the dialog is showing.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                CompatUtils.getCompatColor(activty, android.R.color.black));
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                CompatUtils.getCompatColor(activty, android.R.color.black));
        return ad;
    }

    /**
     * Hides the keyboard for whichever view has focus. Nothing happens when no view is focused,
     * since there is no window token to pass.
     */
    public static void hideKeyboardInActivity(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboardInView(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Walks the view tree depth first: every non-empty child ViewGroup is recursed into, and the
     * keyboard is hidden for each EditText found at any depth. A flag of 0 puts no condition on
     * hiding, unlike HIDE_NOT_ALWAYS in the other helpers.
     */
    public static void hideKeyboardInActivity(Context context, ViewGroup contenViewGroup) {
        View v;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < contenViewGroup.getChildCount(); i++) {
            if ((contenViewGroup.getChildAt(i) instanceof ViewGroup) && (((ViewGroup) contenViewGroup.getChildAt(i)).getChildCount() > 0)) {
                hideKeyboardInActivity(context, (ViewGroup) contenViewGroup.getChildAt(i));
            }

            v = contenViewGroup.getChildAt(i);

            if (v instanceof EditText) {
                imm.hideSoftInputFromWindow(((EditText) v).getWindowToken(), 0);
            }
        }
    }

    /**
     * Makes the field read-only. Removing the key listener stops typing, and making it unfocusable
     * stops it from taking focus, so the hidden cursor never shows.
     */
    public static void setEditTextDisable(EditText edt) {
        edt.setKeyListener(null);
        edt.setCursorVisible(false);
        edt.setPressed(false);
        edt.setFocusable(false);
    }

    /**
     * Converts a 24-hour hour to 12-hour text after the prefix str: 0 becomes 12 AM, 12 stays 12
     * PM, 13 to 23 drop 12 and are PM, and 1 to 11 are AM. For example, hour 15 and minute 5 show
     * str followed by "03 : 05 PM".
     */
    public static void showTime(TextView tV, String str, int hour, int minute) {
        String am_pm;
        if (hour == 0) {
            hour += 12;
            am_pm = "AM";
        } else if (hour == 12) {
            am_pm = "PM";
        } else if (hour > 12) {
            hour -= 12;
            am_pm = "PM";
        } else {
            am_pm = "AM";
        }
        tV.setText(new StringBuilder().append(str).append(pad(hour)).append(" : ").append(pad(minute)).append(" ").append(am_pm));
    }

    /**
     * Left-pads single digits with a zero, so 7 gives "07" and 12 gives "12".
     */
    public static String pad(int c) {
        return (c < 10) ? "0" + c : "" + c;
    }

    /**
     * %02d pads each value to two digits, so 9 and 5 give "09:05". Values are printed as given,
     * with no range check.
     */
    public static void showTimeWithZeroPadding(TextView tV, int h, int m) {
        tV.setText(String.format("%02d:%02d", h, m));
    }

    public static String toZeroPadding(int h, int m) {
        return String.format("%02d:%02d", h, m);
    }

    /**
     * Uppercases only the first character and leaves the rest as is, so "hELLO" becomes "HELLO".
     * Null or empty input gives "" rather than null.
     */
    public static String capitalizeFirstLetter(String str) {

        if (str != null && str.length() > 0) {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        return "";
    }

    /**
     * The library Snackbar is set up through static calls in this order: with() first, then type,
     * message and duration, and show() last. The null second argument is passed through to with()
     * unchanged.
     */
    public static void showErrorMessage(Context cotext, String message) {
        Snackbar.with(cotext, null);
        Snackbar.type(Type.ERROR);
        Snackbar.message(message);
        Snackbar.duration(Duration.LONG);
        Snackbar.show();

    }

    /**
     * Warning dialog titled with the app name. Only the confirm button gets a listener, so the
     * cancel button keeps the library's own behaviour.
     */
    public static void showSweetDeleteDialog(Context context, String contentText,
                                             String confirmText, String cancelText,
                                             OnSweetClickListener comfirmListener) {

        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .setConfirmClickListener(comfirmListener)
                .show();
    }

    /**
     * Same as the overload above, plus a caller-supplied listener for the cancel button.
     */
    public static void showSweetDeleteDialog(Context context, String contentText,
                                             String confirmText, String cancelText,
                                             OnSweetClickListener comfirmListener,
                                             OnSweetClickListener cancelListener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .setConfirmClickListener(comfirmListener).setCancelClickListener(cancelListener)
                .show();
    }

    /**
     * Builds the same dialog as the five-argument showSweetDeleteDialog; only the order of the
     * setter calls differs.
     */
    public static void showSweetContentDialog(Context context, String contentText,
                                              String confirmText, String cancelText,
                                              OnSweetClickListener comfirmListener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setContentText(contentText)
                .setTitleText(context.getString(R.string.app_name))
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .setConfirmClickListener(comfirmListener)
                .show();
    }

    public static void showErroAlertDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public static void showSuccessAlertDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public static void showSuccessAlertDialogWithOkButtonClick(Context context, String title,
                                                               String message,
                                                               OnSweetClickListener onSweetClickListener) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmClickListener(onSweetClickListener).show();
    }

    /**
     * Error dialog titled with the app name instead of a caller-given title.
     */
    public static void showErroAlertDialog(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.app_name))
                .setContentText(message)
                .show();
    }

    /**
     * activity.MODE_PRIVATE resolves to the static Context.MODE_PRIVATE. commit() writes
     * synchronously and blocks the calling thread until the save finishes, unlike apply().
     */
    public static void setSharedPreferencesString(Context activity, String key, String val) {

        activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE).edit().putString(key, val).commit();
    }

    public static void setSharedPreferencesInteger(Context activity, String key, Integer val) {

        // putInt takes a primitive, so a null val throws NullPointerException on unboxing; the
        // same holds for the Float, Boolean and Long setters.
        activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE).edit().putInt(key, val).commit();
    }

    //set float values into shared prefernce
    public static void setSharedPreferencesFloat(Context activity, String key, Float val) {

        activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE).edit().putFloat(key, val).commit();
    }

    //set boolean values into shared preferenec
    public static void setSharedPreferencesBoolean(Context activity, String key, Boolean val) {

        activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE).edit().putBoolean(key, val).commit();

    }

    //set long values into shared prefernce

    public static void setSharedPreferencesLong(Context activity, String key, Long val) {

        activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE).edit().putLong(key, val).commit();
    }

    //getting shared preferencestring value
    public static String getSharedPreferencesString(Context activity, String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
        // A missing key gives "".
        return sharedPref.getString(key, "");
    }

    public static String getSharedPreferencesString(Context activity, String key, String defaultStr) {
        SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
        // A missing key gives defaultStr.
        return sharedPref.getString(key, defaultStr);
    }

    //getting shared preferenec integer value
    public static int getSharedPreferencesInt(Context activity, String key) {

        SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
        // A missing key gives 0, which cannot be told apart from a stored 0.
        return sharedPref.getInt(key, 0);
    }

    //getting shared preference boolean values
    public static boolean getSharedPreferencesBoolean(Context activity, String key) {

        // Reading a key stored with another type throws ClassCastException; that and any other
        // exception come back as false.
        try {
            SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
            return sharedPref.getBoolean(key, false);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //getting share preferenec long value
    public static Long getSharedPreferencesLong(Context activity, String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
        // getLong returns a primitive that is boxed into Long here; a missing key gives 0.
        return sharedPref.getLong(key, 0);
    }

    //getting share preferenec float value
    public static Float getSharedPreferencesFloat(Context activity, String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
        // A missing key gives 0f, boxed into Float.
        return sharedPref.getFloat(key, 0);
    }

    /**
     * uri is used as a package name. Installation is checked by asking PackageManager for the
     * package info, and NameNotFoundException means the app is not installed.
     */
    public static boolean isAppInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Lets a multi-line EditText wrap and grow: horizontal scrolling is off and the line count is
     * unlimited. On IME_ACTION_DONE the keyboard is hidden. Returning false lets the default
     * handling of the action go on.
     */
    public static void setImeDoneAction(final Activity activity, final EditText editText) {

        editText.setHorizontallyScrolling(false);
        editText.setVerticalScrollBarEnabled(true);
        editText.setLines(Integer.MAX_VALUE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboardInView(activity, editText);
                }
                return false;
            }
        });

    }

    // Keeps the grandparent scroll container from stealing touches until the finger is lifted.
    public static void editTextInnerScrollViewEnabled(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Interception is disallowed on every event and allowed again on ACTION_UP.
                // Returning false leaves the touch to the view's own handling, so it can still
                // scroll its text. v must have a grandparent, or the chained getParent() call
                // throws.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                int action = event.getAction();
                // ACTION_MASK strips the pointer-index bits before the action is compared.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    public static Spanned fromHtml(String source) {
        // On API 24 and above, FROM_HTML_MODE_LEGACY parses the same way the single-argument call
        // does on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Returns four random letters or digits. Codes run from 32 to 123, and draws that are not
     * alphanumeric are thrown away and drawn again, so the loop ends after exactly four accepted
     * characters. Every code is below 128, so only ASCII letters and digits can appear.
     */
    public static String getRandomNumbers() {
        Random random = new Random();
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < 4) {
            // Draw printable characters from the space onward, keeping only letters and digits
            char c = (char) (32 + random.nextInt(92));
            if (Character.isLetterOrDigit(c)) {
                b.append(c);
                i++;
            }
        }

        return b.toString();
    }

    /**
     * Same two-digit padding as pad but for long values: 5 gives "05" and 42 gives "42".
     */
    public static String formatNumber(long digit) {

        if (digit < 10) {
            return "0" + digit;
        } else {
            return digit + "";
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // matches() requires the whole input to fit the pattern; null gives false instead of
            // throwing.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Hex-encodes the MD5 digest of id's bytes in the platform default charset. Each byte is
     * masked with 0xFF so negative values become 0 to 255, and single-digit hex gets a leading
     * zero, giving 32 lowercase characters. Null or empty id gives "", and so does an unavailable
     * MD5 algorithm.
     */
    public static String md5(String id) {
        String result = "";
        if (TextUtils.isEmpty(id)) {
            return result;
        }
        Log.e("IDstring ", "string = " + id);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(id.getBytes());
            StringBuffer sb = new StringBuffer();

            for(byte a: array){
                String hex = Integer.toHexString(a & 0XFF);
                if(hex.length()==1)
                    hex="0"+hex;
                sb.append(hex);
            }
            result = sb.toString();

            Log.e("resultmd5 ", "result = " + result);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Gives the same output as md5; the only difference is a StringBuilder in place of a
     * StringBuffer.
     */
    public static String getMD5(String id) {
        String result = "";
        if (TextUtils.isEmpty(id)) {
            return result;
        }
        Log.e("IDstring ", "string = " + id);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(id.getBytes());
            StringBuilder sb = new StringBuilder();

            for(byte a: array){
                String hex = Integer.toHexString(a & 0XFF);
                if(hex.length()==1)
                    hex="0"+hex;
                sb.append(hex);
            }
            result = sb.toString();

            Log.e("resultmd5 ", "result = " + result);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Text longer than 15 characters is cut to its first 15 plus " ...", so a 20-character string
     * comes back as 19 characters. Null, empty and short strings are returned unchanged.
     */
    public static String getSafeSubstring(String s) {
        int maxLength = 15;
        String suffix = " ...";
        if (TextUtils.isEmpty(s) || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength) + suffix;
    }

    /**
     * Sets lang_code as the locale in the configuration of context's Resources, and
     * updateConfiguration applies it with the current display metrics. Resource lookups made
     * through those Resources afterwards use the new locale.
     */
    public static void setLocale(Context context, String lang_code) {
        Log.e("context", "context = " + context.getPackageName());
        Log.e("contextsetLocale", "context = " + context.toString());
        Locale myLocale = new Locale(lang_code);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Reformats inputDate from one pattern to another; with "yyyy-MM-dd" and "dd/MM/yyyy",
     * "2020-03-15" becomes "15/03/2020". A parse failure is logged and gives "". An invalid
     * pattern throws IllegalArgumentException from the constructors, which run before the try
     * block.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        String outputDate = "" ;
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat);
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat);


        try {
            outputDate = df_output.format(df_input.parse(inputDate));

        } catch (ParseException e) {
            Log.e("", "ParseException - dateFormat");
        }

        return outputDate;

    }

}
