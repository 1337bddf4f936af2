/*
 * Collects a new user's profile (name, birth date, sex, contact number, email, location,
 * introduction, photo, the driver_lisence flag and chosen areas) and hands it to ActivityTags as
 * string extras. setViews reads the stored credentials and language, fills the sex spinner,
 * attaches the area adapter and then fetches the area list. The pickers, the area checkboxes and
 * onActivityResult fill shared fields, and btnNext checks those fields in a fixed order before
 * starting the next screen. The image picker returns under request code 1 and the address screen
 * under request code 2.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hurrah.DateTimeWheel.DateWheel.DatePickerPopWin;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.Permissions;
import com.app.hurrah.utilities.TimeUtilis;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Profile form shown after sign-up; ParentActivity calls setViews, setActions and setValues, and
 * click events arrive in onClick.
 */
public class ActivityPersonalInformation extends ParentActivity {

    ImageView imgHolder, imgDelete, imgBack;
    RelativeLayout layoutLocation;
    /**
     * Spinner entries in display order. Index 0 is the prompt, so each real choice's sex code is
     * its index minus one.
     */
    List<String> listSex = new ArrayList<>();
    Button btnNext;
    ArrayAdapter<String> adapterSex;
    String email,pass, lan;
    RecyclerView recycleView;
    RecyclerViewAdapter mAdapterArea;
    /**
     * Area objects from the server that back the checkbox list. The ids of the checked areas are
     * kept separately in arrayArea.
     */
    SafeJSONArray mArrayArea = new SafeJSONArray();
    /**
     * An empty path means no photo is chosen, and btnNext refuses to continue in that case.
     */
    private String photoPath = "";
    /**
     * birthDate stays null until a date is picked. The wheel picker stores it as "year-month-day"
     * and chooseDate stores it in sdf form, so the layoutDOB branch parses with both formats.
     */
    String birthDate = null,sex = null;
    boolean isBack = false;
    double latitude, longitude;
    /**
     * Ids of the currently checked areas. Its JSON text is sent as the "arrayArea" extra, and an
     * empty selection is allowed.
     */
    SafeJSONArray arrayArea = new SafeJSONArray();
    /**
     * The two patterns birthDate may be in; sdfNew matches the unpadded text written by the wheel
     * picker.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
    final SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-M-d");
    /**
     * Read from the checkbox only when btnNext passes validation.
     */
    boolean driver_lisence = false;
    /**
     * Filled only by the address result (request code 2). They stay empty until a location is
     * chosen.
     */
    String city = "", country = "", address = "";


