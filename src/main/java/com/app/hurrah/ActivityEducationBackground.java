/*
 * Collects a user's education history as an editable list of rows (school, location, program, from
 * date, to date) and passes it on, along with the profile values received as intent extras, to
 * ActivityUnavailability. Each row is a SafeJSONObject in mArray, which the adapter binds to views
 * and which the text watchers and date picker write back into. setViews sets the locale, reads the
 * extras, builds the adapter and seeds one blank row, so setUpAdapter must run after recycleView
 * is assigned. The plus and delete icons grow or shrink mArray, and Next validates the rows and
 * sends the kept ones on as a JSON string.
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

/**
 * One step of a multi-screen form: it forwards every earlier value unchanged and adds the
 * "education" extra.
 */
public class ActivityEducationBackground extends ParentActivity {
    ImageView imgBack;
    /**
     * Values read from the launching intent in setViews; they are only logged and copied into the
     * next intent, never edited here.
     */
    String name, dob, sex, contact, emailNew, arrayArea, intro, employment, photoPath,tags;
    Button btnNext;
    /**
     * One SafeJSONObject per visible row, in display order; the delete handler replaces this
     * reference with the array returned by removeSafeJsonObject.
     */
    SafeJSONArray mArray = new SafeJSONArray();
    RecyclerViewAdapter mAdapter;
    RecyclerView recycleView;

    /**
     * lan holds the language code used to choose the locale; the other fields are further
     * pass-through extras.
     */
    String address,city,country,longitude,latitude,driver_lisence,lan;
    @Override
    protected void setValues() {

    }

    /**
     * Order matters here: the locale is set first, then views and extras are read, then the
     * adapter must exist before the first row is added and handed to it.
     */
    @Override
    protected void setViews() {

        lan = GetUserData.getUserLanguage(this);

        // A stored language that is null or empty falls back to the device's default language.
        if(lan!=null&&(!lan.isEmpty())){

        }else{
            lan = Locale.getDefault().getLanguage();

        }

        // Only "da" is matched, ignoring case; any other code, including the device default, sets
        // "eng".
        if(lan.equalsIgnoreCase("da")){
            UIUtils.setLocale(this,"da");
        }else{
            UIUtils.setLocale(this,"eng");
        }

        imgBack = getImageView(R.id.imgBack);
        btnNext = getButtonView(R.id.btnNext);
        name = getIntent().getStringExtra("name");
        dob = getIntent().getStringExtra("dob");
        sex = getIntent().getStringExtra("sex");
        contact = getIntent().getStringExtra("contact");
        emailNew = getIntent().getStringExtra("emailNew");
        arrayArea = getIntent().getStringExtra("arrayArea");
        intro = getIntent().getStringExtra("intro");
        photoPath = getIntent().getStringExtra("photoPath");
        employment = getIntent().getStringExtra("employment");
        address = getIntent().getStringExtra("address");
        city = getIntent().getStringExtra("city");
        country = getIntent().getStringExtra("country");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        tags = getIntent().getStringExtra("tags");
        driver_lisence = getIntent().getStringExtra("driver_lisence");

        Logger.debug("pre Detail "+name +":"+ dob +":"+ sex +":"+ contact+":"+emailNew+":"+intro+":"+arrayArea+":"+employment+":"+tags);
        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // setUpAdapter creates mAdapter, so it has to run before setItemsData below; the one blank
        // row gives the user an empty form to start with.
        setUpAdapter();
        mArray.addJSONObject(addJsonObj());
        mAdapter.setItemsData(mArray);

    }

