/*
 * Shows and saves the signed-in user's personal profile: name, birth date, sex, phone, email,
 * location, introduction, driver licence, photo and a set of checked areas. setViews fills the
 * form from a JSON string passed in the "data" extra, then builds the area list adapter and loads
 * the areas from the server. The selected area ids, the sex code, birthDate, photoPath and the
 * location fields live in fields that the click handlers, the picker results and the checkbox
 * listeners change. When the tick is pressed, onClick checks the inputs in a fixed order and
 * requestUpdateProfile posts everything to "user/profile"; on success a popup closes the screen.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hurrah.DateTimeWheel.DateWheel.DatePickerPopWin;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.ImageDownloader;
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

public class ActivityEditPersonalInFo extends ParentActivity {
    String data;
    /**
     * Parsed profile from the "data" extra; stays an empty object when that extra is absent.
     */
    SafeJSONObject obj = new SafeJSONObject();
    ArrayAdapter<String> adapterSex;
    RecyclerViewAdapter mAdapterArea;
    /**
     * Local file path of the photo to upload; an empty string means no file is attached and an
     * empty "image" parameter is sent.
     */
    private String photoPath = "";
    /**
     * Index 0 is the prompt, and indexes 1 to 3 are male, female and other; setActions turns an
     * index into a code by subtracting one.
     */
    List<String> listSex = new ArrayList<>();
    /**
     * Every area returned by "area/list", as given to the adapter; arrayArea below holds only the
     * ids the user has checked.
     */
    SafeJSONArray mArrayArea = new SafeJSONArray();

    RecyclerView recycleView;

    String city = "", country = "", address = "";
    double longitude, latitude;

    SafeJSONArray arrayArea = new SafeJSONArray();
    /**
     * Holds a code such as "0", "1" or "2" once a spinner item is chosen, or null while the prompt
     * is selected, which blocks saving.
     */
    String sex;

    String email, pass, lan;
    String TAG = "TAG";

    /**
     * Copied from the licence checkbox just before saving and sent as "1" or "0".
     */
    boolean driver_lisence = false;

    @Override
    protected void setViews() {

        ActivityCompat.requestPermissions(ActivityEditPersonalInFo.this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                2);


        // The tick stays disabled until the existing photo has downloaded, or until the data
        // branch finds the profile has no photo, so a save cannot start before photoPath is known.
        getImageView(R.id.imgTick).setEnabled(false);

        email = GetUserData.getUserEmail(this);
        pass = GetUserData.getUserPassword(this);
        lan = GetUserData.getUserLanguage(this);

        // With no stored language the device language is used; any value other than "da" falls
        // back to the "eng" locale, and the area names follow the same test.
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }

        if (lan.equalsIgnoreCase("da"))
            UIUtils.setLocale(this, "da");
        else
            UIUtils.setLocale(this, "eng");

        // When GetUserData.getFbUser returns a non-empty value the email row is hidden, but
        // onClick still validates its text.
        String fbUser = GetUserData.getFbUser(this);
        if (fbUser != null && fbUser.length() > 0)
            getTextView(R.id.txtEmail).setVisibility(View.GONE);

        layoutLocation = getRelativeLayout(R.id.layoutLocation);

        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));

        listSex.add(getString(R.string.select_sex));
        listSex.add(getString(R.string.male));
        listSex.add(getString(R.string.female));
        listSex.add(getString(R.string.other));

        adapterSex = new ArrayAdapter<String>(this, R.layout.item_spinner, listSex);
        adapterSex.setDropDownViewResource(R.layout.item_spinner_dropdown);
        getSpinner(R.id.spinnerSex).setAdapter(adapterSex);


        data = getIntent().getStringExtra("data");
        Logger.debug("checkData " + data);

        // Without a "data" extra none of the fields below are filled, and the tick keeps the
        // disabled state set above.
        if (data != null && !data.isEmpty()) {
            obj = new SafeJSONObject(data);
            String name = obj.getString("name");
            String dob = obj.getString("dob");
            address = obj.getString("address");
            country = obj.getString("country");
            city = obj.getString("city");
            String contact_no = obj.getString("contact_number");
            String email = obj.getString("email");
            sex = obj.getString("sex");
            String imgUrl = obj.getString("image");
            String details = obj.getString("introduction");

            if (name != null && !name.isEmpty())
                getEditText(R.id.txtName).setText(name);

            // Maps the stored code to its label so the spinner can find it: "1" gives female, "0"
            // gives male and any other value gives other. For "1" the label is found at position
            // 2.
            if (sex != null && !sex.isEmpty()) {
                if (sex.equalsIgnoreCase("1"))
                    sex = getString(R.string.female);
                else if (sex.equalsIgnoreCase("0"))
                    sex = getString(R.string.male);
                else
                    sex = getString(R.string.other);
                int spinnerPosition = adapterSex.getPosition(sex);
                getSpinner(R.id.spinnerSex).setSelection(spinnerPosition);
            }

            // Shows "city, country" when a city exists and only the country otherwise;
            // onActivityResult builds the same text.
            if (city != null && city.length() > 0)
                getTextView(R.id.txtCountryCity).setText(city + ", " + country);
            else
                getTextView(R.id.txtCountryCity).setText(country);

            longitude = obj.getDouble("longitude");
            latitude = obj.getDouble("latitude");

            if (contact_no != null && !contact_no.isEmpty())
                getEditText(R.id.txtContactNo).setText(contact_no);

            if (email != null && !email.isEmpty())
                getTextView(R.id.txtEmail).setText(email);

            // The server date is expected as yyyy-MM-dd and is shown as MMM dd,yyyy, so
            // "1990-05-07" is shown as "May 07,1990" with month names from the default locale.
            // birthDate is set only when parsing succeeds, so a bad value later fails the
            // birth-date check.
            if (dob != null && !dob.isEmpty()) {

                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat spf2 = new SimpleDateFormat("MMM dd,yyyy");
                Date newDate = null;
                try {
                    newDate = spf.parse(dob);
                    birthDate = dob;
                    getTextView(R.id.txtDateBirth).setText(spf2.format(newDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // The downloader's photoResource becomes photoPath, so an unchanged photo is uploaded
            // again as a file when saving. Glide only draws the preview.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                ImageDownloader downloadTask = new ImageDownloader(this, imgUrl) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        photoPath = photoResource;
                        Logger.debug("photoPath " + photoPath);
                        getImageView(R.id.imgTick).setEnabled(true);
                    }
                };
                downloadTask.execute();

                Glide.with(this)
                        .load(imgUrl)
                        .into(getImageView(R.id.imgHolder));

                getImageView(R.id.imgDelete).setVisibility(View.VISIBLE);
                getImageView(R.id.imgUpload).setVisibility(View.GONE);
                getTextView(R.id.textView).setVisibility(View.GONE);
            } else
                getImageView(R.id.imgTick).setEnabled(true);


            if (details != null && !details.isEmpty())
                getEditText(R.id.etIntroduction).setText(details);

            getCheckBox(R.id.rbLisence).setChecked(obj.getInt("driver_license") == 1);

            // Only each area's "id" is kept, as a string; the binder uses these ids to pre-check
            // rows and requestUpdateProfile sends them.
            SafeJSONArray checkAreaArray = obj.getJSONArray("areas");

            if (checkAreaArray != null && checkAreaArray.length() > 0) {
                for (int i = 0; i < checkAreaArray.length(); i++) {
                    arrayArea.addString(checkAreaArray.getJSONObject(i).getString("id"));
                }

            }
        }
        // The adapter must exist before the area request, because the request callback hands its
        // result to mAdapterArea.
        setUpAdapter();
        requestAreaList();
    }

    /**
     * Posts the stored email and password to "area/list" and gives the response's "areas" array to
     * the adapter, which replaces mArrayArea.
     */
    private void requestAreaList() {
        Request request = new Request("area/list", this);
        request.setParams("email", email);
        request.setParams("password", pass);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog pDialog) {
                if (pDialog != null)
                    pDialog.dismiss();

                Logger.debug("response " + response);

                if (ActivityEditPersonalInFo.this != null) {
                    SafeJSONObject obj = new SafeJSONObject(response);
                    mArrayArea = obj.getJSONArray("areas");
                    mAdapterArea.setItemsData(mArrayArea);
                }
            }

            @Override
            public void onRequestError(int code, String response, Dialog pDialog) {
                if (pDialog != null)
                    pDialog.dismiss();
                Logger.debug("code " + code + " response " + response);
            }
        });
    }

    /**
     * Each row shows an area's "name_da" or "name_en" depending on lan, and is pre-checked when
     * its id is in arrayArea. Checking adds the id, and unchecking replaces arrayArea with the
     * array that removeSafeJsonString returns.
     */
    private void setUpAdapter() {
        mAdapterArea = new RecyclerViewAdapter(ActivityEditPersonalInFo.this, R.layout.item_select_area) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder;

                SafeJSONObject obj = getItem(position);
                String name;
                if (lan.equalsIgnoreCase("da"))
                    name = obj.getString("name_da");
                else
                    name = obj.getString("name_en");

                String id = obj.getString("id");

                adapterViewHolder.getCheckBox(R.id.checkBox).setText(name);

                if (arrayArea != null && arrayArea.length() > 0)
                    for (int i = 0; i < arrayArea.length(); i++) {
                        if (arrayArea.getString(i).equalsIgnoreCase(id)) {
                            // The checkbox is checked before its listener is attached, so
                            // pre-checking does not add the id to arrayArea a second time.
                            adapterViewHolder.getCheckBox(R.id.checkBox).setChecked(true);
                        }

                    }

                adapterViewHolder.getCheckBox(R.id.checkBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Logger.debug("isChecked " + isChecked);
                        if (isChecked) {
                            arrayArea.addString(id);
                        } else {
                            // removeSafeJsonString returns an array, and it is assigned back, so
                            // later reads and the save request see the updated selection.
                            arrayArea = arrayArea.removeSafeJsonString(id, arrayArea);
                        }
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position gives every row its own view type, so RecyclerView reuses
                // a holder only for the same row and its checkbox state and listener.
                return position;
            }
        };

        recycleView.setAdapter(mAdapterArea);
    }

    /**
     * Colours the driver licence label according to the licence checkbox state.
     */
    public void toggle(View view) {
        if (getCheckBox(R.id.rbLisence).isChecked()) {
            Log.e(TAG, "toggle: if:" + getCheckBox(R.id.rbLisence).isChecked());
            getTextView(R.id.txtDriverLisence).setTextColor(Color.BLACK);
        } else {
            Log.e(TAG, "toggle: else:" + getCheckBox(R.id.rbLisence).isChecked());
            getTextView(R.id.txtDriverLisence).setTextColor(Color.parseColor("#b2b2b2"));
        }
    }

    @Override
    protected void setActions() {
        // Clicks from these views go to onClick below, which tells them apart by view id.
        getImageView(R.id.imgBack).setOnClickListener(this);
        getImageView(R.id.imgTick).setOnClickListener(this);
        getImageView(R.id.imgDelete).setOnClickListener(this);
        layoutLocation.setOnClickListener(this);
        getRelativeLayout(R.id.layoutImg).setOnClickListener(this);
        getRelativeLayout(R.id.layoutDOB).setOnClickListener(this);
        getSpinner(R.id.spinnerSex).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the prompt and clears sex; other positions become a code, so
                // female at position 2 gives "1" and other at position 3 gives "2".
                int x = getSpinner(R.id.spinnerSex).getSelectedItemPosition();
                if (x == 0)
                    sex = null;
                else {
                    x--;
                    sex = String.valueOf(x);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Request code 1 comes from ImagePickerActivity, which returns the chosen file path in
            // the "destination" extra; the preview is shown only for a non-empty path.
            if (requestCode == 1 && data != null) {

                photoPath = (String) data.getExtras().get("destination");
                if (photoPath != null && photoPath.length() > 0) {
                    Glide.with(ActivityEditPersonalInFo.this).load(photoPath).into(getImageView(R.id.imgHolder));
                    getImageView(R.id.imgHolder).setVisibility(View.VISIBLE);
                    getImageView(R.id.imgDelete).setVisibility(View.VISIBLE);
                    getImageView(R.id.imgUpload).setVisibility(View.GONE);
                    getTextView(R.id.textView).setVisibility(View.GONE);
                }
            }

            // Request code 2 comes from AddressActivity. Both coordinates must be present as
            // Double extras, because casting a missing one gives null, and unboxing that null into
            // a double throws a NullPointerException.
            if (requestCode == 2 && data != null) {
                address = (String) data.getExtras().get("address");
                country = (String) data.getExtras().get("country");
                city = (String) data.getExtras().get("city");
                latitude = (Double) data.getExtras().get("latitude");
                longitude = (Double) data.getExtras().get("longitude");
                if (city != null && !city.isEmpty()) {
                    getTextView(R.id.txtCountryCity).setText(city + ", " + country);
                } else getTextView(R.id.txtCountryCity).setText(country);

                Log.e("TAG", "onActivityResult: latitude:" + latitude + "longitude:" + longitude);

            }
        }
    }

    RelativeLayout layoutLocation;

    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    boolean mLocationPermissionGranted;
    int PERMISSION_LOCATION = 3;

    /**
     * Sets mLocationPermissionGranted only when fine location is already granted; otherwise it
     * asks for the permission with request code 1, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        mLocationPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            Log.e(TAG, "onCreateView : getLocationPermission: not");
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

            Log.e(TAG, "onCreateView : getLocationPermission: yes");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1 is handled: a grant needs no further step, and a denial or an empty
        // result shows a short toast.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(ActivityEditPersonalInFo.this, "permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean checkLocationPermission() {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        // checkCallingOrSelfPermission also counts a permission held by the process that is
        // calling in, not only by this app.
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgTick:
                View focus = getCurrentFocus();
                if (focus != null)
                    UIUtils.hideSoftKeyboardInView(this, focus);

                // The checks run in this order, and only the first failing one shows its message;
                // saving starts only when all of them pass.
                String name = getEditText(R.id.txtName).getText().toString();
                String contact_no = getEditText(R.id.txtContactNo).getText().toString();
                String email = getTextView(R.id.txtEmail).getText().toString();
                String introduction = getEditText(R.id.etIntroduction).getText().toString();

                if (name.length() <= 0)
                    UIUtils.showErrorMessage(this, getString(R.string.name_empty));
                else if (birthDate == null) {
                    UIUtils.showErrorMessage(this, getString(R.string.birth_empty));
                } else if (sex == null) {
                    UIUtils.showErrorMessage(this, getString(R.string.sex_empty));
                } else if (contact_no.length() <= 0) {
                    UIUtils.showErrorMessage(this, getString(R.string.contact_empty));
                } else if (contact_no.length() < 8) {
                    UIUtils.showErrorMessage(this, getString(R.string.phone_number_length));
                } else if (!UIUtils.isValidEmail(email.trim())) {
                    UIUtils.showErrorMessage(this, getResources().getString(R.string.alert_msg_email_invalid));
                } else if (getTextView(R.id.txtCountryCity).getText().toString().trim().length() <= 0) {
                    UIUtils.showErrorMessage(this, getString(R.string.location_empty));
                }
                else if (introduction.length() <= 0) {
                    UIUtils.showErrorMessage(this, getString(R.string.introduction_empty));
                } else {
                    if (getCheckBox(R.id.rbLisence).isChecked()) {
                        driver_lisence = true;
                    } else {
                        driver_lisence = false;
                    }
                    requestUpdateProfile(name, contact_no, introduction);
                }
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.layoutDOB:
                View focusDOB = getCurrentFocus();
                if (focusDOB != null)
                    UIUtils.hideSoftKeyboardInView(this, focusDOB);

                Date c = Calendar.getInstance().getTime();
                System.out.println("Current time => " + c);

                // The picker is seeded with a string in "yyyy MMM,dd" form, taken from birthDate
                // when it is set and from today's date otherwise.
                SimpleDateFormat df = new SimpleDateFormat("yyyy MMM,dd");
                String formattedDate = null;

                if (birthDate != null) {
                    Date d = null;
                    try {
                        // birthDate can be "1990-05-07" from the server or "1990-5-7" from the
                        // picker. sdf rejects both, so sdfNew parses them, because numeric fields
                        // accept any digit count. If both fail, d stays null and formatting it
                        // throws.
                        d = sdf.parse(birthDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (d == null) {
                        try {
                            d = sdfNew.parse(birthDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    formattedDate = df.format(d);

                } else
                    formattedDate = df.format(c);

                DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(this, getString(R.string.birthday), new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {

                        // Stored unpadded as year-month-day, the form that sdfNew parses;
                        // TimeUtilis produces the text that is shown.
                        birthDate = year + "-" + month + "-" + day;
                        Logger.debug("birthdate " + birthDate);

                        getTextView(R.id.txtDateBirth).setText(TimeUtilis.getDateMonthYear(birthDate));
                    }
                }).textConfirm(getString(R.string.ok))
                        .textCancel(getString(R.string.cancel))
                        .btnTextSize(16)
                        .viewTextSize(25)
                        .colorCancel(Color.parseColor("#999999"))
                        .colorConfirm(Color.parseColor("#009900"))
                        .minYear(1900) //min year in loop
                        .maxYear(2050) // max year in loop
                        .dateChose(formattedDate) // date chose when init popwindow
                        .build();
                pickerPopWin.showPopWin(this);

                break;

            case R.id.imgDelete:
                // Clearing photoPath makes the next save send an empty "image" parameter instead
                // of a file.
                photoPath = "";
                getImageView(R.id.imgUpload).setVisibility(View.VISIBLE);
                getTextView(R.id.textView).setVisibility(View.VISIBLE);
                getImageView(R.id.imgDelete).setVisibility(View.GONE);
                getImageView(R.id.imgHolder).setVisibility(View.GONE);
                break;
            case R.id.layoutImg:
                // The picker opens only when Permissions.isMediaPermissionGranted returns true;
                // its result returns to onActivityResult with code 1.
                if (Permissions.isMediaPermissionGranted(ActivityEditPersonalInFo.this)) {
                    Intent intentImg = new Intent(ActivityEditPersonalInFo.this, ImagePickerActivity.class);
                    startActivityForResult(intentImg, 1);
                }
                break;
            case R.id.layoutLocation:
                if (Permissions.isLocationPermissionGranted(this)) {
                    // Passes the current coordinates as "lat" and "lng", which are 0.0 when the
                    // profile had none; the result returns with code 2.
                    startActivityForResult(new Intent(ActivityEditPersonalInFo.this, AddressActivity.class)
                            .putExtra("lat", latitude)
                            .putExtra("lng", longitude), 2);
                }
                break;
        }
    }

    /**
     * Null until a date is loaded or picked, which the birth-date check in onClick tests; sdf is
     * the display format and sdfNew the stored format.
     */
    String birthDate = null;
    final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
    final SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-M-d");

    @SuppressLint("SimpleDateFormat")
    private void chooseDate() {
        final Calendar calendar = Calendar.getInstance();


        if (birthDate != null) {

            try {
                calendar.setTime(sdfNew.parse(birthDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which is the month numbering DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dialog = new DatePickerDialog(ActivityEditPersonalInFo.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yearSet, int monthSet, int dayOfMonth) {
                calendar.set(yearSet, monthSet, dayOfMonth);

                birthDate = sdfNew.format(calendar.getTime());

                getTextView(R.id.txtDateBirth).setText(sdf.format(calendar.getTime()));

            }
        }, year, month, day);

        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a "user/profile" request of type "upoload" with the credentials, the form values and
     * the held state, attaching the photo as a file when photoPath is set.
     */
    private void requestUpdateProfile(String name, String contact_no, String introduction) {

        Request request = new Request("user/profile", this);
        request.setRequestType("upoload");

        request.setParams("email", email);
        request.setParams("password", pass);

        if (photoPath != null && !photoPath.isEmpty())
            request.setFile("image", photoPath);
        else
            request.setParams("image", "");

        request.setParams("name", name);
        request.setParams("introduction", introduction);
        // Sends the selected area ids in arrayArea's string form.
        request.setParams("area", arrayArea.toString());
        request.setParams("contact_number", contact_no);
        request.setParams("address", address);

        // Country and city are left out when null, while address is always set.
        if (country != null)
            request.setParams("country", country);

        if (city != null)
            request.setParams("city", city);

        if (driver_lisence) {
            request.setParams("driver_license", "1");
        } else {
            request.setParams("driver_license", "0");
        }

        // Coordinates are sent as text, so 55.6 is sent as "55.6"; they stay 0.0 when neither the
        // profile nor AddressActivity supplied them.
        request.setParams("longitude", longitude + "");
        request.setParams("latitude", latitude + "");
        request.setParams("dob", birthDate);

        request.setParams("sex", sex);


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog pDialog) {

                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Logger.debug(" response " + response);
                SafeJSONObject object = new SafeJSONObject(response);
                // Any "code" other than 1 counts as failure, and the server's "message" is shown;
                // only success opens the popup.
                if (object.getInt("code") != 1) {
                    UIUtils.showErrorMessage(ActivityEditPersonalInFo.this, object.getString("message"));
                    return;
                }
                showPopUp();
            }

            @Override
            public void onRequestError(int code, String response, Dialog pDialog) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Logger.debug(" code " + code + " response " + response);
            }
        });
    }

    /**
     * Kept in a field so the Done button's listener can dismiss the dialog that is created after
     * that listener is attached.
     */
    AlertDialog alertDialog;

    @SuppressLint("ResourceAsColor")
    private void showPopUp() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityEditPersonalInFo.this, R.style.TranslucentBlue);
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_done, null);

        dialogBuilder.setView(layoutView);

        TextView txtMsg = (TextView) layoutView.findViewById(R.id.textView);
        Button btnDone = (Button) layoutView.findViewById(R.id.btnOk);

        btnDone.setText(getString(R.string.done));

        txtMsg.setText(getString(R.string.successfully_profile_edit));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The window's attributes are changed after show(), once the dialog window exists.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);

        wlp.gravity = Gravity.TOP;
        // Assigning the flags replaces all existing window flags with translucent status, and the
        // next line clears dimming behind the dialog.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @Override
    protected int getLayoutRes() {
        // Layout used for this screen.
        return R.layout.activity_edit_personal_info;
    }

    @Override
    protected void setValues() {
    }

}
