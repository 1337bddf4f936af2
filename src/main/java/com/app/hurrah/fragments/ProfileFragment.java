/*
 * Shows the signed-in user's profile and lets them open the screens that edit each part of it.
 * Each time the fragment resumes, it reads the stored credentials and posts them to "user/info".
 * The callback then either shows the empty-profile layout or fills the personal fields, the tag
 * grid, the education and employment lists and the unavailability calendar. The parsed response is
 * kept in `data` and the four arrays, and onClick passes these as JSON strings to the matching
 * edit activity. The views, layout managers and the employment and education adapters come from
 * setVariables, and the response callback relies on them already being bound.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.hurrah.ActivityEditEducation;
import com.app.hurrah.ActivityEditEmployment;
import com.app.hurrah.ActivityEditPersonalInFo;
import com.app.hurrah.ActivityEditTags;
import com.app.hurrah.ActivityEditUnavailability;
import com.app.hurrah.ActivityPersonalInformation;
import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends ParentFragment {
    Button btnCreateProfile;
    RecyclerViewAdapter adapterEmployment;
    RecyclerViewAdapter adapterEducation;
    RecyclerViewAdapter tagAdapter;
    LinearLayout layoutProfile;
    LinearLayout layoutEmptyProfile;
    /**
     * These start as empty containers, so onClick can serialize them before the first response
     * arrives. Each successful response with a complete profile replaces them.
     */
    SafeJSONArray arrayUnavailabilty = new SafeJSONArray();
    SafeJSONArray arrayEducation = new SafeJSONArray();
    SafeJSONArray arrayEmployment = new SafeJSONArray();
    SafeJSONArray arrayTags = new SafeJSONArray();
    /**
     * Holds the "data" object from the last response and is passed whole to the personal-info
     * editor. It is reassigned from the response, so it can become null, which onClick checks.
     */
    SafeJSONObject data = new SafeJSONObject();
    /**
     * Glide target that puts a loaded drawable into imgProfile when the resource is ready.
     */
    SimpleTarget target = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
            getImageView(R.id.imgProfile).setImageDrawable(drawable);
        }
    };
    RecyclerView recycleEmployment, recycleEducation, recycleTag;
    CalendarView calendarView;
    ImageView profileImg;
    String email;
    /**
     * Shared by every bind in the tag adapter and overwritten with the current item's localized
     * name each time.
     */
    String tagName;
    /**
     * Rebuilt from scratch on each setCalendarDay call and then handed to the calendar view.
     */
    List<EventDay> events;
    String pass, lan;
    /**
     * Read from stored user data on resume. When it is non-empty, the email row is hidden in the
     * profile.
     */
    private String fbID;
    /**
     * Read from the top level of the response, outside "data", and forwarded to
     * MainActivity.changeImage.
     */
    private int user_disabled;


    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_profile;
    }

    @SuppressLint("NewApi")
    @Override
    protected void setVariables(View view) {
        profileImg = getImageView(R.id.imgProfile);
        // The stored language preference falls back to the device language. Only "da", in any
        // case, selects the Danish locale, and every other value selects "eng". The same `lan`
        // value later picks the name_da or name_en key for tags.
        lan = UIUtils.getSharedPreferencesString(getContext(), "isLanguage", Locale.getDefault().getLanguage());
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");
        } else {
            UIUtils.setLocale(getActivity(), "eng");
        }
        btnCreateProfile = getButton(R.id.btnCreateProfile);
        layoutProfile = getLinearLayout(R.id.layoutProfile);
        layoutEmptyProfile = getLinearLayout(R.id.layoutEmptyProfile);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        // The calendar only displays unavailable days here; the editing happens in
        // ActivityEditUnavailability.
        calendarView.setClickable(false);
        recycleEmployment = getRecyclerView(R.id.recycleEmployment);
        recycleEducation = getRecyclerView(R.id.recycleEducation);
        recycleTag = getRecyclerView(R.id.gr_view);
        recycleEmployment.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleEducation.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tags are laid out in a grid of three columns, while employment and education are
        // vertical lists.
        recycleTag.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapters are created here with no data. The response callback later only calls
        // setItemsData on them, so they must exist before a response arrives.
        setUpEmploymentAdapter();
        setUpEducationAdapter();
    }

    private void setUpEmploymentAdapter() {
        adapterEmployment = new RecyclerViewAdapter(getActivity(), R.layout.item_employment_text) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                // Each item is one employment entry from arrayEmployment, read by key from the
                // SafeJSONObject.
                SafeJSONObject object = getItem(position);
                String comapnyName = object.getString("company");
                String location = object.getString("location");
                String position_employ = object.getString("position");
                String date_from = object.getString("from_date");
                String date_to = object.getString("to_date");
                String description = object.getString("description");
                // Dates arrive as "yyyy-MM-dd" and only the year is shown. For example,
                // "2018-03-10" becomes "2018".
                SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatTo = new SimpleDateFormat("yyyy");
                // Each missing or empty text field falls back to the n_a string, so a recycled row
                // never keeps another entry's text.
                if (comapnyName != null && !comapnyName.isEmpty()) {
                    viewHolder.getTextView(R.id.txtComapny).setText(comapnyName);
                } else {
                    viewHolder.getTextView(R.id.txtComapny).setText(getString(R.string.n_a));
                }
                if (location != null && !location.isEmpty()) {
                    viewHolder.getTextView(R.id.txtLocation).setText(location);
                } else {
                    viewHolder.getTextView(R.id.txtLocation).setText(getString(R.string.n_a));
                }
                if (position_employ != null && !position_employ.isEmpty()) {
                    viewHolder.getTextView(R.id.txtPosition).setText(position_employ);
                } else {
                    viewHolder.getTextView(R.id.txtPosition).setText(getString(R.string.n_a));
                }
                if (description != null && !description.isEmpty()) {
                    viewHolder.getTextView(R.id.txtDescription).setText(description);
                } else {
                    viewHolder.getTextView(R.id.txtDescription).setText(getString(R.string.n_a));
                }
                // A date that fails to parse keeps its raw string. A null or empty date skips
                // parsing and goes into the format arguments unchanged.
                if (date_to != null && !date_to.isEmpty()) {
                    try {
                        date_to = formatTo.format((formatFrom.parse(date_to)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (date_from != null && !date_from.isEmpty()) {
                    try {
                        date_from = formatTo.format((formatFrom.parse(date_from)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Both years, or the raw values, are substituted into the one string resource,
                // with the from date first and the to date second.
                viewHolder.getTextView(R.id.txtWhen).setText(getString(R.string._10_03_2018_on, date_from, date_to));
            }

        };
        recycleEmployment.setAdapter(adapterEmployment);
    }

    private void setUpEducationAdapter() {
        adapterEducation = new RecyclerViewAdapter(getActivity(), R.layout.item_education_text) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                // Same binding scheme as the employment adapter, using the school, location and
                // program keys and no description.
                SafeJSONObject object = getItem(position);
                String schoolName = object.getString("school");
                String location = object.getString("location");
                String program = object.getString("program");
                String date_from = object.getString("from_date");
                String date_to = object.getString("to_date");
                SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatTo = new SimpleDateFormat("yyyy");
                if (schoolName != null && !schoolName.isEmpty()) {
                    viewHolder.getTextView(R.id.txtSchool).setText(schoolName);
                } else {
                    viewHolder.getTextView(R.id.txtSchool).setText(getString(R.string.n_a));
                }
                if (location != null && !location.isEmpty()) {
                    viewHolder.getTextView(R.id.txtLocation).setText(location);
                } else {
                    viewHolder.getTextView(R.id.txtLocation).setText(getString(R.string.n_a));
                }
                if (program != null && !program.isEmpty()) {
                    viewHolder.getTextView(R.id.txtProgram).setText(program);
                } else {
                    viewHolder.getTextView(R.id.txtProgram).setText(getString(R.string.n_a));
                }
                // Same year-only conversion as employment. For example, "2015-09-01" gives "2015",
                // and unparseable text is shown as it came.
                if (date_from != null && !date_from.isEmpty()) {
                    try {
                        date_from = formatTo.format((formatFrom.parse(date_from)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (date_to != null && !date_to.isEmpty()) {
                    try {
                        date_to = formatTo.format((formatFrom.parse(date_to)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                viewHolder.getTextView(R.id.txtWhen).setText(getString(R.string._10_03_2018_on, date_from, date_to));
            }

        };
        recycleEducation.setAdapter(adapterEducation);
    }

    @Override
    protected void setListeners(View view) {
        // Every click is routed to this fragment's onClick, which switches on the view id.
        btnCreateProfile.setOnClickListener(this);
        getImageView(R.id.imgChangeProfile).setOnClickListener(this);
        getImageView(R.id.imgChangeEmployment).setOnClickListener(this);
        getImageView(R.id.imgChangeTags).setOnClickListener(this);
        getImageView(R.id.imgChangeEducation).setOnClickListener(this);
        getImageView(R.id.imgChangeUnavailability).setOnClickListener(this);
    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setValues() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreateProfile:
                // The "back" extra is sent as true when opening the create-profile screen from
                // here.
                startActivity(new Intent(getActivity(), ActivityPersonalInformation.class).putExtra("back", true));
                break;
            case R.id.imgChangeProfile:
                // The personal-info editor is opened only when a profile object exists, since the
                // last response may have left `data` null.
                if (data != null) {
                    startActivity(new Intent(getActivity(), ActivityEditPersonalInFo.class).putExtra("data", data.toString()));
                }
                break;
            case R.id.imgChangeEducation:
                // Each editor receives its section as a JSON string. Before any response these are
                // the initial empty arrays.
                startActivity(new Intent(getActivity(), ActivityEditEducation.class).putExtra("arrayEducation", arrayEducation.toString()));
                break;
            case R.id.imgChangeEmployment:
                startActivity(new Intent(getActivity(), ActivityEditEmployment.class).putExtra("arrayEmployment", arrayEmployment.toString()));
                break;
            case R.id.imgChangeTags:
                startActivity(new Intent(getActivity(), ActivityEditTags.class).putExtra("arrayTags", arrayTags.toString()));
                break;
            case R.id.imgChangeUnavailability:
                startActivity(new Intent(getActivity(), ActivityEditUnavailability.class).putExtra("arrayUnavailabilty", arrayUnavailabilty.toString()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        fbID = GetUserData.getFbUser(getActivity());
        requestProfileData();
    }

    private void requestProfileData() {
        // A detached fragment has no activity to build the request from, so nothing is sent.
        if (getActivity() == null) {
            return;
        }
        // The stored email and password are sent as parameters. The result comes back through the
        // callback below, not as a return value.
        Request request = new Request("user/info", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.executeString(new AsyncTaskCallBack() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                // The progress dialog is dismissed before anything else, in both the success and
                // error paths.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response " + result);
                // The response arrives asynchronously, so the fragment may have detached in the
                // meantime. In that case no views are touched.
                if (getActivity() != null) {
                    SafeJSONObject object = new SafeJSONObject(result);
                    // user_disabled is applied to the main activity even if "data" is missing from
                    // the response.
                    user_disabled = object.getInt("user_disabled");
                    MainActivity.getMainActivity().changeImage(user_disabled, true);
                    data = object.getJSONObject("data");
                    if (data != null) {
                        int isProfile = data.getInt("isProfile");
                        // An isProfile of 0 shows the empty layout with the create button. Any
                        // other value shows and fills the profile layout.
                        if (isProfile == 0) {
                            layoutEmptyProfile.setVisibility(View.VISIBLE);
                            layoutProfile.setVisibility(View.GONE);
                        } else {
                            layoutProfile.setVisibility(View.VISIBLE);
                            layoutEmptyProfile.setVisibility(View.GONE);
                            String user_named = data.getString("name");
                            String date_of_birth = data.getString("dob");
                            String contact = data.getString("contact_number");
                            String emailData = data.getString("email");
                            String gender = data.getString("sex");
                            String imgData = data.getString("image");
                            String country = data.getString("country");
                            String city = data.getString("city");
                            int isDrivingLisence = data.getInt("driver_license");
                            String intro = data.getString("introduction");
                            // Fields that come back null or empty are not cleared, so their views
                            // keep whatever text they already had.
                            if (user_named != null && !user_named.isEmpty()) {
                                getTextView(R.id.txtName).setText(user_named);
                            }
                            if (gender != null && !gender.isEmpty()) {
                                // The sex code maps "1" to female and "0" to male; any other
                                // non-empty value shows the "other" string.
                                if (gender.equalsIgnoreCase("1")) {
                                    gender = getString(R.string.female);
                                } else if (gender.equalsIgnoreCase("0")) {
                                    gender = getString(R.string.male);
                                } else {
                                    gender = getString(R.string.other);
                                }
                                getTextView(R.id.txtSex).setText(gender);
                            }
                            if (contact != null && !contact.isEmpty()) {
                                getTextView(R.id.txtContact).setText(contact);
                            }
                            // With a city, the text reads "city, country". Without one, only the
                            // country value is set, whatever it is.
                            if (city != null && !city.isEmpty()) {
                                getTextView(R.id.txtlocationn).setText(city + ", " + country);

                            } else {
                                getTextView(R.id.txtlocationn).setText(country);
                            }
                            // Only the value 1 displays "Yes"; 0, or any other number, displays
                            // "No".
                            if (isDrivingLisence == 1) {
                                getTextView(R.id.txtLisence).setText("Yes");
                            } else {
                                getTextView(R.id.txtLisence).setText("No");
                            }

                            if (emailData != null && !emailData.isEmpty()) {
                                // When a non-empty fbID is stored, the email label is hidden and
                                // the value is blanked. Otherwise the returned email is shown with
                                // its label.
                                if (fbID != null && !fbID.isEmpty()) {
                                    getTextView(R.id.lblEmail).setVisibility(View.GONE);
                                    getTextView(R.id.txtEmail).setText("");
                                } else {
                                    getTextView(R.id.lblEmail).setVisibility(View.VISIBLE);
                                    getTextView(R.id.txtEmail).setText(emailData);
                                }

                            }

                            // The birth date is converted from "yyyy-MM-dd" to "dd/MM/yyyy". For
                            // example, "1990-05-23" becomes "23/05/1990". If parsing fails, the
                            // view is left unchanged.
                            if (date_of_birth != null && !date_of_birth.isEmpty()) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat sdf_new = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    getTextView(R.id.txtDOB).setText(sdf_new.format(sdf.parse(date_of_birth)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                            Log.e("TAG", "onRequestComplete: image:" + imgData);
                            // A non-empty image value is loaded by Picasso into profileImg. An
                            // empty or missing value hides the image view.
                            if (imgData != null && !imgData.isEmpty()) {
                                profileImg.setVisibility(View.VISIBLE);
                                Log.e("TAG", "onRequestComplete: image not empty:" + imgData);
                                Picasso.get().load(imgData).into(profileImg);
                            } else {
                                Log.e("TAG", "onRequestComplete: image empty:" + imgData);
                                getImageView(R.id.imgProfile).setVisibility(View.GONE);
                            }
                            if (intro != null && !intro.isEmpty()) {
                                getTextView(R.id.txtIntro).setText(intro);
                            }

                            // The four arrays replace the fields, so later clicks hand these fresh
                            // values to the editors.
                            arrayUnavailabilty = data.getJSONArray("unavailability");
                            arrayTags = data.getJSONArray("tags");
                            arrayEducation = data.getJSONArray("educationbackground");
                            arrayEmployment = data.getJSONArray("employmenthistory");
                            // The calendar is rebuilt whenever the array exists, even when it is
                            // empty, in which case an empty event list is set.
                            if (arrayUnavailabilty != null) {
                                setCalendarDay();
                            }
                            if (arrayTags != null && arrayTags.length() > 0) {
                                getLinearLayout(R.id.layoutButton).setVisibility(View.VISIBLE);
                                Log.e("TAG", "onRequestComplete: arrayTag:" + arrayTags.length());
                                // A new tag adapter is built and attached on every response before
                                // its items are set, so the tag grid always reflects the latest
                                // array.
                                setTagAdapter();
                                tagAdapter.setItemsData(arrayTags);
                            } else {
                                getLinearLayout(R.id.layoutButton).setVisibility(View.GONE);
                            }
                            // Empty or missing education or employment arrays hide their list
                            // instead of showing stale rows.
                            if (arrayEducation != null && arrayEducation.length() > 0) {
                                recycleEducation.setVisibility(View.VISIBLE);
                                adapterEducation.setItemsData(arrayEducation);
                            } else {
                                recycleEducation.setVisibility(View.GONE);
                            }
                            if (arrayEmployment != null && arrayEmployment.length() > 0) {
                                recycleEmployment.setVisibility(View.VISIBLE);
                                adapterEmployment.setItemsData(arrayEmployment);
                            } else {
                                recycleEmployment.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("code " + statusCode + " response " + error);
            }

        });
    }

    private void setTagAdapter() {
        tagAdapter = new RecyclerViewAdapter(getActivity(), R.layout.tag_item) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                SafeJSONObject object = getItem(position);
                // Danish shows name_da and every other language shows name_en, mirroring the
                // locale choice made in setVariables.
                if (lan.equalsIgnoreCase("da")) {
                    tagName = object.getString("name_da");
                } else {
                    tagName = object.getString("name_en");
                }
                Log.e("TAG", "onBindViewHolder: tagName: " + tagName);
                viewHolder.getTextView(R.id.tag_name).setText(tagName);
            }
        };
        recycleTag.setAdapter(tagAdapter);
    }

    // Lays the tags out as rows of three buttons, padding the last row with invisible ones.
    private void setButtonTags() {
        // Existing rows are removed first, so calling this again rebuilds the layout instead of
        // appending to it.
        LinearLayout linearLayoutButton = getLinearLayout(R.id.layoutButton);
        if (linearLayoutButton != null) {
            linearLayoutButton.removeAllViews();
        }
        // The font and the button height are loaded once per call and shared by every button built
        // below.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/abel.ttf");
        int height = getResources().getInteger(R.integer.tag_text);
        // Each pass handles three consecutive tags: the loop increment plus the two explicit
        // increments inside. With 4 tags, pass one uses indices 0 to 2. Pass two starts at 3,
        // places tag 3, and fills slots 4 and 5 with invisible placeholders. The loop then stops
        // at 6.
        for (int i = 0; i < arrayTags.length(); i++) {
            LinearLayout linearLayout = new LinearLayout(getActivity());

            // A weight sum of 3, with each button at zero width and weight 1, splits the row into
            // three equal columns.
            linearLayout.setWeightSum(3);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            Button btn = new Button(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            // The first button in a row gets a wider left margin, and the third a wider right
            // margin, so the row is inset evenly from both edges.
            params.setMargins(20, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.weight = 1.0f;
            btn.setLayoutParams(params);
            btn.setWidth(0);

            btn.setAllCaps(false);
            btn.setBackgroundColor(getResources().getColor(R.color.C205891));
            btn.setTextColor(Color.WHITE);
            String name;
            if (lan.equalsIgnoreCase("da")) {
                name = arrayTags.getJSONObject(i).getString("name_da");
            } else {
                name = arrayTags.getJSONObject(i).getString("name_en");
            }
            btn.setText(name);
            // Each button's id is the index of its tag in arrayTags.
            btn.setId(i);
            btn.setMaxLines(1);
            btn.setTextSize(11);
            btn.setTypeface(face);
            final String finalName = name;
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e(" press ", "value i = " + finalName);
                }
            });
            linearLayout.addView(btn);

            // Second slot of the row: the next index, if one remains, otherwise an invisible
            // button.
            i = i + 1;
            if (i < arrayTags.length()) {
                String name2;
                if (lan.equalsIgnoreCase("da")) {
                    name2 = arrayTags.getJSONObject(i).getString("name_da");
                } else {
                    name2 = arrayTags.getJSONObject(i).getString("name_en");
                }


                Button btn2 = new Button(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                params2.setMargins(5, 5, 5, 5);
                params2.gravity = Gravity.CENTER_VERTICAL;
                params2.weight = 1.0f;
                btn2.setLayoutParams(params2);
                btn2.setWidth(0);
                btn2.setText(name2);
                btn2.setMaxLines(1);
                btn2.setAllCaps(false);
                btn2.setBackgroundColor(getResources().getColor(R.color.C205891));
                btn2.setTextColor(Color.WHITE);
                btn2.setId(i);
                btn2.setTextSize(11);
                btn2.setTypeface(face);
                final String finalName2 = name2;
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(" press ", "value i = " + finalName2);
                    }
                });
                linearLayout.addView(btn2);
            } else {
                Button btn2 = new Button(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                params2.setMargins(5, 5, 5, 5);
                params2.gravity = Gravity.CENTER_VERTICAL;
                params2.weight = 1.0f;
                btn2.setLayoutParams(params2);
                btn2.setWidth(0);
                btn2.setMaxLines(1);
                btn2.setTextSize(11);
                btn2.setTypeface(face);
                btn2.setAllCaps(false);
                btn2.setVisibility(View.INVISIBLE);
                linearLayout.addView(btn2);
            }

            // Third slot: the row is attached to the container only here, once all three slots are
            // filled, in both branches.
            i = i + 1;
            if (i < arrayTags.length()) {

                String name3;
                if (lan.equalsIgnoreCase("da")) {
                    name3 = arrayTags.getJSONObject(i).getString("name_da");
                } else {
                    name3 = arrayTags.getJSONObject(i).getString("name_en");
                }

                Button btn3 = new Button(getActivity());
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                params3.setMargins(5, 5, 20, 5);
                params3.gravity = Gravity.CENTER_VERTICAL;
                params3.weight = 1.0f;
                btn3.setLayoutParams(params3);
                btn3.setWidth(0);
                btn3.setText(name3);
                btn3.setMaxLines(1);
                btn3.setAllCaps(false);
                btn3.setBackgroundColor(getResources().getColor(R.color.C205891));
                btn3.setTextColor(Color.WHITE);
                btn3.setId(i);
                btn3.setTextSize(11);
                btn3.setTypeface(face);
                final String finalName3 = name3;
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(" press ", "value i = " + finalName3);
                    }
                });
                linearLayout.addView(btn3);
                linearLayoutButton.addView(linearLayout);
            } else {
                Button btn3 = new Button(getActivity());
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                params3.setMargins(5, 5, 20, 5);
                params3.gravity = Gravity.CENTER_VERTICAL;
                params3.weight = 1.0f;
                btn3.setLayoutParams(params3);
                btn3.setWidth(0);
                btn3.setMaxLines(1);
                btn3.setAllCaps(false);
                btn3.setTextSize(11);
                btn3.setTypeface(face);
                btn3.setVisibility(View.INVISIBLE);
                linearLayout.addView(btn3);

                linearLayoutButton.addView(linearLayout);
            }
        }


    }

    private void setCalendarDay() {
        events = new ArrayList<>();
        // Unavailability dates use the same "yyyy-MM-dd" format as the other dates from the
        // server.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");


        for (int i = 0; i < arrayUnavailabilty.length(); i++) {
            String date = arrayUnavailabilty.getJSONObject(i).getString("date");
            try {
                // A date that fails to parse is skipped entirely, so that entry gets no event.
                Date dateCalendar = formatter.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateCalendar);
                try {
                    // Setting the date on every pass leaves the calendar showing the month of the
                    // last date that parsed. An out-of-range date is logged, but its event is
                    // still added.
                    calendarView.setDate(calendar);
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
                // The event uses the loop index i as its first argument and the maroon circle
                // drawable as its marker.
                events.add(new EventDay(i, calendar, R.drawable.background_color_circle_selector_mahroon, true, 1));
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
        // The whole list is set in one call, after all entries are built.
        calendarView.setEvents(events);


    }


}
