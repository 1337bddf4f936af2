/*
 * Collects a user's employment history as an editable list of rows and forwards it, with the
 * profile values received from the previous screen, to the education screen. Each row is a
 * SafeJSONObject in mArray with the keys company, location, position, from_date, to_date and
 * description. The RecyclerView adapter binds those values into input fields, and text watchers
 * and date pickers write edits back into the same objects. The plus icon on the last row appends a
 * blank row only once the current row is complete, and the delete icon removes a row. Next
 * validates every row that has a company before building the employment JSON.
 */
package com.app.hurrah;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hurrah.DateTimeWheel.DateWheel.DatePickerPopWin;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.GenericTextWatcher;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.TimeUtilis;
import com.app.hurrah.utilities.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityEmploymentHistory extends ParentActivity {
    ImageView imgBack;
    Button btnNext;
    /**
     * Profile values read from the launching intent in setViews and passed on unchanged, as extras
     * of the same names, when Next starts the education screen; any missing extra stays null.
     */
    String name, dob, sex, contact, emailNew, arrayArea, intro, photoPath, tags, address, city, country, longitude, latitude,driver_lisence;
    String lan;
    RecyclerView recycleView;
    RecyclerViewAdapter mAdapter;
    /**
     * Backing list for the adapter, one object per visible row. It starts empty and setViews adds
     * one blank row; the delete handler reassigns the field to the array returned by
     * removeSafeJsonObject.
     */
    SafeJSONArray mArray = new SafeJSONArray();

    @Override
    protected void setViews() {
        // Uses the stored user language and falls back to the device language when none is stored;
        // only "da" selects Danish, and every other value selects English.
        lan = GetUserData.getUserLanguage(this);
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(this, "da");
        } else {
            UIUtils.setLocale(this, "eng");
        }
        imgBack = getImageView(R.id.imgBack);
        btnNext = getButtonView(R.id.btnNext);

        // Each extra is read under the same key it is forwarded under in onClick.
        name = getIntent().getStringExtra("name");
        dob = getIntent().getStringExtra("dob");
        sex = getIntent().getStringExtra("sex");
        contact = getIntent().getStringExtra("contact");
        emailNew = getIntent().getStringExtra("emailNew");
        arrayArea = getIntent().getStringExtra("arrayArea");
        intro = getIntent().getStringExtra("intro");
        photoPath = getIntent().getStringExtra("photoPath");
        tags = getIntent().getStringExtra("tags");
        address = getIntent().getStringExtra("address");
        city = getIntent().getStringExtra("city");
        country = getIntent().getStringExtra("country");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        driver_lisence = getIntent().getStringExtra("driver_lisence");

        Logger.debug("pre Detail " + name + ":" + dob + ":" + sex + ":" + contact + ":" + emailNew + ":" + intro
                + ":" + arrayArea + ":" + tags);

        // The adapter must exist before the first row is added, because setItemsData is called on
        // it straight afterwards, so the list opens with exactly one blank row.
        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        setUpAdapter();
        mArray.addJSONObject(addJsonObj());
        mAdapter.setItemsData(mArray);
    }

    /**
     * Builds a blank row with all six keys present as empty strings, so the isEmpty checks in the
     * plus handler and in onClick find a string for every key of a row created here.
     */
    private SafeJSONObject addJsonObj() {
        SafeJSONObject singleObj = new SafeJSONObject();
        singleObj.putString("company", "");
        singleObj.putString("location", "");
        singleObj.putString("from_date", "");
        singleObj.putString("to_date", "");
        singleObj.putString("description", "");
        singleObj.putString("position", "");
        return singleObj;
    }

    /**
     * Opens a wheel date picker titled with title, preset to today and limited to the years 1900
     * through 2050. A picked date is shown in txtDate and stored under to_date when isToDate is
     * true, otherwise under from_date, and the object is then handed back to the passed array at
     * position. The mArray parameter shadows the field of the same name.
     */
    private void chooseDate(TextView txtDate, String title, SafeJSONObject object, boolean isToDate, int position, SafeJSONArray
            mArray) {
        Date date = Calendar.getInstance().getTime();
        System.out.println("Current time => " + date);
        // Today's date as a four-digit year, abbreviated month name, a comma and a two-digit day,
        // which is the form given to dateChose as the wheel's starting value.
        SimpleDateFormat df = new SimpleDateFormat("yyyy MMM,dd");
        String formattedDate = df.format(date);
        new DatePickerPopWin.Builder(this, title, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                // The picked parts are joined with hyphens and no zero padding, so month 3 and day
                // 7 end in -3-7, before TimeUtilis turns the result into the display text; the
                // month is passed exactly as the picker reports it.
                String dateM = TimeUtilis.getDateMonthYear(year + "-" + month + "-" + day);
                txtDate.setText(dateM);
                if (isToDate) {
                    object.put("to_date", dateM);
                } else {
                    object.put("from_date", dateM);
                }
                // Writes the changed object back into the array at the same row index, so the from
                // and to values survive later rebinds and reach the Next handler.
                mArray.addJSONObject(object, position);
            }
        }).textConfirm(getString(R.string.ok)) // text of confirm button
                .textCancel(getString(R.string.cancel)) // text of cancel
                // button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) // color of cancel
                // button
                .colorConfirm(Color.parseColor("#009900"))// color of confirm
                // button
                .minYear(1900) // min year in loop
                .maxYear(2050) // max year in loop
                .dateChose(formattedDate) // date chose when init popwindow
                .build().showPopWin(this);
    }

    /**
     * Creates a new anonymous adapter over the item_employment_history layout and attaches it to
     * recycleView, replacing any adapter already there; the delete handler calls this again when
     * only one row remains.
     */
    private void setUpAdapter() {
        mAdapter = new RecyclerViewAdapter(this, R.layout.item_employment_history) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                // object is this row's SafeJSONObject, and the click handlers and text watchers
                // below all capture it together with position.
                final SafeJSONObject object = getItem(position);
                EditText txtCompany = vHolder.getEditText(R.id.txtCompany);
                EditText txtLocation = vHolder.getEditText(R.id.txtLocation);
                EditText txtPosition = vHolder.getEditText(R.id.txtPosition);
                EditText txtDescription = vHolder.getEditText(R.id.txtDescription);
                // Each field is set explicitly, with a null or empty value written as empty text,
                // so a bound view never keeps text from before the bind.
                String company = object.getString("company");
                if (company != null && !company.isEmpty()) {
                    txtCompany.setText(company);
                } else {
                    txtCompany.setText("");
                }

                String location = object.getString("location");
                if (location != null && !location.isEmpty()) {
                    txtLocation.setText(location);
                } else {
                    txtLocation.setText("");
                }
                String pos = object.getString("position");
                if (pos != null && !pos.isEmpty()) {
                    txtPosition.setText(pos);
                } else {
                    txtPosition.setText("");
                }
                String fromDate = object.getString("from_date");
                if (fromDate != null && !fromDate.isEmpty()) {
                    vHolder.getTextView(R.id.txtDateFrom).setText(fromDate);
                } else {
                    vHolder.getTextView(R.id.txtDateFrom).setText("");
                }
                String toDate = object.getString("to_date");
                if (toDate != null && !toDate.isEmpty()) {
                    vHolder.getTextView(R.id.txtDateTo).setText(toDate);
                } else {
                    vHolder.getTextView(R.id.txtDateTo).setText("");
                }
                String des = object.getString("description");
                if (des != null && !des.isEmpty()) {
                    txtDescription.setText(des);
                } else {
                    txtDescription.setText("");
                }

                // Only the last row shows the plus icon, so new rows are always appended after the
                // final entry; with three rows, positions 0 and 1 hide it and position 2 shows it.
                if (mArray.length() - 1 == position) {
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.VISIBLE);
                } else {
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.GONE);
                }

                // The delete icon is hidden only when the list has a single row, so this icon can
                // never remove the last remaining row.
                if (mArray.length() - 1 == 0) {
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.GONE);
                } else {
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.VISIBLE);
                }

                // Both date layouts first hide the soft keyboard when a view has focus, then open
                // chooseDate for this row's to or from date.
                vHolder.getRelativeLayout(R.id.layoutTo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getCurrentFocus();
                        if (view != null) {
                            UIUtils.hideSoftKeyboardInView(ActivityEmploymentHistory.this, view);
                        }
                        TextView txtDate = vHolder.getTextView(R.id.txtDateTo);
                        chooseDate(txtDate, getString(R.string.to), object, true, position, mArray);
                    }
                });
                vHolder.getRelativeLayout(R.id.layoutFrom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getCurrentFocus();
                        if (view != null) {
                            UIUtils.hideSoftKeyboardInView(ActivityEmploymentHistory.this, view);
                        }
                        TextView txtDate = vHolder.getTextView(R.id.txtDateFrom);
                        chooseDate(txtDate, getString(R.string.from_), object, false, position, mArray);
                    }
                });


                // Each input is given a GenericTextWatcher built from its field view, this row's
                // index, its object and the array that the plus and Next handlers read.
                txtCompany.addTextChangedListener(new GenericTextWatcher(txtCompany, position, object, mArray));
                txtLocation.addTextChangedListener(new GenericTextWatcher(txtLocation, position, object, mArray));
                txtPosition.addTextChangedListener(new GenericTextWatcher(txtPosition, position, object, mArray));
                txtDescription.addTextChangedListener(new GenericTextWatcher(txtDescription, position, object, mArray));

                vHolder.getImageView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // removeSafeJsonObject returns the array without the row at position, and
                        // the field is reassigned to it. When exactly one row remains, a fresh
                        // adapter is created and attached before the data is set, so that row is
                        // bound anew with its delete icon hidden and its plus icon shown.
                        mArray = mArray.removeSafeJsonObject(position, mArray);
                        if (mArray.length() == 1) {
                            setUpAdapter();
                        }
                        mAdapter.setItemsData(mArray);
                    }
                });

                vHolder.getImageView(R.id.imgPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row is appended only when this row's company is filled; an empty
                        // company does nothing and shows no message. Otherwise the remaining
                        // fields are checked in the order location, position, from date, to date,
                        // description, and the first empty one shows its error. For example, a row
                        // with a company and a location but no position shows position_empty and
                        // adds nothing.
                        if (!mArray.getJSONObject(position).getString("company").isEmpty()) {
                            if (mArray.getJSONObject(position).getString("location").isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.location_empty));
                            } else if (mArray.getJSONObject(position).getString("position").isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.position_empty));
                            } else if (mArray.getJSONObject(position).getString("from_date").isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.from_empty));
                            } else if (mArray.getJSONObject(position).getString("to_date").isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.to_empty));
                            } else if (mArray.getJSONObject(position).getString("description").isEmpty()) {
                                UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.description_empty));
                            } else {
                                mArray.addJSONObject(addJsonObj());
                                mAdapter.setItemsData(mArray);
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position gives every row its own view type, so RecyclerView never
                // reuses one position's view holder for a different position.
                return position;
            }
        };
        recycleView.setAdapter(mAdapter);
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setActions() {
        // Both clicks are routed to this activity's onClick.
        imgBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_employment_history;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnNext:
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    UIUtils.hideSoftKeyboardInView(ActivityEmploymentHistory.this, view1);
                }
                // Rows whose company is null or empty are skipped without error, so a trailing
                // blank row is not submitted. A row with a company must have every other field
                // filled, and the first empty field returns with its error before anything is
                // started. For example, rows [complete, blank] give a one-entry tempArray, while a
                // row with only a company shows location_empty.
                SafeJSONArray tempArray = new SafeJSONArray();
                for (int i = 0; mArray.length() > i; i++) {
                    String company = mArray.getJSONObject(i).getString("company");
                    String location = mArray.getJSONObject(i).getString("location");
                    String from_date = mArray.getJSONObject(i).getString("from_date");
                    String to_date = mArray.getJSONObject(i).getString("to_date");
                    String description = mArray.getJSONObject(i).getString("description");
                    String position = mArray.getJSONObject(i).getString("position");
                    if (!(company == null || company.isEmpty())) {
                        if (company.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.company_empty));
                            return;
                        } else if (location.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.location_empty));
                            return;
                        } else if (position.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.position_empty));
                            return;
                        } else if (from_date.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.from_empty));
                            return;
                        } else if (to_date.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.to_empty));
                            return;
                        } else if (description.isEmpty()) {
                            UIUtils.showErrorMessage(ActivityEmploymentHistory.this, getString(R.string.description_empty));
                            return;
                        } else {
                            // Copies the six values into a new object, so each forwarded entry
                            // holds only these keys.
                            SafeJSONObject object = new SafeJSONObject();
                            object.putString("company", company);
                            object.putString("location", location);
                            object.putString("from_date", from_date);
                            object.putString("to_date", to_date);
                            object.putString("description", description);
                            object.putString("position", position);
                            tempArray.addJSONObject(object);
                        }
                    }
                }
                Log.e("TAG", "onClick: lisence3:"+driver_lisence);
                // Passes every received profile value along under its original key and adds the
                // validated rows as the JSON string employment; when no row has a company, this is
                // an empty array.
                startActivity(new Intent(ActivityEmploymentHistory.this, ActivityEducationBackground.class).putExtra("name", name)
                        .putExtra("dob", dob)
                        .putExtra("sex", sex)
                        .putExtra("contact", contact)
                        .putExtra("emailNew", emailNew)
                        .putExtra("photoPath", photoPath)
                        .putExtra("arrayArea", arrayArea)
                        .putExtra("intro", intro)
                        .putExtra("address", address)
                        .putExtra("city", city)
                        .putExtra("country", country)
                        .putExtra("longitude", longitude)
                        .putExtra("latitude", latitude)
                        .putExtra("driver_lisence",driver_lisence)
                        .putExtra("tags", tags)
                        .putExtra("employment", tempArray.toString()));
                break;
        }
    }
}
