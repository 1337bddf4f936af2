/*
 * Lets the user edit a list of education entries and save it to the server. setViews reads the
 * stored credentials and language, builds the list adapter, and loads the JSON array from the
 * launching intent into mArray. That array is the shared model: row text watchers and date-picker
 * callbacks write into it, the plus and delete icons grow or shrink it, and the tick button reads
 * it. On save, every row that has a school is checked field by field and posted to "user/profile".
 * A success code opens a dialog whose button closes the screen.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hurrah.DateTimeWheel.DateWheel.DatePickerPopWin;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.GenericTextWatcher;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.TimeUtilis;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityEditEducation extends ParentActivity {

    RecyclerViewAdapter mAdapter;
    RecyclerView recycleView;
    /**
     * Holds the rows shown by the adapter and the data that gets saved. Bound rows, date callbacks
     * and the delete handler all read or replace this one reference, so reassigning it must be
     * followed by mAdapter.setItemsData.
     */
    SafeJSONArray mArray = new SafeJSONArray();
    AlertDialog alertDialog;
    String lan;

    ImageView imgBack, imgTick;

    /**
     * The stored email and password go with every save request as credentials. education keeps the
     * raw JSON text taken from the intent.
     */
    String email, pass, education;

    @Override
    protected void setViews() {

        email = GetUserData.getUserEmail(this);
        pass = GetUserData.getUserPassword(this);

        lan = GetUserData.getUserLanguage(this);

        // A missing or empty stored language falls back to the device language. Only "da" selects
        // Danish; any other value, such as "de", selects "eng".
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }

        if (lan.equalsIgnoreCase("da")) {

            UIUtils.setLocale(this, "da");
        } else {
            UIUtils.setLocale(this, "eng");
        }

        // The layout manager and recycleView must be set before setUpAdapter runs, because
        // setUpAdapter attaches the new adapter to recycleView. The adapter must exist before
        // setItemsData is called below.
        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));

        imgBack = getImageView(R.id.imgBack);
        imgTick = getImageView(R.id.imgTick);

        setUpAdapter();

        education = getIntent().getStringExtra("arrayEducation");

        Log.e("education ", "education " + education);

        // The intent's JSON text becomes the editable model, and this replaces the empty array the
        // field started with.
        mArray = new SafeJSONArray(education);

        if (mArray != null && mArray.length() > 0) {

            mAdapter.setItemsData(mArray);

        } else {
            // With no incoming entries, one blank row from addJsonObj is added, so the list always
            // offers at least one row to fill in.
            mArray.addJSONObject(addJsonObj());
            mAdapter.setItemsData(mArray);
        }
    }


    /**
     * Opens a wheel date picker for one row. On confirm, it shows the chosen date in txtDate,
     * stores it as "to_date" or "from_date" depending on isToDate, and writes obj back into array
     * at position.
     */
    private void chooseDate(final TextView txtDate, String title, final SafeJSONObject obj, boolean isToDate, int position, SafeJSONArray array) {
        Date date = Calendar.getInstance().getTime();
        // Today's date in this pattern is the picker's starting selection.
        String dateNow = new SimpleDateFormat("yyyy MMM,dd").format(date);

        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(this, title, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // year, month and day are joined as "y-m-d", for example "2020-5-7", and converted
                // by TimeUtilis. The result is both displayed and stored, so onBindViewHolder
                // later parses the same stored text.
                String value = TimeUtilis.getDateMonthYear(year + "-" + month + "-" + day);
                txtDate.setText(value);

                if (isToDate) {
                    obj.put("to_date", value);
                } else {
                    obj.put("from_date", value);
                }
                array.addJSONObject(obj, position);
            }
        }).textConfirm(getString(R.string.ok)) /// text of confirm button
                .textCancel(getString(R.string.cancel)) /// text of cancel button
                .btnTextSize(16) /// button text size
                .viewTextSize(25) /// pick view text size
                .colorCancel(Color.parseColor("#999999")) /// color of cancel button
                .colorConfirm(Color.parseColor("#009900"))/// color of confirm button
                .minYear(1900)
                .maxYear(2050) /// max year in loop
                .dateChose(dateNow) // date chose when init popwindow
                .build();
        pickerPopWin.showPopWin(ActivityEditEducation.this);
    }

    /**
     * Builds a fresh adapter over item_education_background and attaches it to recycleView. It
     * runs from setViews and again from the delete handler when one row remains.
     */
    private void setUpAdapter() {
        mAdapter = new RecyclerViewAdapter(this, R.layout.item_education_background) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(
                        layoutResource, parent, false);

                return new AdapterViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;

                // Each row binds directly to the SafeJSONObject at its position. Listeners created
                // below capture this obj and this position.
                final SafeJSONObject obj = getItem(position);

                // Stored dates are read as "yyyy-MM-dd" and shown as "MMM dd,yyyy", for example
                // "2019-03-05" becomes "Mar 05,2019" in an English locale.
                SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat myFormat = new SimpleDateFormat("MMM dd,yyyy");

                final EditText txtSchool = vHolder.getEditText(R.id.txtSchool);
                final EditText txtLocation = vHolder.getEditText(R.id.txtLocation);
                final EditText txtProgram = vHolder.getEditText(R.id.txtProgram);

                String school = obj.getString("school");
                if (school != null && !school.isEmpty()) {
                    txtSchool.setText(school);
                } else {
                    txtSchool.setText("");
                }

                String location = obj.getString("location");
                if (location != null && !location.isEmpty()) {
                    txtLocation.setText(location);
                } else {
                    txtLocation.setText("");
                }

                String fromDate = obj.getString("from_date");
                if (fromDate != null && !fromDate.isEmpty()) {
                    try {
                        // If the stored date does not match "yyyy-MM-dd", the ParseException is
                        // printed and the unconverted stored text is shown instead.
                        fromDate = myFormat.format(fromUser.parse(fromDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    vHolder.getTextView(R.id.txtDateFrom).setText(fromDate);
                } else {
                    vHolder.getTextView(R.id.txtDateFrom).setText("");
                }

                String toDate = obj.getString("to_date");
                if (toDate != null && !toDate.isEmpty()) {
                    try {
                        toDate = myFormat.format(fromUser.parse(toDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    vHolder.getTextView(R.id.txtDateTo).setText(toDate);

                } else {
                    vHolder.getTextView(R.id.txtDateTo).setText("");
                }

                String program = obj.getString("program");
                if (program != null && !program.isEmpty()) {
                    txtProgram.setText(program);
                } else {
                    txtProgram.setText("");
                }

                // The plus icon appears only on the last row. With three rows, only position 2
                // shows it.
                if (mArray.length() - 1 == position) {
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.VISIBLE);
                } else {
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.GONE);
                }

                // The delete icon shows on every row when there are two or more rows. It is hidden
                // when only one row is left, so the last remaining row cannot be deleted.
                if (mArray.length() - 1 != 0) {
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.VISIBLE);
                } else {
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.GONE);
                }

                // Both date rows hide the soft keyboard first, so the picker is not covered. They
                // pass mArray as it stands at click time, so a callback writes into the current
                // array.
                vHolder.getRelativeLayout(R.id.layoutTo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        View tmpView = getCurrentFocus();
                        if (tmpView != null) {
                            UIUtils.hideSoftKeyboardInView(ActivityEditEducation.this, tmpView);
                        }

                        final TextView txtDateTo = vHolder.getTextView(R.id.txtDateTo);
                        chooseDate(txtDateTo, getString(R.string.to), obj, true, position, mArray);
                    }
                });

                vHolder.getRelativeLayout(R.id.layoutFrom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        View tmpView = getCurrentFocus();
                        if (tmpView != null) {
                            UIUtils.hideSoftKeyboardInView(ActivityEditEducation.this, tmpView);
                        }

                        final TextView txtDateFrom = vHolder.getTextView(R.id.txtDateFrom);
                        chooseDate(txtDateFrom, getString(R.string.from_), obj, false, position, mArray);
                    }
                });

                // GenericTextWatcher gets the field, the row position, the row object and mArray,
                // so typed text can be written back to the model for this row.
                txtSchool.addTextChangedListener(new GenericTextWatcher(txtSchool, position, obj, mArray));
                txtLocation.addTextChangedListener(new GenericTextWatcher(txtLocation, position, obj, mArray));
                txtProgram.addTextChangedListener(new GenericTextWatcher(txtProgram, position, obj, mArray));

                vHolder.getImageView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // removeSafeJsonObject returns the array without the entry at position,
                        // and mArray is reassigned to that result.
                        mArray = mArray.removeSafeJsonObject(position, mArray);

                        // When one row remains, a new adapter is built and attached before the
                        // data is set. Otherwise the existing adapter just gets the shortened
                        // array.
                        if (mArray.length() == 1) {
                            setUpAdapter();
                        }

                        mAdapter.setItemsData(mArray);

                    }
                });

                vHolder.getImageView(R.id.imgPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A new blank row is added only when the current row has a school and
                        // then, in order, a location, a from date, a to date and a program. The
                        // first empty field shows its message and stops. If the school is empty,
                        // nothing happens and no message is shown.
                        if (!mArray.getJSONObject(position).getString("school").isEmpty()) {

                            if (mArray.getJSONObject(position).getString("location").isEmpty()) {

                                UIUtils.showErrorMessage(ActivityEditEducation.this, getString(R.string.location_empty));

                            } else {

                                if (mArray.getJSONObject(position).getString("from_date").isEmpty()) {

                                    UIUtils.showErrorMessage(ActivityEditEducation.this, getString(R.string.from_empty));

                                } else {

                                    if (mArray.getJSONObject(position).getString("to_date").isEmpty()) {

                                        UIUtils.showErrorMessage(ActivityEditEducation.this, getString(R.string.to_empty));

                                    } else {

                                        if (mArray.getJSONObject(position).getString("program").isEmpty()) {

                                            UIUtils.showErrorMessage(ActivityEditEducation.this, getString(R.string.program_empty));

                                        } else {

                                            mArray.addJSONObject(addJsonObj());
                                            mAdapter.setItemsData(mArray);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Each position is given its own view type. RecyclerView pools holders by view type,
            // so a holder created for one position is reused only for that same position.
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };

        recycleView.setAdapter(mAdapter);
    }

    /**
     * Builds a blank row with all five keys set to "". That lets the string checks in the plus and
     * tick handlers call isEmpty on every field of rows added here.
     */
    private SafeJSONObject addJsonObj() {

        SafeJSONObject obj = new SafeJSONObject();

        obj.putString("school", "");
        obj.putString("location", "");
        obj.putString("from_date", "");
        obj.putString("to_date", "");
        obj.putString("program", "");

        return obj;
    }

    @Override
    protected void setActions() {

        imgBack.setOnClickListener(this);
        imgTick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both icons were registered to this activity in setActions. Any other view id falls
        // through with no action.
        switch (v.getId()) {

            case R.id.imgBack:
                finish();
                break;

            case R.id.imgTick:

                SafeJSONArray arry = new SafeJSONArray();

                // The saved array is rebuilt from mArray rather than sent directly. Rows whose
                // school is empty are left out without any check. For example, with row 0 complete
                // and row 1 blank, only row 0 is sent.
                for (int i = 0; mArray.length() > i; i++) {

                    String school = mArray.getJSONObject(i).getString("school");
                    String location = mArray.getJSONObject(i).getString("location");
                    String fromDate = mArray.getJSONObject(i).getString("from_date");
                    String toDate = mArray.getJSONObject(i).getString("to_date");
                    String program = mArray.getJSONObject(i).getString("program");

                    if (!school.isEmpty()) {

                        // For a row with a school, the first missing field in the order location,
                        // from, to, program shows an error and returns. Nothing is sent, even for
                        // rows already accepted earlier in the loop.
                        if (location.isEmpty()) {

                            UIUtils.showErrorMessage(this, getString(R.string.location_empty));
                            return;

                        } else {

                            if (fromDate.isEmpty()) {

                                UIUtils.showErrorMessage(this, getString(R.string.from_empty));
                                return;

                            } else {

                                if (toDate.isEmpty()) {

                                    UIUtils.showErrorMessage(this, getString(R.string.to_empty));
                                    return;

                                } else {

                                    if (program.isEmpty()) {

                                        UIUtils.showErrorMessage(this, getString(R.string.program_empty));
                                        return;

                                    } else {

                                        // Copies only the five known keys, so any other keys a row
                                        // carried in from the intent are not sent.
                                        SafeJSONObject obj = new SafeJSONObject();

                                        obj.putString("school", school);
                                        obj.putString("location", location);
                                        obj.putString("from_date", fromDate);
                                        obj.putString("to_date", toDate);
                                        obj.putString("program", program);

                                        arry.addJSONObject(obj);
                                    }
                                }
                            }
                        }
                    }
                }

                // The request is sent before the keyboard is hidden. Both run in this same click.
                requestEditEducation(arry);

                View tmpView = getCurrentFocus();
                if (tmpView != null) {
                    UIUtils.hideSoftKeyboardInView(ActivityEditEducation.this, tmpView);
                }

                break;
        }
    }

    /**
     * Posts the credentials and the education list, as JSON text in "education_background", to the
     * "user/profile" endpoint.
     */
    private void requestEditEducation(SafeJSONArray arry) {

        Request mRequestProfile = new Request("user/profile", this);
        mRequestProfile.setParams("email", email);
        mRequestProfile.setParams("password", pass);
        mRequestProfile.setParams("education_background", arry.toString());

        mRequestProfile.executeString(new AsyncTaskCallBack() {

            @Override
            public void onRequestComplete(String result, Dialog dialog) {

                // The dialog handed to the callback is dismissed whenever one is given, on both
                // success and error.
                if (dialog != null) {
                    dialog.dismiss();
                }

                Logger.debug(" response " + result);

                SafeJSONObject object = new SafeJSONObject(result);
                // A "code" other than 1 is treated as failure, and the server's "message" is
                // shown. Only code 1 leads to the confirmation popup.
                if (object.getInt("code") != 1) {
                    UIUtils.showErrorMessage(ActivityEditEducation.this, object.getString("message"));
                    return;
                }

                showPopUp();
            }

            @Override
            public void onRequestError(int statusCode, String errorResult, Dialog dialog) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                Logger.debug(" code " + statusCode + " response " + errorResult);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showPopUp() {

        // Builds a confirmation dialog from dialog_done using the TranslucentBlue style, with the
        // title and button text set from string resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditEducation.this, R.style.TranslucentBlue);
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_done, null);

        builder.setView(dialogView);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.textView);

        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        btnOk.setText(getString(R.string.done));
        txtTitle.setText(getString(R.string.successfully_profile_edit));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // alertDialog is assigned below, before show, so it is already set when the button
                // can first be tapped. Dismissing it and then finishing closes the screen.
                alertDialog.dismiss();

                finish();
            }
        });

        alertDialog = builder.create();
        // With cancel and outside-touch both disabled, the Done button is the only way to leave
        // the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        // This resource call comes after the ColorDrawable, so it sets the final background.
        window.setBackgroundDrawableResource(R.color.C5205891);

        wlp.gravity = Gravity.TOP;
        // Assigning flags replaces all earlier window flags with only FLAG_TRANSLUCENT_STATUS. The
        // next line clears dimming, which it would not have set anyway.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_edit_education;
    }

    /**
     * Left empty; the list data is loaded in setViews instead.
     */
    @Override
    protected void setValues() {

    }
}