    /**
     * Opens a date picker showing today's date; on confirm, writes the chosen date into the label
     * and into obj under "to_date" or "from_date", depending on isToDate, then stores obj back
     * into arry at position.
     */
    private void chooseDate(final TextView txtDate, String title, final SafeJSONObject obj, final boolean isToDate, final int position, final SafeJSONArray arry) {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        // Pattern is year, short month name, comma, day, formatted with the default locale,
        // matching what dateChose expects for the initial selection.
        String datechose = new SimpleDateFormat("yyyy MMM,dd").format(currentTime);
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(this, title,
                new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                        // The picked parts are joined as "year-month-day" and reformatted by
                        // TimeUtilis; the same string goes to the label and to the row data, so
                        // they match.
                        String date = TimeUtilis.getDateMonthYear(year + "-" + month + "-" + day);
                        txtDate.setText(date);
                        if (isToDate)
                            obj.put("to_date", date);
                        else obj.put("from_date", date);
                        arry.addJSONObject(obj, position);
                    }
                })
                .textConfirm(getString(R.string.ok)) //text of confirm button
                .textCancel(getString(R.string.cancel)) //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(25) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .minYear(1900) //min year in loop
                .maxYear(2050) // max year in loop
                .dateChose(datechose) // date chose when init popwindow
                .build();
        pickerPopWin.showPopWin(this);
    }


    /**
     * Builds an anonymous adapter over the item layout and attaches it to recycleView; the delete
     * handler calls this again to replace the current adapter.
     */
    private void setUpAdapter() {
        mAdapter = new RecyclerViewAdapter(this, R.layout.item_education_background) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                final SafeJSONObject obj = getItem(position);
                final EditText edSchool = vHolder.getEditText(R.id.txtSchool);
                final EditText edLocation = vHolder.getEditText(R.id.txtLocation);
                final EditText edProgram = vHolder.getEditText(R.id.txtProgram);

                // Each field falls back to "" when null or empty, so a rebound view never keeps
                // text from earlier data.
                String school = obj.getString("school");
                if (school != null && !school.isEmpty())
                    edSchool.setText(school);
                else edSchool.setText("");

                String location = obj.getString("location");
                if (location != null && !location.isEmpty())
                    edLocation.setText(location);
                else edLocation.setText("");

                String from_date = obj.getString("from_date");
                if (from_date != null && !from_date.isEmpty())
                    vHolder.getTextView(R.id.txtDateFrom).setText(from_date);
                else vHolder.getTextView(R.id.txtDateFrom).setText("");

                String to_date = obj.getString("to_date");
                if (to_date != null && !to_date.isEmpty())
                    vHolder.getTextView(R.id.txtDateTo).setText(to_date);
                else vHolder.getTextView(R.id.txtDateTo).setText("");

                String program = obj.getString("program");
                if (program != null && !program.isEmpty())
                    edProgram.setText(program);
                else edProgram.setText("");

                // Only the last row shows the plus icon, so new rows are only added after the
                // final entry; e.g. with 3 rows, just position 2 shows it.
                if (mArray.length() - 1 == position)
                    vHolder.getImageView(R.id.imgPlus).setVisibility(View.VISIBLE);
                else vHolder.getImageView(R.id.imgPlus).setVisibility(View.GONE);

                // With a single row the delete icon is hidden, so the list cannot be emptied from
                // here.
                if (mArray.length() - 1 == 0)
                    vHolder.getImageView(R.id.imgDelete).setVisibility(View.GONE);
                else vHolder.getImageView(R.id.imgDelete).setVisibility(View.VISIBLE);

                // The keyboard is hidden before the picker opens; otherwise it could stay open
                // over the popup.
                vHolder.getRelativeLayout(R.id.layoutTo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getCurrentFocus();
                        if(view!=null){
                            UIUtils.hideSoftKeyboardInView(ActivityEducationBackground.this,view);
                        }
                        final TextView txtDateTo = vHolder.getTextView(R.id.txtDateTo);
                        chooseDate(txtDateTo, getString(R.string.to), obj, true, position, mArray);
                    }
                });

                vHolder.getRelativeLayout(R.id.layoutFrom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getCurrentFocus();
                        if(view!=null){
                            UIUtils.hideSoftKeyboardInView(ActivityEducationBackground.this,view);
                        }
                        final TextView txtDateFrom = vHolder.getTextView(R.id.txtDateFrom);
                        chooseDate(txtDateFrom, getString(R.string.from_), obj, false, position, mArray);
                    }
                });

                // No other code here copies EditText contents into the row objects, so typed text
                // reaches mArray, and so the Next check, only through these watchers.
                edSchool.addTextChangedListener(new GenericTextWatcher(edSchool, position, obj, mArray));
                edLocation.addTextChangedListener(new GenericTextWatcher(edLocation, position, obj, mArray));
                edProgram.addTextChangedListener(new GenericTextWatcher(edProgram, position, obj, mArray));


                // Removes this row and rebinds. When exactly one row remains, a fresh adapter is
                // created and attached before the data is set; e.g. two rows, delete position 0,
                // length becomes 1, setUpAdapter runs, then setItemsData.
                vHolder.getImageView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mArray = mArray.removeSafeJsonObject(position, mArray);
                        if (mArray.length() == 1)
                            setUpAdapter();
                        mAdapter.setItemsData(mArray);
                    }
                });
                // Checks the current row in the order school, location, from date, to date,
                // program, and stops at the first empty one; an empty school returns without a
                // message, while the others show their error. If all are filled, a blank row is
                // appended.
                vHolder.getImageView(R.id.imgPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These reads call isEmpty directly, so they rely on addJsonObj having
                        // stored every key as "".
                        String school = mArray.getJSONObject(position).getString("school");
                        if(school.isEmpty())
                            return;
                        String location = mArray.getJSONObject(position).getString("location");
                        if(location.isEmpty()){
                            UIUtils.showErrorMessage(ActivityEducationBackground.this,getString(R.string.location_empty));
                            return;
                        }
                        String from_date = mArray.getJSONObject(position).getString("from_date");
                        if(from_date.isEmpty()){
                            UIUtils.showErrorMessage(ActivityEducationBackground.this,getString(R.string.from_empty));
                            return;
                        }
                        String to_date = mArray.getJSONObject(position).getString("to_date");
                        if(to_date.isEmpty()){
                            UIUtils.showErrorMessage(ActivityEducationBackground.this,getString(R.string.to_empty));
                            return;
                        }
                        String program = mArray.getJSONObject(position).getString("program");
                        if(program.isEmpty()){
                            UIUtils.showErrorMessage(ActivityEducationBackground.this,getString(R.string.program_empty));
                            return;
                        }
                        mArray.addJSONObject(addJsonObj());
                        mAdapter.setItemsData(mArray);
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so RecyclerView reuses a held view only
                // for the same position.
                return position;
            }
        };
        recycleView.setAdapter(mAdapter);
    }

    /**
     * Blank row with all five keys set to "", matching the keys read in onBindViewHolder, the plus
     * check and Next.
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

    /**
     * The activity is the listener for both buttons; onClick tells them apart by view id.
     */
    @Override
    protected void setActions() {
        imgBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnNext:
                // Hides the keyboard before validating, so an error message or the next screen is
                // not covered by it.
                View view = getCurrentFocus();
                if(view!=null){
                    UIUtils.hideSoftKeyboardInView(ActivityEducationBackground.this,view);
                }
                SafeJSONArray educationArray = new SafeJSONArray();
                // Rows with a null or empty school are skipped without a message. Any other row
                // must have all four other fields filled, or the first empty one shows its error
                // and Next stops without navigating; e.g. rows [school "", …] and [school "A",
                // program ""] give the program_empty error.
                for (int i = 0; mArray.length() > i; i++) {
                    String school = mArray.getJSONObject(i).getString("school");
                    if (school == null || school.isEmpty()) {
                        continue;
                    }
                    String location = mArray.getJSONObject(i).getString("location");
                    String from_date = mArray.getJSONObject(i).getString("from_date");
                    String to_date = mArray.getJSONObject(i).getString("to_date");
                    String program = mArray.getJSONObject(i).getString("program");
                    if (school.isEmpty()) {
                        UIUtils.showErrorMessage(ActivityEducationBackground.this, getString(R.string.school_empty));
                        return;
                    }
                    if (location.isEmpty()) {
                        UIUtils.showErrorMessage(ActivityEducationBackground.this, getString(R.string.location_empty));
                        return;
                    }
                    if (from_date.isEmpty()) {
                        UIUtils.showErrorMessage(ActivityEducationBackground.this, getString(R.string.from_empty));
                        return;
                    }
                    if (to_date.isEmpty()) {
                        UIUtils.showErrorMessage(ActivityEducationBackground.this, getString(R.string.to_empty));
                        return;
                    }
                    if (program.isEmpty()) {
                        UIUtils.showErrorMessage(ActivityEducationBackground.this, getString(R.string.program_empty));
                        return;
                    }

                    // A fresh object copies only the five known keys, so nothing else stored on a
                    // row is sent on.
                    SafeJSONObject obj = new SafeJSONObject();
                    obj.putString("school", school);
                    obj.putString("location", location);
                    obj.putString("from_date", from_date);
                    obj.putString("to_date", to_date);
                    obj.putString("program", program);
                    educationArray.addJSONObject(obj);
                }
                Log.e("TAG", "onClick: lisence4:"+driver_lisence );
                // All earlier extras are passed on unchanged, plus "education" as JSON text; if
                // every row was skipped, it is an empty array.
                startActivity(new Intent(this, ActivityUnavailability.class)
                        .putExtra("name", name)
                        .putExtra("dob", dob)
                        .putExtra("sex", sex)
                        .putExtra("contact", contact)
                        .putExtra("emailNew", emailNew)
                        .putExtra("arrayArea", arrayArea)
                        .putExtra("intro", intro)
                        .putExtra("photoPath", photoPath)
                        .putExtra("employment", employment)
                        .putExtra("address", address)
                        .putExtra("city", city)
                        .putExtra("country", country)
                        .putExtra("longitude", longitude)
                        .putExtra("latitude", latitude)
                        .putExtra("driver_lisence", driver_lisence)
                        .putExtra("tags",tags)
                        .putExtra("education", educationArray.toString())
                );

                break;
        }
    }

    /**
     * Layout inflated for this screen; it must contain imgBack, btnNext and recycleView.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_education_background;
    }
}
