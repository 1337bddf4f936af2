/*
 * Edits a list of employment-history entries, each a JSON object with the keys company, location,
 * position, from_date, to_date and description, and sends the list to the "user/profile" web
 * service. setViews reads the stored credentials and language, sets the locale, builds the
 * RecyclerView adapter, and then loads the array passed in the intent, or a single blank entry if
 * that array is empty. Each row's text fields, date pickers, plus icon and delete icon are bound
 * against the shared mArray field. The tick action validates the rows, copies those with a company
 * into a new array and posts it. A response code of 1 opens a non-cancelable dialog whose button
 * closes the screen.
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

public class ActivityEditEmployment extends ParentActivity {


    ImageView imgBack;
    ImageView imgTick;

    /**
     * Language code used only to choose the locale in setViews.
     */
    String lan;
    /**
     * Stored credentials, sent as request parameters by requestEditEmployment.
     */
    String pass, email;
    String employment;
    /**
     * Shared list behind the adapter. Row bindings, the plus and delete icons, and the save loop
     * all read this field at the time they run, so reassigning it changes what they see.
     */
    SafeJSONArray mArray = new SafeJSONArray();
    RecyclerView recycleView;
    RecyclerViewAdapter mAdapter;
    /**
     * Held as a field so the Done button's listener, created before the dialog exists, can dismiss
     * it.
     */
    AlertDialog alertDialog;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_edit_employment;
    }

    @Override
    protected void setViews() {
        email = GetUserData.getUserEmail(ActivityEditEmployment.this);
        pass = GetUserData.getUserPassword(ActivityEditEmployment.this);
        lan = GetUserData.getUserLanguage(ActivityEditEmployment.this);
        // A missing or empty stored language falls back to the device locale's language code.
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }

        // Only "da" selects Danish; every other language code, including the default fallback,
        // gets "eng".
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(ActivityEditEmployment.this, "da");
        } else {
            UIUtils.setLocale(ActivityEditEmployment.this, "eng");
        }
        imgBack = getImageView(R.id.imgBack);
        imgTick = getImageView(R.id.imgTick);
        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(ActivityEditEmployment.this));
        // The adapter must exist before the intent data is loaded, because both branches below
        // call mAdapter.setItemsData.
        setUpAdapter();
        // The intent extra is expected to hold a JSON array string, which is parsed into the
        // shared list.
        employment = getIntent().getStringExtra("arrayEmployment");
        mArray = new SafeJSONArray(employment);
        if (mArray != null && mArray.length() > 0) {
            mAdapter.setItemsData(mArray);
        } else {
            // With no stored entries, one blank row is added so the user has something to fill in.
            mArray.addJSONObject(addJsonObj());
            mAdapter.setItemsData(mArray);
        }
    }

    /**
     * Builds an empty entry with all six keys set to "". This is the same shape the plus icon
     * appends and the save loop reads.
     */
    private SafeJSONObject addJsonObj() {
        SafeJSONObject mObejct = new SafeJSONObject();
        mObejct.putString("company", "");
        mObejct.putString("location", "");
        mObejct.putString("from_date", "");
        mObejct.putString("to_date", "");
        mObejct.putString("description", "");
        mObejct.putString("position", "");
        return mObejct;
    }

    /**
     * Opens a wheel date picker with today preselected. On confirm, it shows the picked date in
     * txtDate and stores it in obj under to_date when isDateTo is true, otherwise under from_date.
     * It then hands obj back to array at pos.
     */
    private void chooseDate(TextView txtDate, String title, SafeJSONObject obj, boolean isDateTo, int pos, SafeJSONArray array) {
        Calendar cal = Calendar.getInstance();

        Date currentLocalTime = cal.getTime();
        System.out.println("Current time => " + currentLocalTime);

        // Formats the current date into the pattern the picker's dateChose option receives as its
        // initial selection.
        SimpleDateFormat date = new SimpleDateFormat("yyyy MMM,dd");
        String localTime = date.format(currentLocalTime);
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(ActivityEditEmployment.this, title, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // Joins the picked parts with dashes, for example year 2020, month 3, day 7 gives
                // "2020-3-7", before TimeUtilis reformats it for display and storage.
                String val = year + "-" + month + "-" + day;
                String user_input_date = TimeUtilis.getDateMonthYear(val);
                txtDate.setText(user_input_date);

                if (isDateTo)
                    obj.put("to_date", user_input_date);
                else
                    obj.put("from_date", user_input_date);
                array.addJSONObject(obj, pos);
            }
        }).textConfirm(getString(R.string.ok)).textCancel(getString(R.string.cancel)).btnTextSize(16).viewTextSize(25).
                colorCancel(Color.parseColor("#999999")).colorConfirm(Color.parseColor("#009900")).minYear(1900)
                .maxYear(2050).dateChose(localTime).build();
        pickerPopWin.showPopWin(ActivityEditEmployment.this);
    }

    @Override
    protected void setValues() {
    }

    /**
     * Creates an anonymous adapter over item_employment_history rows and attaches it to the
     * RecyclerView. Calling it again replaces the attached adapter with a fresh one.
     */
    private void setUpAdapter() {
        mAdapter = new RecyclerViewAdapter(this, R.layout.item_employment_history) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
                return new AdapterViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                // Each row binds to its own JSON object in the list, and the listeners below keep
                // a reference to that object.
                SafeJSONObject mObject = getItem(position);
                EditText txtCompany = vHolder.getEditText(R.id.txtCompany);
                EditText txtLocation = vHolder.getEditText(R.id.txtLocation);
                EditText txtPosition = vHolder.getEditText(R.id.txtPosition);
                EditText txtDescription = vHolder.getEditText(R.id.txtDescription);

                // Stored dates are read as year-month-day and shown as abbreviated month, day,
                // comma, year.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat output = new SimpleDateFormat("MMM dd,yyyy");

                // Each text field is cleared when its value is null or empty, so a reused view
                // never shows stale text.
                String compny = mObject.getString("company");
                if (compny != null && !compny.isEmpty())
                    txtCompany.setText(compny);
                else
                    txtCompany.setText("");

                String locaa = mObject.getString("location");
                if (locaa != null && !locaa.isEmpty())
                    txtLocation.setText(locaa);
                else
                    txtLocation.setText("");

                String positionName = mObject.getString("position");
                if (positionName != null && !positionName.isEmpty())
                    txtPosition.setText(positionName);
                else
                    txtPosition.setText("");

                // dates that cannot be parsed are shown as stored
                String dateFrom = mObject.getString("from_date");
                String formatFrom = dateFrom;
                if (dateFrom != null && !dateFrom.isEmpty()) {
                    try {
                        formatFrom = output.format(input.parse(dateFrom));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                    vHolder.getTextView(R.id.txtDateFrom).setText(formatFrom);
                } else
                    vHolder.getTextView(R.id.txtDateFrom).setText("");

                String dateTo = mObject.getString("to_date");
                String formatTo = dateTo;
                if (dateTo != null && !dateTo.isEmpty()) {
                    try {
                        formatTo = output.format(input.parse(dateTo));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                    vHolder.getTextView(R.id.txtDateTo).setText(formatTo);
                } else
                    vHolder.getTextView(R.id.txtDateTo).setText("");

                String descrip = mObject.getString("description");
                if (descrip != null && !descrip.isEmpty())
                    txtDescription.setText(descrip);
                else
                    txtDescription.setText("");

                // Only the last row shows the plus icon, so new rows are always appended after a
                // filled-in final row.
                if (mArray.length() - 1 == position)
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.VISIBLE);
                else
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.GONE);

                // The delete icon is hidden while the list holds a single row, so the user cannot
                // delete the last remaining entry.
                if (mArray.length() - 1 == 0)
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.GONE);
                else
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.VISIBLE);
                vHolder.getRelativeLayout(R.id.layoutTo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden first so it does not cover the date picker.
                        View view2 = getCurrentFocus();
                        if (view2 != null) {
                            UIUtils.hideSoftKeyboardInView(ActivityEditEmployment.this, view2);
                        }

                        TextView txtDate = vHolder.getTextView(R.id.txtDateTo);

                        // Passes the row's object, position and the shared list so the picked date
                        // is written straight into the data.
                        chooseDate(txtDate, getString(R.string.to), mObject, true, position, mArray);
                    }
                });
                vHolder.getRelativeLayout(R.id.layoutFrom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View view2 = getCurrentFocus();
                        if (view2 != null) {
                            UIUtils.hideSoftKeyboardInView(ActivityEditEmployment.this, view2);
                        }


                        TextView txtDateFrom = vHolder.getTextView(R.id.txtDateFrom);

                        chooseDate(txtDateFrom, getString(R.string.from_), mObject, false, position, mArray);

                    }
                });

                // Each watcher gets the field, row position, row object and shared list, so edits
                // reach the data without an explicit save step.
                txtCompany.addTextChangedListener(new GenericTextWatcher(txtCompany, position, mObject, mArray));
                txtLocation.addTextChangedListener(new GenericTextWatcher(txtLocation, position, mObject, mArray));
                txtPosition.addTextChangedListener(new GenericTextWatcher(txtPosition, position, mObject, mArray));
                txtDescription.addTextChangedListener(new GenericTextWatcher(txtDescription, position, mObject, mArray));
                vHolder.getImageView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal returns a list that replaces the field, so later bindings and
                        // the save loop use the shortened list.
                        mArray = mArray.removeSafeJsonObject(position, mArray);
                        // When one row remains, the adapter is rebuilt and reattached so that row
                        // is bound anew and its delete icon is hidden.
                        if (mArray.length() == 1) {
                            setUpAdapter();
                        }
                        mAdapter.setItemsData(mArray);
                        Log.e("mArray  ", " After delete mArray " + mArray);
                    }
                });

                vHolder.getImageView(R.id.imgPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The plus icon does nothing while the current row's company is empty.
                        String companay = mArray.getJSONObject(position).getString("company");
                        if (!companay.isEmpty()) {
                            String location = mArray.getJSONObject(position).getString("location");
                            String jobPosition = mArray.getJSONObject(position).getString("position");

                            String fromDate = mArray.getJSONObject(position).getString("from_date");
                            String todate = mArray.getJSONObject(position).getString("to_date");
                            String description = mArray.getJSONObject(position).getString("description");

                            // The checks run in a fixed order: location, position, from date, to
                            // date, description. The first empty field shows its message and
                            // returns without adding a row.
                            if (location.isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.location_empty));
                                return;
                            }
                            if (jobPosition.isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.position_empty));
                                return;
                            }
                            if (fromDate.isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.from_empty));
                                return;
                            }
                            if (todate.isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.to_empty));
                                return;
                            }
                            if (description.isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.description_empty));
                                return;
                            }

                            // Appends a blank entry with the same six empty keys as addJsonObj,
                            // then refreshes the adapter so the new row appears last.
                            SafeJSONObject mObejct = new SafeJSONObject();
                            mObejct.putString("company", "");
                            mObejct.putString("location", "");
                            mObejct.putString("from_date", "");
                            mObejct.putString("to_date", "");
                            mObejct.putString("description", "");
                            mObejct.putString("position", "");
                            mArray.addJSONObject(mObejct);

                            mAdapter.setItemsData(mArray);
                        }
                    }
                });

            }

            // Returning the position gives every row its own view type, so a holder bound for one
            // row is not recycled for another.
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };

        recycleView.setAdapter(mAdapter);
    }

    @Override
    protected void setActions() {
        // Both icons route to this activity's onClick, which switches on the view id.
        imgBack.setOnClickListener(this);
        imgTick.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgTick:

                // Only validated rows are copied into this new list; the shared mArray is left
                // unchanged.
                SafeJSONArray mNewArray = new SafeJSONArray();

                for (int k = 0; k < mArray.length(); k++) {

                    String compnay = mArray.getJSONObject(k).getString("company");
                    String location = mArray.getJSONObject(k).getString("location");
                    String position = mArray.getJSONObject(k).getString("position");
                    String fromDate = mArray.getJSONObject(k).getString("from_date");
                    String todate = mArray.getJSONObject(k).getString("to_date");
                    String descrip = mArray.getJSONObject(k).getString("description");

                    // rows without a company are skipped
                    if (!compnay.isEmpty()) {
                        // Uses the same check order as the plus icon. One incomplete row aborts
                        // the whole save, and nothing is sent.
                        if (location.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.location_empty));
                            return;
                        }
                        if (position.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.position_empty));
                            return;
                        }
                        if (fromDate.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.from_empty));
                            return;
                        }
                        if (todate.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.to_empty));
                            return;
                        }
                        if (descrip.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEditEmployment.this, getString(R.string.description_empty));
                            return;
                        }

                        // Copies the six values into a fresh object so the sent list contains
                        // exactly these keys.
                        SafeJSONObject mObj = new SafeJSONObject();
                        mObj.putString("company", compnay);
                        mObj.putString("location", location);
                        mObj.putString("from_date", fromDate);
                        mObj.putString("to_date", todate);
                        mObj.putString("description", descrip);
                        mObj.putString("position", position);

                        mNewArray.addJSONObject(mObj);
                    }
                }

                // The request is sent even when every row lacked a company, in which case the list
                // is empty.
                requestEditEmployment(mNewArray);
                View view2 = getCurrentFocus();
                if (view2 != null) {
                    UIUtils.hideSoftKeyboardInView(ActivityEditEmployment.this, view2);
                }

                break;
        }
    }

    /**
     * The parameter shadows the field, so the list sent here is the filtered copy, not the shared
     * one.
     */
    private void requestEditEmployment(SafeJSONArray mArray) {
        Request request = new Request("user/profile", ActivityEditEmployment.this);
        request.setParams("email", email);
        request.setParams("password", pass);
        // String concatenation turns the array into its JSON text for the employment_history
        // parameter.
        request.setParams("employment_history", mArray + "");
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                // The progress dialog supplied by the request is dismissed before the result is
                // handled.
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug(" response " + result);
                if (ActivityEditEmployment.this != null) {
                    SafeJSONObject mObject = new SafeJSONObject(result);
                    // Any code other than 1 counts as failure; the server's message is shown and
                    // the success dialog is skipped.
                    if (mObject.getInt("code") != 1) {
                        UIUtils.showErrorMessage(ActivityEditEmployment.this, mObject.getString("message"));
                        return;
                    }

                    showPopUp();
                }
            }

            @Override
            public void onRequestError(int code, String message, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug(" code " + code + " response " + message);
            }
        });
    }

    /**
     * Builds and shows the success dialog from the dialog_done layout. Its Done button dismisses
     * the dialog and finishes the activity.
     */
    @SuppressLint("ResourceAsColor")
    private void showPopUp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TranslucentBlue);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayoutView = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogLayoutView);

        TextView txtDesc = dialogLayoutView.findViewById(R.id.textView);
        Button btnOk = dialogLayoutView.findViewById(R.id.btnOk);

        btnOk.setText(getString(R.string.done));
        txtDesc.setText(getString(R.string.successfully_profile_edit));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
            }
        });

        // alertDialog is assigned before it can be shown or clicked, so the button listener's
        // dismiss call finds it set.
        alertDialog = builder.create();
        // Back presses and outside touches cannot close the dialog, so Done is the only way out,
        // and it always finishes the screen.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The window exists only after show(), so its attributes are changed here rather than on
        // the builder.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);
        // Places the dialog at the top, sets a translucent status bar, and clears background
        // dimming before the changed attributes are applied.
        wlp.gravity = Gravity.TOP;
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }
}
