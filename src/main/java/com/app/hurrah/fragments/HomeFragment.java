/*
 * Shows a paged, filterable list of jobs fetched from the "jobs/list" endpoint, with a side panel
 * of tags from "tags/list" and a start/end date range that narrow the list. setVariables binds the
 * views, builds the tag-filter and job adapters and sends both requests. Each job page is appended
 * to mArrayJobs, and the scroll listener asks for the next page, guarded by the loadMore flag and
 * counted by currentPage. Tag ids ticked in the panel collect in mArraySelected, are saved to
 * shared preferences under "mArraySelected" on Apply, and are read back when the panel is opened.
 * Apply, Clear and pull-to-refresh all restart paging at page one, and the filter flag records
 * whether the list or the panel is on screen.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hurrah.DateTimeWheel.DateWheel.DatePickerPopWin;
import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerItemClickListener;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.TimeUtilis;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeFragment extends ParentFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * All job objects loaded so far across pages; each successful page is appended here and the
     * whole array goes to mAdapter, so restarting paging must also replace this array.
     */
    SafeJSONArray mArrayJobs = new SafeJSONArray();
    /**
     * Tag objects from "tags/list"; rebinding the filter adapter with it redraws every tick after
     * the selection changes.
     */
    SafeJSONArray mArrayFilter = new SafeJSONArray();
    /**
     * Tag id strings the user has ticked, sent as the "tags" parameter in JSON array form when
     * non-empty and matched case-insensitively against each tag's id.
     */
    SafeJSONArray mArraySelected = new SafeJSONArray();
    RecyclerViewAdapter mAdapter;
    RecyclerViewAdapter mAdapterFilter;
    RecyclerViewAdapter tagAdapter;
    RecyclerView recycleView, recycleTag, recycleTagGrid;
    /**
     * Last page requested; it is incremented before each request, so 0 means nothing requested yet
     * and the next call asks for page 1.
     */
    public int currentPage = 0;
    /**
     * True while a page request is pending, and also after a page came back empty or with a code
     * other than 1; the scroll listener only loads another page while it is false.
     */
    private boolean loadMore = false;
    String email, pass, lan, tagName;
    ConstraintLayout layoutFilterView;
    Button btnApply, btnClear;
    ImageView imgFilter;
    /**
     * Read by the tag row binders to decide whether the third tag cell shows a "more" counter
     * instead of a tag name.
     */
    boolean isChecked = false;
    TextView txtHeader, selectedTagnameTV, tagNameTV;
    /**
     * Ids of job rows whose full tag grid was opened through the "more" link, appended on each
     * such click.
     */
    SafeJSONArray isExpandedIds = new SafeJSONArray();
    /**
     * Taken from every job-list response and handed to the main activity's image switch.
     */
    int user_disabled;
    /**
     * Dates from the picker as formatted by TimeUtilis; an empty string means no bound, and the
     * matching parameter is then left out of the request.
     */
    String startDate = "", endDate = "";
    /**
     * True while the job list is on screen and false while the filter panel is; changeEffect flips
     * it, so calling changeEffect(filter) toggles between the two.
     */
    boolean filter = true;
    GradientDrawable gd;
    GradientDrawable gd2;

    /**
     * Reads the stored credentials and language, binds the views and starts loading. The adapters
     * must exist before the two requests, because the response callbacks call setItemsData on
     * them.
     */
    @Override
    protected void setVariables(View v) {

        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        // The stored language falls back to the device language; only "da" selects Danish, and any
        // other value selects English.
        lan = UIUtils.getSharedPreferencesString(getContext(), "isLanguage", Locale.getDefault().getLanguage());
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");
        } else {
            UIUtils.setLocale(getActivity(), "eng");
        }
        Logger.debug("lan " + lan);
        recycleView = getRecyclerView(R.id.recycleView);
        recycleTag = getRecyclerView(R.id.recycleTag);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleTag.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleTag.setVerticalScrollBarEnabled(true);
        imgFilter = getImageView(R.id.imgFilter);
        txtHeader = getTextView(R.id.txtHeader);
        layoutFilterView = getConstraintLayout(R.id.layoutFilterView);
        btnApply = getButton(R.id.btnApply);
        btnClear = getButton(R.id.btnClear);
        // Start with the job list shown and the filter panel hidden, which matches the initial
        // filter value of true.
        recycleView.setVisibility(View.VISIBLE);
        layoutFilterView.setVisibility(View.GONE);
        getSwipeRefreshLayout(R.id.swiperefresh).setVisibility(View.VISIBLE);
        // Two rounded backgrounds with a 70px corner radius; gd adds a 2px outline and gd2 has
        // none.
        gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#f4f4f4")); // Changes this drawbale to use a single color instead of a gradient
        gd.setCornerRadius(70);
        gd.setStroke(2, Color.parseColor("#c1c1c1"));
        gd2  = new GradientDrawable();
        gd2.setColor(Color.parseColor("#f4f4f4"));
        gd2.setCornerRadius(70);
        setUpAdapterFilter();
        setUpAdapterJob();
        requestListFilter();
        requestListJob();
    }

    /**
     * Builds an adapter for one job row's tag grid, where tagArray holds that row's tags and pos
     * is the row's index in mAdapter. It needs recycleTagGrid to point at a grid already, which
     * the job adapter sets each time it binds a row.
     */
    private void setTagAdapter(final SafeJSONArray tagArray, final int pos) {
        tagAdapter = new RecyclerViewAdapter(getActivity(), R.layout.tag_item) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                // These fields are overwritten on every bind, so they always hold the views of the
                // most recently bound tag cell.
                selectedTagnameTV = vHolder.getTextView(R.id.tag_name_selected);
                tagNameTV = vHolder.getTextView(R.id.tag_name);
                Log.e("TAG", "onBindViewHolder:position: " + tagAdapter.getItemCount());
                SafeJSONObject object = getItem(position);
                if (lan.equalsIgnoreCase("da")) {
                    tagName = object.getString("name_da");
                } else {
                    tagName = object.getString("name_en");
                }
                Log.e("TAG", "onBindViewHolder: tag id:" + object.getInt("id"));
                tagNameTV.setVisibility(View.VISIBLE);
                // While isChecked is false, the third cell becomes a counter for the tags beyond
                // the first two: with 5 tags it reads 3 followed by the "more" text.
                if (position == 2 && !isChecked) {
                    Log.e("TAG", "onBindViewHolder:Checked if");
                    tagNameTV.setText((tagArray.length() - 2) + getString(R.string.more));
                } else {
                    Log.e("TAG", "onBindViewHolder:Checked else:" + tagName);
                    tagNameTV.setText(tagName);
                }
                Log.e("TAG", "onBindViewHolder: tagName: " + tagName);
            }

            // Returning the position gives every cell its own view type, so a cell view is never
            // handed to a different position.
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };
        // Tapping the third cell rebinds the full tag array and asks mAdapter to redraw row pos;
        // taps on other cells do nothing.
        recycleTagGrid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycleTag, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 2) {
                    Log.e("TAG", "onItemClick: tag:" + tagAdapter.getItemViewType(position) + " post:" + mAdapter.getItemViewType(pos));
                    tagAdapter.setItemsData(tagArray);
                    tagAdapter.notifyDataSetChanged(tagArray);
                    mAdapter.notifyItemChanged(pos);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        recycleTagGrid.setHasFixedSize(true);
        recycleTagGrid.setAdapter(tagAdapter);
    }

    /**
     * Fetches the tag list. On code 1 it replaces mArrayFilter and rebinds the filter panel; on
     * any other code or on an error the panel keeps its current items.
     */
    private void requestListFilter() {
        // Without an attached activity there is no context to build the request with.
        if (getActivity() == null) {
            return;
        }

        Request request = new Request("tags/list", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String data, Dialog dialog) {
                // The dialog is dismissed before the activity check, so it does not stay on screen
                // when the fragment has already been detached.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (getActivity() == null) return;
                Logger.debug("response " + data);
                SafeJSONObject object = new SafeJSONObject(data);
                int code = object.getInt("code");
                if (code == 1) {
                    mArrayFilter = object.getJSONArray("tags");
                    mAdapterFilter.setItemsData(mArrayFilter);
                }
            }

            @Override
            public void onRequestError(int errorCode, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Requests the next page of jobs with the current tags and date range and appends the results.
     * Callers that want a fresh list first reset currentPage to 0 and replace mArrayJobs;
     * otherwise each call moves one page forward.
     */
    private void requestListJob() {
        if (getActivity() == null) {
            return;
        }
        // Set before the request goes out, so scrolling cannot start a second load for the same
        // page.
        loadMore = true;
        // Example: after Apply sets currentPage to 0 this asks for page 1, and the next
        // scroll-triggered call asks for page 2.
        currentPage = currentPage + 1;
        Request request = new Request("jobs/list", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);
        request.setParams("page", String.valueOf(currentPage));

        if (mArraySelected != null && mArraySelected.length() > 0)
            request.setParams("tags", mArraySelected.toString());

        // Empty dates are left out, so the server receives only the bounds the user actually
        // picked.
        if (startDate != null && !startDate.isEmpty()) {
            request.setParams("start_date", startDate);
        }
        if (endDate != null && !endDate.isEmpty()) {
            request.setParams("end_date", endDate);
        }
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String data, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (getActivity() == null) return;
                Logger.debug("response " + data);
                SafeJSONObject object = new SafeJSONObject(data);
                // The disabled flag is read and forwarded before the code check, so it is updated
                // even on a response whose code is not 1.
                user_disabled = object.getInt("user_disabled");
                MainActivity.getMainActivity().changeImage(user_disabled, true);
                int code = object.getInt("code");
                if (code == 1) {
                    SafeJSONArray arrayJobs;

                    SafeJSONObject objJObject = object.getJSONObject("jobs");
                    arrayJobs = objJObject.getJSONArray("data");
                    // Only a non-empty page clears loadMore. An empty page leaves it true, so the
                    // scroll listener stops asking for pages until a refresh or filter change runs
                    // this method again.
                    if (arrayJobs != null && arrayJobs.length() > 0) {
                        loadMore = false;

                        for (int i = 0; i < arrayJobs.length(); i++) {
                            mArrayJobs.addJSONObject(arrayJobs.getJSONObject(i));
                        }
                    }
                    // The adapter always receives the full accumulated array, not just the new
                    // page.
                    mAdapter.setItemsData(mArrayJobs);
                }
            }

            @Override
            public void onRequestError(int errorCode, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.e("TAG", "onRequestError: " + error);
                // Undo the increment so the next attempt asks for the same page again, and clear
                // loadMore so scrolling can retry.
                currentPage--;
                loadMore = false;
            }

        });
    }

    /**
     * Binds the tag filter rows. Each row shows the tag name in the current language and a tick
     * when its id is in mArraySelected, and tapping a row toggles that id.
     */
    private void setUpAdapterFilter() {
        mAdapterFilter = new RecyclerViewAdapter(getActivity(), R.layout.item_tag_filter) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                final SafeJSONObject object = getItem(position);
                // Rows are kept out of recycling, so a tick set for one tag is not carried onto
                // another row's reused view.
                vHolder.setIsRecyclable(false);

                final String id = object.getString("id");
                // The tick is hidden first and shown only when a match is found, so a deselected
                // tag loses its tick on the next rebind.
                vHolder.getImageView(R.id.imgTick).setVisibility(View.GONE);
                String name = null;
                if (lan.equalsIgnoreCase("da")) {
                    name = object.getString("name_da");
                } else {
                    name = object.getString("name_en");
                }
                if (mArraySelected != null && mArraySelected.length() > 0) {
                    for (int i = 0; i < mArraySelected.length(); i++) {
                        if (mArraySelected.getString(i).equalsIgnoreCase(id)) {
                            Logger.debug(" matched mArraySelected " + mArraySelected);
                            vHolder.getImageView(R.id.imgTick).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                if (name != null && !name.isEmpty()) {
                    vHolder.getTextView(R.id.txtTagsName).setText(name);

                } else {
                    // A tag with no name in the current language shows the N/A text.
                    vHolder.getTextView(R.id.txtTagsName).setText(getString(R.string.n_a));
                }
                vHolder.getConstraintLayout(R.id.layoutMainClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap removes the id if it is already selected and adds it otherwise;
                        // because of this membership check, tapping never adds the same id twice.
                        if (mArraySelected != null && mArraySelected.length() > 0) {
                            boolean _selected = false;
                            for (int i = 0; i < mArraySelected.length(); i++) {
                                if (mArraySelected.getString(i).equalsIgnoreCase(id)) {
                                    _selected = true;
                                    break;
                                }
                            }
                            if (_selected) {
                                // removeSafeJsonString's return value replaces the field, so the
                                // field holds whatever array it hands back.
                                mArraySelected = mArraySelected.removeSafeJsonString(id, mArraySelected);
                            } else
                                mArraySelected.addString(id);
                        } else
                            mArraySelected.addString(id);

                        // Rebinding the whole list with the same data redraws every row's tick
                        // against the updated selection.
                        mAdapterFilter.setItemsData(mArrayFilter);
                        Logger.debug(" clicked mArraySelected " + mArraySelected);
                    }
                });
            }
        };
        recycleTag.setAdapter(mAdapterFilter);
    }

    /**
     * Creates the job card adapter and attaches it to the main list. Apply and Clear call this
     * again, so after a filter change the list starts empty on a new adapter until the response
     * fills it.
     */
    private void setUpAdapterJob() {
        mAdapter = new RecyclerViewAdapter(getActivity(), R.layout.item_home_v_two) {
            @SuppressLint({"StringFormatInvalid", "SetTextI18n"})
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                final SafeJSONObject object = getItem(position);
                Logger.debug("check = " + object);
                vHolder.setIsRecyclable(false);
                // created_at is parsed with the pattern yyyy-MM-dd hh:mm:ss and shown as
                // day/month/year; a value that fails to parse is only logged, and the date view is
                // left unchanged.
                String createdAt = object.getString("created_at");
                if (createdAt != null && !createdAt.isEmpty()) {
                    String requiredData = "yyyy-MM-dd hh:mm:ss";
                    String requiredFormat = "dd/MM/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(requiredData);
                    SimpleDateFormat sdf_required = new SimpleDateFormat(requiredFormat);
                    Date d = null;
                    try {
                        d = sdf.parse(createdAt);
                        String date = sdf_required.format(d);
                        vHolder.getTextView(R.id.txtDateTime).setText(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The field ends up pointing at the grid of the most recently bound row, which is
                // the grid setTagAdapter attaches to.
                recycleTagGrid = vHolder.getRecyclerView(R.id.gr_view);
                recycleTagGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                // The licence block is shown for any non-zero driver_license value and hidden only
                // for 0.
                int driver_licence = object.getInt("driver_license");
                if (driver_licence == 0) {
                    vHolder.getLinearLayout(R.id.layoutLicense).setVisibility(View.GONE);
                } else {
                    vHolder.getLinearLayout(R.id.layoutLicense).setVisibility(View.VISIBLE);
                }
                final String id = object.getString("id");
                String start_date = object.getString("start_date");
                String end_date = object.getString("end_date");
                // N/A appears only when both dates are empty; otherwise both values go into the
                // same two-argument string, even when one of them is empty.
                if (start_date.isEmpty() && end_date.isEmpty()) {
                    vHolder.getTextView(R.id.txtFrom).setText(getString(R.string.n_a));
                } else {
                    vHolder.getTextView(R.id.txtFrom).setText(getString(R.string._10_03_2018_on, start_date, end_date));
                }
                // Times follow the same rule as dates and reuse the same two-argument string.
                String start_time = object.getString("start_time");
                String end_time = object.getString("end_time");
                if (start_time.isEmpty() && end_time.isEmpty()) {
                    vHolder.getTextView(R.id.txtTime).setText(getString(R.string.n_a));
                } else {
                    vHolder.getTextView(R.id.txtTime).setText(getString(R.string._10_03_2018_on, start_time, end_time));
                }
                String title = null, position_ = null, description = null, company_name = null;
                // Localised fields use the same language rule as elsewhere; the key names are read
                // exactly as the server sends them.
                if (lan.equalsIgnoreCase("da")) {
                    title = object.getString("title_da");
                    position_ = object.getString("position_da");
                    description = object.getString("description_da");
                    company_name = object.getString("comapny_name_da");
                } else {
                    title = object.getString("title_en");
                    position_ = object.getString("position_en");
                    description = object.getString("description_en");
                    company_name = object.getString("comapny_name_en");
                }
                String city = object.getString("city");
                String country = object.getString("country");

                // Builds the area text as "country, city" when both are present, the city alone
                // when there is no country, and the country (possibly empty) when there is no
                // city; for example, country A and city B give "A, B".
                if (country != null && country.length() > 0) {

                } else {
                    country = "";
                }
                if (city != null && city.length() > 0) {
                    if (country.length() > 0) {
                        city = country.concat(", ") + city;
                    }
                } else {
                    city = country;
                }
                // An empty title clears the text view rather than showing N/A.
                if (title != null && !title.isEmpty()) {
                    vHolder.getTextView(R.id.txtTitle).setText(title);

                } else {
                    vHolder.getTextView(R.id.txtTitle).setText("");
                }
                if (position_ != null && !position_.isEmpty()) {
                    vHolder.getTextView(R.id.txtPosition).setText(position_);
                } else {
                    vHolder.getTextView(R.id.txtPosition).setText(getString(R.string.n_a));
                }
                if (description != null && !description.isEmpty()) {
                    vHolder.getTextView(R.id.txtJobDescription).setText(description);
                } else {
                    // An empty description hides the view instead of leaving a blank line.
                    vHolder.getTextView(R.id.txtJobDescription).setVisibility(View.GONE);
                }
                if (company_name != null && !company_name.isEmpty()) {
                }
                if (!city.isEmpty()) {
                    vHolder.getTextView(R.id.txtArea).setText(city);
                } else {
                    vHolder.getTextView(R.id.txtArea).setText(getString(R.string.n_a));
                }
                String salary = object.getString("salary");
                // A non-empty salary ends up shown as its raw value, and the union wages text is
                // used only when it is empty.
                if (salary != null && !salary.isEmpty()) {
                    vHolder.getTextView(R.id.txtSalary).setText(getString(
                            R.string._100_dkk, salary));
                    vHolder.getTextView(R.id.txtSalary).setText(salary);
                } else {
                    vHolder.getTextView(R.id.txtSalary).setText(getString(R.string.unionwages));
                }
                // Copied into a final local so the click listeners below can capture it.
                final String finalTitle = title;
                // Tapping the card opens the job description screen, passing the job id and title
                // in its arguments.
                vHolder.getLinearLayout(R.id.layoutMainClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        JobDescriptionFragment jobDescriptionFragment = new JobDescriptionFragment();
                        bundle.putString("jobIb", id);
                        bundle.putString("jobTitle", finalTitle);
                        jobDescriptionFragment.setArguments(bundle);
                        MainActivity.getMainActivity().changeFragment(jobDescriptionFragment, false, true, "jobdescriptionFragment");
                    }
                });
                // With a tags array, the card first shows up to three tag labels in a compact
                // strip and keeps the full grid hidden.
                SafeJSONArray tag_array;
                tag_array = object.getJSONArray("tags");
                if (tag_array != null) {
                    vHolder.getLinearLayout(R.id.laypoutTags).setVisibility(View.VISIBLE);
                    vHolder.getRecyclerView(R.id.gr_view).setVisibility(View.GONE);
                    vHolder.getTextView(R.id.tag_name1).setVisibility(View.GONE);
                    vHolder.getTextView(R.id.tag_name2).setVisibility(View.GONE);
                    vHolder.getTextView(R.id.tag_name3).setVisibility(View.GONE);
                    vHolder.getLinearLayout(R.id.layoutMore).setVisibility(View.GONE);

                    // Always visits slots 0 to 2; a slot for which getJSONObject returns no object
                    // hides its label with INVISIBLE, so the label keeps its space in the strip.
                    for (int i = 0; i < 3; i++) {
                        SafeJSONObject tags = tag_array.getJSONObject(i);
                        if (tags != null) {

                            String tag_names = null;
                            if (lan.equalsIgnoreCase("da")) {
                                tag_names = tags.getString("name_da");
                            } else {
                                tag_names = tags.getString("name_en");
                            }
                            if (i == 0) {
                                vHolder.getTextView(R.id.tag_name1).setVisibility(View.VISIBLE);
                                vHolder.getTextView(R.id.tag_name1).setText(tag_names);
                            }
                            if (i == 1) {
                                vHolder.getTextView(R.id.tag_name2).setVisibility(View.VISIBLE);
                                vHolder.getTextView(R.id.tag_name2).setText(tag_names);
                            }
                            if (i == 2) {
                                // The third slot becomes the "more" link, counting the tags beyond
                                // the first two: 4 tags give "2 more".
                                vHolder.getLinearLayout(R.id.layoutMore).setVisibility(View.VISIBLE);
                                vHolder.getTextView(R.id.tag_name3).setVisibility(View.VISIBLE);
                                vHolder.getTextView(R.id.tag_name3).setText((tag_array.length() - 2) + " " + getString(R.string.more));
                                vHolder.getImageView(R.id.imgMoreDots).setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (i == 0) {
                                vHolder.getTextView(R.id.tag_name1).setVisibility(View.INVISIBLE);
                            }
                            if (i == 1) {
                                vHolder.getTextView(R.id.tag_name2).setVisibility(View.INVISIBLE);
                            }
                            if (i == 2) {
                                vHolder.getTextView(R.id.tag_name3).setVisibility(View.INVISIBLE);
                                vHolder.getLinearLayout(R.id.layoutMore).setVisibility(View.INVISIBLE);
                                vHolder.getImageView(R.id.imgMoreDots).setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Shows a short toast with the job id while isChecked is set.
                    if (isChecked) {
                        Toast.makeText(ctx, "checked" + id, Toast.LENGTH_SHORT).show();
                    }
                    // Full tag grid for this card, laid out three per row by the GridLayoutManager
                    // set above and filled with every tag in the array.
                    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), R.layout.tag_item) {
                        @Override
                        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                            AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                            vHolder.setIsRecyclable(false);
                            TextView tag_name = vHolder.getTextView(R.id.tag_name);
                            final SafeJSONObject object = getItem(position);
                            String name = null;
                            if (lan.equalsIgnoreCase("da")) {
                                name = object.getString("name_da");
                            } else {
                                name = object.getString("name_en");
                            }
                            tag_name.setVisibility(View.VISIBLE);
                            tag_name.setText(name);
                        }
                    };

                    vHolder.getRecyclerView(R.id.gr_view).setHasFixedSize(true);
                    vHolder.getRecyclerView(R.id.gr_view).setAdapter(recyclerViewAdapter);
                    recyclerViewAdapter.setItemsData(tag_array);
                    // The "more" link swaps the strip for the full grid and records the job id in
                    // isExpandedIds.
                    vHolder.getLinearLayout(R.id.layoutMore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vHolder.getLinearLayout(R.id.laypoutTags).setVisibility(View.GONE);
                            vHolder.getRecyclerView(R.id.gr_view).setVisibility(View.VISIBLE);
                            // getItem here is the job adapter's, because this listener is created
                            // inside its onBindViewHolder, and position is that row's index.
                            SafeJSONObject object = getItem(position);
                            isExpandedIds.addString(object.getString("id"));
                            Log.e("TAG", "onClick: isExpanded:" + isExpandedIds);
                        }
                    });

                }
                // The read-more button opens the same description screen as tapping the card.
                vHolder.getButton(R.id.readMoreButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        JobDescriptionFragment jobDescriptionFragment = new JobDescriptionFragment();
                        bundle.putString("jobIb", id);
                        bundle.putString("jobTitle", finalTitle);
                        jobDescriptionFragment.setArguments(bundle);
                        MainActivity.getMainActivity().changeFragment(jobDescriptionFragment, false, true, "jobdescriptionFragment");
                    }
                });

            }
        };
        recycleView.setAdapter(mAdapter);
    }


    /**
     * The filter icon gets its slider image here, after the views were bound in setVariables.
     */
    @Override
    protected void setValues() {
        imgFilter.setImageResource(R.drawable.ic_sliders);
    }

    @Override
    protected void setVisibility(View v) {

    }

    /**
     * Sends the filter icon, both buttons and both date fields to onClick and pull-to-refresh to
     * onRefresh, and adds paging on scroll.
     */
    @Override
    protected void setListeners(View v) {
        imgFilter.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        getTextView(R.id.txtStartDate).setOnClickListener(this);
        getTextView(R.id.txtEndDate).setOnClickListener(this);
        getSwipeRefreshLayout(R.id.swiperefresh).setOnRefreshListener(this);
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.debug("dx " + dx + " dy " + dy);
                // Load the next page once the last item reaches the bottom edge
                if (mArrayJobs.length() >= 5) {
                    // Paging starts only once at least 5 jobs are loaded. diff is the last visible
                    // child's bottom minus the list height plus scrollY; for example, a child
                    // ending at 1800 in an 1800px list with scrollY 0 gives 0, which loads the
                    // next page when no load is pending.
                    int diff = recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY());
                    if (diff == 0 && !loadMore) {
                        requestListJob();
                    }
                }
            }
        });
    }

    /**
     * Opens the wheel picker at today's date, stores the picked value as startDate or endDate and
     * shows it in the matching text field. The pick is built as year-month-day and reformatted by
     * TimeUtilis; the wheel covers years 1900 to 2050.
     */
    private void chooseDate(final boolean isStart, String header) {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        // The picker's starting selection is passed in this pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy MMM,dd");
        String formattedDate = df.format(currentTime);

        new DatePickerPopWin.Builder(getActivity(), header, new DatePickerPopWin.OnDatePickedListener() {

            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                if (isStart) {
                    startDate = TimeUtilis.getDateMonthYear(year + "-" + month + "-" + day);
                    getTextView(R.id.txtStartDate).setText(startDate);
                } else {
                    endDate = TimeUtilis.getDateMonthYear(year + "-" + month + "-" + day);
                    getTextView(R.id.txtEndDate).setText(endDate);
                }
            }
        }).textConfirm(getString(R.string.ok)).textCancel(getString(R.string.cancel)).btnTextSize(16).viewTextSize(25).colorCancel(Color.parseColor("#999999"))//color of cancel button
                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
                .minYear(1900) //min year in loop
                .maxYear(2050) // max year in loop
                .dateChose(formattedDate) // date chose when init popwindow
                .build().showPopWin(getActivity());
    }

    /**
     * Dispatches the clicks registered in setListeners by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Saves the selection so the panel shows it when reopened, toggles back to the list
            // and reloads from page 1 with a new adapter and an empty job array.
            case R.id.btnApply: {
                UIUtils.setSharedPreferencesString(getActivity(), "mArraySelected", mArraySelected.toString());
                changeEffect(filter);
                currentPage = 0;
                mArrayJobs = new SafeJSONArray();
                setUpAdapterJob();
                requestListJob();
            }
            break;
            // Empties the saved and in-memory selection and both dates, resets the date labels,
            // redraws the panel without ticks and reloads the unfiltered list from page 1.
            case R.id.btnClear: {
                UIUtils.setSharedPreferencesString(getActivity(), "mArraySelected", "");
                mArraySelected = new SafeJSONArray();
                startDate = "";
                endDate = "";
                getTextView(R.id.txtStartDate).setText(getString(R.string.scroll_set));
                getTextView(R.id.txtEndDate).setText(getString(R.string.scroll_set));
                mAdapterFilter.setItemsData(mArrayFilter);
                changeEffect(filter);
                currentPage = 0;
                mArrayJobs = new SafeJSONArray();
                setUpAdapterJob();
                requestListJob();
            }
            break;
            // Toggles the panel and reloads the selection from preferences, so ticks made without
            // pressing Apply are discarded whenever the icon is tapped.
            case R.id.imgFilter:
                changeEffect(filter);
                String selectedArray = UIUtils.getSharedPreferencesString(getActivity(), "mArraySelected");
                Logger.debug("selectedArray " + selectedArray);
                if (selectedArray != null && !selectedArray.isEmpty()) {
                    mArraySelected = new SafeJSONArray(selectedArray);
                } else {
                    mArraySelected = new SafeJSONArray();
                }
                mAdapterFilter.setItemsData(mArrayFilter);
                break;
            case R.id.txtEndDate:
                chooseDate(false, getString(R.string.end_date));
                break;
            case R.id.txtStartDate:
                chooseDate(true, getString(R.string.start_date));
                break;
        }
    }

    /**
     * Requests jobs with the given tags and current dates but no page parameter. On code 1 it
     * replaces mArrayJobs outright with the response's "jobs" array, read directly rather than
     * from jobs.data, instead of appending.
     */
    private void requestChangeJobList(SafeJSONArray mArraySelected) {
        if (getActivity() == null) {
            return;
        }
        Request request = new Request("jobs/list", getActivity());
        request.setParams("email", email);
        request.setParams("password", pass);

        if (mArraySelected != null && mArraySelected.length() > 0)
            request.setParams("tags", mArraySelected.toString());
        if (startDate != null && !startDate.isEmpty()) {
            request.setParams("start_date", startDate);
        }
        if (endDate != null && !endDate.isEmpty()) {
            request.setParams("end_date", endDate);
        }

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String data, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (getActivity() == null) return;
                Logger.debug("response " + data);
                SafeJSONObject object = new SafeJSONObject(data);
                int code = object.getInt("code");
                if (code == 1) {
                    mArrayJobs = object.getJSONArray("jobs");
                    mAdapter.setItemsData(mArrayJobs);
                }
            }

            @Override
            public void onRequestError(int errorCode, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * true shows the filter panel and hides the list and its refresh layout; false does the
     * reverse. Each branch stores the opposite value in filter, so the next changeEffect(filter)
     * call switches back.
     */
    @SuppressLint({"ResourceAsColor", "ResourceType"})
    private void changeEffect(boolean checkFilter) {
        Logger.debug("checkFilter " + checkFilter);
        if (checkFilter) {
            recycleView.setVisibility(View.GONE);
            getSwipeRefreshLayout(R.id.swiperefresh).setVisibility(View.GONE);
            layoutFilterView.setVisibility(View.VISIBLE);
            getView(R.id.view).setBackgroundResource(R.color.C205891);
            // setElevation exists only from API 21, so older devices get just the background
            // change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getView(R.id.view).setElevation(0);
            }
            filter = false;
        } else {
            recycleView.setVisibility(View.VISIBLE);
            getSwipeRefreshLayout(R.id.swiperefresh).setVisibility(View.VISIBLE);
            layoutFilterView.setVisibility(View.GONE);
            getView(R.id.view).setBackgroundResource(R.drawable.drop_shadow_background);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getView(R.id.view).setElevation(6);
            }
            filter = true;
        }
    }

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_home;
    }


    /**
     * The spinner is hidden at once rather than when the response arrives. Paging restarts at page
     * 1 with an empty array, and the current adapter receives the new array on success.
     */
    @Override
    public void onRefresh() {
        getSwipeRefreshLayout(R.id.swiperefresh).setRefreshing(false);
        currentPage = 0;
        mArrayJobs = new SafeJSONArray();
        requestListJob();
    }

    /**
     * Clearing the saved selection means the next time this screen is created, opening the panel
     * shows no tags ticked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UIUtils.setSharedPreferencesString(getActivity(), "mArraySelected", "");
    }
}