    @Override
    protected void setViews() {

        // Asks for fine location at start with request code 2. Tapping the location row later
        // opens AddressActivity only if Permissions reports the permission as granted.
        ActivityCompat.requestPermissions(ActivityPersonalInformation.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);

        email = GetUserData.getUserEmail(this);
        pass = GetUserData.getUserPassword(this);
        lan = GetUserData.getUserLanguage(this);

        imgBack = getImageView(R.id.imgBack);

        // The extra defaults to false when it is absent. ActivityRegister passes false, so the
        // back arrow is hidden right after sign-up.
        isBack = getIntent().getBooleanExtra("back",false);
        if (isBack){
            imgBack.setVisibility(View.VISIBLE);
        }else {
            imgBack.setVisibility(View.INVISIBLE);
        }

        // Falls back to the device language when none is stored. Any value other than "da" selects
        // the "eng" locale.
        if (lan == null || lan.isEmpty()){
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")){
            UIUtils.setLocale(ActivityPersonalInformation.this, "da");
        }else{
            UIUtils.setLocale(ActivityPersonalInformation.this, "eng");
        }

        String fbUser = GetUserData.getFbUser(this);
        if (email != null && email.length() > 0) {
            getTextView(R.id.txtEmail).setText(email);
        }
        // When getFbUser returns text, the email field is hidden, but btnNext still reads and
        // validates its text.
        if (fbUser != null && fbUser.length() > 0) {
            getTextView(R.id.txtEmail).setVisibility(View.GONE);
        }

        imgHolder = getImageView(R.id.imgHolder);
        imgDelete = getImageView(R.id.imgDelete);
        layoutLocation = getRelativeLayout(R.id.layoutLocation);
        btnNext = getButtonView(R.id.btnNext);

        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));

        // This order fixes the codes that are sent: male gives "0", female gives "1" and other
        // gives "2".
        listSex.add(getString(R.string.select_sex));
        listSex.add(getString(R.string.male));
        listSex.add(getString(R.string.female));
        listSex.add(getString(R.string.other));


        adapterSex = new ArrayAdapter<>(this, R.layout.item_spinner, listSex);
        adapterSex.setDropDownViewResource(R.layout.item_spinner_dropdown);
        getSpinner(R.id.spinnerSex).setAdapter(adapterSex);

        // Must run before requestAreaList, because the response callback calls setItemsData on
        // mAdapterArea.
        setUpAdapter();

        requestAreaList();

    }

    /**
     * Sends the stored email and password to "area/list". On success it replaces mArrayArea with
     * the response's "areas" array and gives it to the adapter. On error it only closes the dialog
     * and logs.
     */
    private void requestAreaList() {
        Request request = new Request("area/list", this);
        request.setParams("email", email);
        request.setParams("password", pass);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                Logger.debug("response " + response);

                SafeJSONObject object = new SafeJSONObject(response);

                mArrayArea = object.getJSONArray("areas");
                mAdapterArea.setItemsData(mArrayArea);
            }

            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("code " + code + " response " + response);

            }
        });
    }


    /**
     * Builds the area list adapter. getItemViewType returns the position, so every row is its own
     * view type. Binding labels each checkbox with name_da or name_en according to lan and ties it
     * to the area's id.
     */
    private void setUpAdapter() {
        mAdapterArea = new RecyclerViewAdapter(this, R.layout.item_select_area) {
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder holder1 = (AdapterViewHolder) holder;
                final SafeJSONObject item = getItem(position);
                String area = "";
                if (lan.equalsIgnoreCase("da")){
                    area = item.getString("name_da");
                }else{
                    area = item.getString("name_en");
                }
                final String id = item.getString("id");

                holder1.getCheckBox(R.id.checkBox).setText(area);
                holder1.getCheckBox(R.id.checkBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (isChecked){
                            // A checked box appends its id to arrayArea, and an unchecked box
                            // removes that id.
                            arrayArea.addString(id);
                        }else{
                            // The array returned by removeSafeJsonString replaces the field, so
                            // later reads see the reduced list.
                            arrayArea = arrayArea.removeSafeJsonString(id,arrayArea);
                        }
                    }
                });

            }
        };

        recycleView.setAdapter(mAdapterArea);
    }

    /**
     * Routes the four views and both layouts to onClick. The spinner gets its own listener, which
     * turns the selected position into a sex code.
     */
    @Override
    protected void setActions() {
        imgBack.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        layoutLocation.setOnClickListener(this);

        getRelativeLayout(R.id.layoutImg).setOnClickListener(this);
        getRelativeLayout(R.id.layoutDOB).setOnClickListener(this);
        getSpinner(R.id.spinnerSex).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "select" hint, the real options start at 1
                int value = getSpinner(R.id.spinnerSex).getSelectedItemPosition() ;
                if (value == 0){
                    sex = null;
                }else{
                    // For example, choosing the third entry (position 2) stores sex as "1".
                    sex = String.valueOf(value-1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens the system date dialog. It starts at the stored birth date parsed with sdf, or at
     * today if there is none, and on confirm it writes birthDate in sdf form and shows it.
     */
    @SuppressLint("SimpleDateFormat")
    private void chooseDate() {
        //get current date from calendar
        final Calendar calendar = Calendar.getInstance();
        if (birthDate != null) {
            try {
                // If parsing fails, the calendar keeps the current date as the starting value.
                calendar.setTime(sdf.parse(birthDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(ActivityPersonalInformation.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // Reuses the same Calendar, so the fields that are not set keep their earlier
                // values.
                calendar.set(year, month, dayOfMonth);

                birthDate = sdf.format(calendar.getTime());

                getTextView(R.id.txtDateBirth).setText(birthDate);
            }
        }, yy, mm, dd);
        datePicker.show();
        datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

            }
        });

    }

    /**
     * Colours the licence label by checkbox state: black when checked, the hex colour otherwise.
     * It only logs the state and does not change driver_lisence.
     */
    public void toggle(View view) {
        if(getCheckBox(R.id.rbLisence).isChecked()){
            Log.e("TAG", "toggle: if:"+ getCheckBox(R.id.rbLisence).isChecked() );
            getTextView(R.id.txtDriverLisence).setTextColor(Color.BLACK);

        } else {
            Log.e("TAG", "toggle: else:"+getCheckBox(R.id.rbLisence).isChecked());
            getTextView(R.id.txtDriverLisence).setTextColor(Color.parseColor("#b2b2b2"));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles every click wired in setActions, choosing the action by view id.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgDelete:
                // Clearing the path makes btnNext ask for a photo again and brings back the upload
                // prompt in place of the preview.
                photoPath = "";
                getImageView(R.id.imgUpload).setVisibility(View.VISIBLE);
                getTextView(R.id.textView).setVisibility(View.VISIBLE);

                imgDelete.setVisibility(View.GONE);
                imgHolder.setVisibility(View.GONE);
                break;
            case R.id.btnNext:
                // Hides the soft keyboard, if a view has focus, before any error message is shown.
                View view = getCurrentFocus();
                if (view != null) {
                    UIUtils.hideSoftKeyboardInView(this, view);
                }

                String name = getEditText(R.id.txtName).getText().toString();
                String contact = getEditText(R.id.txtContactNo).getText().toString();
                String emailNew = getTextView(R.id.txtEmail).getText().toString();
                String intro = getEditText(R.id.etIntroduction).getText().toString();

                // Only the first failed check is reported. For example, an empty name together
                // with a missing sex shows only the name message. A contact number of 7 characters
                // passes the empty check but fails the length check of 8.
                if (name.length() <= 0) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.name_empty));
                } else if (birthDate == null) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.birth_empty));
                } else if (sex == null) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.sex_empty));
                } else if (contact.length() <= 0) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.contact_empty));
                } else if (contact.length() < 8) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.phone_number_length));
                } else if (!UIUtils.isValidEmail(emailNew.trim())) {
                    UIUtils.showAlertWithOkButton(ActivityPersonalInformation.this, getResources().getString(R.string.alert_msg_email_invalid), getString(R.string.app_name), null);
                } else if (getTextView(R.id.txtCountryCity).getText().toString().trim().length() <= 0) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.location_empty));
                } else if (intro.length() <= 0) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.introduction_empty));
                } else if (photoPath.isEmpty()) {
                    UIUtils.showErrorMessage(ActivityPersonalInformation.this, getString(R.string.profile_image));
                } else {

                    // The licence state is read only here and is sent as the text "true" or
                    // "false".
                    if (getCheckBox(R.id.rbLisence).isChecked()) {
                        driver_lisence = true;
                    } else {
                        driver_lisence = false;
                    }
                    Log.e("TAG", "onClick: lisence1:" + driver_lisence);

                    // Every value travels as a string. Coordinates go through String.valueOf, and
                    // the selected area ids go as JSON text.
                    startActivity(new Intent(ActivityPersonalInformation.this, ActivityTags.class)
                            .putExtra("name", name).putExtra("dob", birthDate)
                            .putExtra("sex", (sex))
                            .putExtra("contact", contact)
                            .putExtra("emailNew", emailNew)

                            .putExtra("arrayArea", arrayArea.toString())
                            .putExtra("intro", intro)
                            .putExtra("address", address)
                            .putExtra("city", city)
                            .putExtra("country", country)
                            .putExtra("longitude", String.valueOf(longitude))
                            .putExtra("latitude", String.valueOf(latitude))
                            .putExtra("driver_lisence", String.valueOf(driver_lisence))
                            .putExtra("photoPath", photoPath));

                }

                break;
            case R.id.layoutLocation:

                // Without the location permission, nothing happens on this tap.
                if (Permissions.isLocationPermissionGranted(ActivityPersonalInformation.this)) {
                    startActivityForResult(new Intent(ActivityPersonalInformation.this, AddressActivity.class), 2);
                }
                break;
            case R.id.layoutImg:
                // Opens the image picker only when Permissions reports media access. Its result
                // comes back under code 1.
                if (Permissions.isMediaPermissionGranted(ActivityPersonalInformation.this)) {
                    Intent intent = new Intent(ActivityPersonalInformation.this, ImagePickerActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;

            // Opens the wheel date picker preset to the stored birth date, or to today. The preset
            // is passed as text in the "yyyy MMM,dd" pattern.
            case R.id.layoutDOB:
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    UIUtils.hideSoftKeyboardInView(this, view1);
                }

                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);

                SimpleDateFormat df = new SimpleDateFormat("yyyy MMM,dd");
                String formattedDate = null;
                // Tries sdf first and then sdfNew, because birthDate may have been written in
                // either form.
                if (birthDate != null) {
                    Date bdate = null;
                    try {
                        bdate = sdf.parse(birthDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (bdate == null){
                        try {
                            bdate = sdfNew.parse(birthDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    formattedDate = df.format(bdate);
                } else {
                    formattedDate = df.format(currentTime);
                }

                DatePickerPopWin picker = new DatePickerPopWin.Builder(ActivityPersonalInformation.this, getString(R.string.birthday), new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                        // Stores the date without padding in "year-month-day" form, which matches
                        // sdfNew, so reopening the picker can parse it back.
                        birthDate = year+"-"+month+"-"+day;
                        // The label shows the date reformatted by TimeUtilis, while birthDate
                        // keeps the raw text that goes into the "dob" extra.
                        getTextView(R.id.txtDateBirth).setText(TimeUtilis.getDateMonthYear(birthDate));
                    }


                }).textConfirm(getString(R.string.ok)) //text of confirm button
                        .textCancel(getString(R.string.cancel)) //text of cancel button
                        .btnTextSize(16) // button text size
                        .viewTextSize(25) // pick view text size
                        .colorCancel(Color.parseColor("#999999")) //color of cancel button
                        .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                        .minYear(1900) //min year in loop
                        .maxYear(2050) // max year in loop
                        .dateChose(formattedDate) // date chose when init popwindow
                        .build();

                // The minYear, maxYear and dateChose settings passed to the Builder take effect
                // when the window is shown here.
                picker.showPopWin(ActivityPersonalInformation.this);
                break;
        }


    }

    /**
     * Only RESULT_OK results are handled. Code 1 is the image picker and code 2 is the address
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                // Takes the picked image path from the "destination" extra. The preview and the
                // delete button are shown only when the path is non-empty.
                photoPath = (String) data.getExtras().get("destination");

                if (photoPath != null && photoPath.length() > 0) {
                    imgHolder.setVisibility(View.VISIBLE);
                    Glide.with(ActivityPersonalInformation.this).load(photoPath).into(imgHolder);
                    getImageView(R.id.imgUpload).setVisibility(View.GONE);
                    getTextView(R.id.textView).setVisibility(View.GONE);
                    imgDelete.setVisibility(View.VISIBLE);
                }
            }
            if (requestCode == 2) {
                // Copies the address fields and coordinates that btnNext later forwards unchanged.
                address = (String) data.getExtras().get("address");
                country = (String) data.getExtras().get("country");
                city = (String) data.getExtras().get("city");
                latitude = (double) data.getExtras().get("latitude");
                longitude = (double) data.getExtras().get("longitude");

                // A city of "Paris" and a country of "France" show as "Paris, France". A null or
                // empty city shows the country alone.
                getTextView(R.id.txtCountryCity).setText(city != null && !city.isEmpty() ? city + ", " + country : country);

                Log.e("TAG", "onActivityResult: latitude:" + latitude + "longitude:" + longitude);

            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_personal_information;
    }

    /**
     * Nothing to do here; all setup happens in setViews.
     */
    @Override
    protected void setValues() {

    }
}
