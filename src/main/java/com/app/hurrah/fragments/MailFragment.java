/*
 * Shows the signed-in worker's job requests as a list, split into five status tabs that each load
 * from their own endpoint. The type field holds the selected tab. setVariables picks the UI
 * language, finds the views, highlights the tab and then calls setUpAdapter and requsetMailData.
 * Each tab tap or swipe refresh sets type and calls requsetMailData again. Its response replaces
 * the adapter data, and onBindViewHolder then builds each card. It reads type, lan and the shared
 * fields is_user_apply and previous_status while binding.
 */
package com.app.hurrah.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.CompatUtils;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tab taps reach onClick because setListeners registers this fragment on each tab layout; pulling
 * the list down reaches onRefresh.
 */
public class MailFragment extends ParentFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * recycleTagGrid is reassigned on every card bind to that card's tag grid, so it only ever
     * holds the last bound card's grid.
     */
    RecyclerView recycleView, recycleTagGrid;
    RecyclerViewAdapter mAdapter;
    LinearLayout layoutPending, layoutAccept, layoutReject, layoutExpire, layoutPoorRate;
    ImageView imgPending, imgAccept, imgReject, imgExpire, imgPoorRate;
    View viewPending, viewAccept, viewReject, viewExpire, viewPoorRate;
    TextView txtPending, txtAccept, txtReject, txtExpire, txtPoorRate;
    /**
     * Copied from the last successful response and passed to MainActivity.changeImage.
     */
    int user_disabled;

    /**
     * Credentials and language are read once in setVariables; every request sends email and pass,
     * and lan picks the _da or _en JSON keys while binding.
     */
    String email, pass,lan;
    /**
     * Holds the last list the server returned, or a fresh empty array when the response had none,
     * so it is never left null after a response.
     */
    SafeJSONArray mArray = new SafeJSONArray();
    /**
     * Selected tab: 0 pending, 1 accepted, 2 rejected, 3 expired, 4 ratings, matching the
     * endpoints chosen in requsetMailData. It keeps its value on this instance, so a later
     * setVariables call highlights the tab chosen last.
     */
    int type = 0;
    /**
     * Ids of jobs whose full tag grid was opened with the more button; an id is appended on every
     * tap, so repeats are possible.
     */
    SafeJSONArray isExpandedIds = new SafeJSONArray();
    /**
     * Both fields are overwritten for each card during binding rather than stored per item, so
     * they only reflect the card bound most recently.
     */
    int is_user_apply = 0;
    int previous_status = 0;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_mail;
    }

    @Override
    protected void setVariables(View view) {

        // The badge is only updated when the activity reports unread items; at zero
        // changeUnreadCount is not called here, so the badge keeps its layout default.
        int unreadCount = MainActivity.getMainActivity().unreadCount;
        if (unreadCount > 0) {
            changeUnreadCount(unreadCount);
        }
        recycleView = getRecyclerView(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        email = GetUserData.getUserEmail(getActivity());
        pass = GetUserData.getUserPassword(getActivity());
        lan = GetUserData.getUserLanguage(getContext());
        // A missing or empty stored language falls back to the device language. Any value other
        // than "da" then selects the English locale and the _en keys.
        if (lan == null || lan.isEmpty()){
            lan= Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(getActivity(), "da");
        } else {
            UIUtils.setLocale(getActivity(), "eng");
        }

        layoutPending = getLinearLayout(R.id.layoutPending);
        layoutAccept = getLinearLayout(R.id.layoutAccept);
        layoutReject = getLinearLayout(R.id.layoutReject);
        layoutExpire = getLinearLayout(R.id.layoutExpire);
        layoutPoorRate = getLinearLayout(R.id.layoutPoorRate);
        imgPending = getImageView(R.id.imgPending);
        imgAccept = getImageView(R.id.imgAccept);
        imgReject = getImageView(R.id.imgReject);
        imgExpire = getImageView(R.id.imgExpire);
        imgPoorRate = getImageView(R.id.imgPoorRate);
        viewPending = getView(R.id.viewPending);
        viewAccept = getView(R.id.viewAccept);
        viewReject = getView(R.id.viewReject);
        viewExpire = getView(R.id.viewExpire);
        viewPoorRate = getView(R.id.viewPoorRate);
        txtPending = getTextView(R.id.txtPending);
        txtAccept = getTextView(R.id.txtAccept);
        txtReject = getTextView(R.id.txtReject);
        txtExpire = getTextView(R.id.txtExpire);
        txtPoorRate = getTextView(R.id.txtPoorRate);

        // Sets the five tab icons for the current type. Types 1 to 4 also call changeDrawable to
        // move the underline, while type 0 only recolours its label.
        if (type == 0) {
            imgPending.setImageResource(R.drawable.pending_s);
            imgAccept.setImageResource(R.drawable.accepted_uns);
            imgReject.setImageResource(R.drawable.rejected_uns);
            imgExpire.setImageResource(R.drawable.expired_unselected);
            imgPoorRate.setImageResource(R.drawable.poor_uns);
            txtPending.setTextColor(Color.parseColor("#fab13f"));

        }
        if (type == 1) {
            imgPending.setImageResource(R.drawable.pending_uns);
            imgAccept.setImageResource(R.drawable.accepted_s);
            imgReject.setImageResource(R.drawable.rejected_uns);
            imgExpire.setImageResource(R.drawable.expired_unselected);
            imgPoorRate.setImageResource(R.drawable.poor_ratings_unselected);
            changeDrawable(viewAccept.getId(), txtAccept.getId());
        }
        if (type == 2) {
            imgPending.setImageResource(R.drawable.pending_uns);
            imgAccept.setImageResource(R.drawable.accepted_uns);
            imgReject.setImageResource(R.drawable.rejected_s);
            imgExpire.setImageResource(R.drawable.expired_unselected);
            imgPoorRate.setImageResource(R.drawable.poor_uns);
            changeDrawable(viewReject.getId(), txtReject.getId());
        }
        if (type == 3) {
            imgPending.setImageResource(R.drawable.pending_unselected);
            imgAccept.setImageResource(R.drawable.accepted_unselected);
            imgReject.setImageResource(R.drawable.rejected_uns);
            imgExpire.setImageResource(R.drawable.expired_selected);
            imgPoorRate.setImageResource(R.drawable.poor_ratings_unselected);
            changeDrawable(viewExpire.getId(), txtExpire.getId());
        }
        if (type == 4) {
            imgPending.setImageResource(R.drawable.pending_uns);
            imgAccept.setImageResource(R.drawable.accepted_uns);
            imgReject.setImageResource(R.drawable.rejected_uns);
            imgExpire.setImageResource(R.drawable.expired_unselected);
            imgPoorRate.setImageResource(R.drawable.poor_s);
            changeDrawable(viewPoorRate.getId(), txtPoorRate.getId());
        }
        // The adapter must exist before the request starts, because the response callback writes
        // straight into mAdapter.
        setUpAdapter();
        requsetMailData();

    }

    @Override
    protected void setValues() {

    }

    /**
     * Builds one adapter that renders a job card per item of the server's "request" array. Within
     * each item the "jobs" object supplies the text, and the selected tab supplies the status
     * badge.
     */
    private void setUpAdapter() {

        mAdapter = new RecyclerViewAdapter(getActivity(), R.layout.item_job_status_v_two) {


            // Ids and view types both equal the position, so RecyclerView puts every row in its
            // own view type and never rebinds one row's holder for another row.
            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }

            // Fills one card from the item at position. A null item or a missing "jobs" object
            // leaves the card as inflated, and each later step is skipped.
            @SuppressLint("ResourceAsColor")
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                final SafeJSONObject obj = getItem(position);
                // The tag grid is set to three columns on every bind; it stays hidden until the
                // more button is pressed.
                recycleTagGrid = vHolder.getRecyclerView(R.id.gr_view);
                recycleTagGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                Log.e("obj ", "obj =" + obj);
                if (obj != null) {
                    SafeJSONObject jobsJson = obj.getJSONObject("jobs");
                    if (jobsJson != null) {
                        String createdat = jobsJson.getString("created_at");
                        String enddate = jobsJson.getString("end_date");
                        String expire_date = jobsJson.getString("expire_date");
                        // Kept in the fragment fields and read below by the tab-specific status
                        // block of this same bind call.
                        is_user_apply=obj.getInt("is_user_apply");

                        previous_status = obj.getInt("previous_status");
                        String finalDate;
                        // created_at and expire_date are parsed as "yyyy-MM-dd hh:mm:ss" and shown
                        // as day/month/year. Both texts are set only after both parses succeed. If
                        // either parse throws ParseException, neither date label is touched.
                        if (createdat != null && !createdat.isEmpty()) {

                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date date;
                            Date date2;
                            try {
                                date = inputFormat.parse(createdat);
                                finalDate = outputFormat.format(date);
                                date2 = inputFormat.parse(expire_date);
                                String endDatemain = outputFormat.format(date2);
                                vHolder.getTextView(R.id.txtDateTime).setText(finalDate);
                                vHolder.getTextView(R.id.txtDateExpiryTime).setText(endDatemain);

                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }


                        }

                        // A driver_license of 0 hides the licence row; any other value shows it.
                        if (jobsJson.getInt("driver_license") == 0) {
                            vHolder.getLinearLayout(R.id.layoutLicense).setVisibility(View.GONE);
                        } else {
                            vHolder.getLinearLayout(R.id.layoutLicense).setVisibility(View.VISIBLE);
                        }
                        String title;
                        String jobPosition;
                        String description;
                        String companyName;
                        // The language chosen in setVariables selects which localized keys are
                        // read; everything except "da" uses the English keys.
                        if (lan.equalsIgnoreCase("da")){
                            title = jobsJson.getString("title_da");
                            jobPosition = jobsJson.getString("position_da");
                            description = jobsJson.getString("description_da");
                            companyName = jobsJson.getString("comapny_name_da");
                        }else {
                            title = jobsJson.getString("title_en");
                            jobPosition = jobsJson.getString("position_en");
                            description = jobsJson.getString("description_en");
                            companyName = jobsJson.getString("comapny_name_en");
                        }

                            // Builds the area text as "country, city". With only one part present
                            // that part is used alone, so country "DK" and city "Aarhus" give "DK,
                            // Aarhus". When both are missing the result is an empty string.
                            String city = jobsJson.getString("city");
                            String country = jobsJson.getString("country");
                            if (country != null && country.length() > 0) {

                            } else {
                                country = "";
                            }

                            if (city != null && city.length() > 0) {

                                if (country.length() > 0){

                                    country = country + ", ";
                                }
                                city = country + city ;
                            } else {
                                city = country;
                            }



                        if (companyName != null && !companyName.isEmpty()) {


                        }
                            // Empty or missing values fall back to the n_a string, so the label
                            // never keeps text from the layout.
                            if (jobPosition != null && !jobPosition.isEmpty()) {
                                vHolder.getTextView(R.id.txtPosition).setText(jobPosition);
                            } else {
                                vHolder.getTextView(R.id.txtPosition).setText(getString(R.string.n_a));
                            }

                        // city is never null here because the block above always assigns it a
                        // string.
                        if (!city.isEmpty()) {

                            vHolder.getTextView(R.id.txtArea).setText(city);

                        } else {
                            vHolder.getTextView(R.id.txtArea).setText(getString(R.string.n_a));
                        }
                        // A missing title clears the label, and a missing description hides its
                        // view instead of showing placeholder text.
                        if (title != null && !title.isEmpty()) {
                            vHolder.getTextView(R.id.txtCompanyDescription).setText(title);
                        } else {
                            vHolder.getTextView(R.id.txtCompanyDescription).setText("");
                        }
                        if (description != null && !description.isEmpty()) {
                            vHolder.getTextView(R.id.txtJobDescription).setText(description);
                            vHolder.getTextView(R.id.txtJobDescription).setVisibility(View.VISIBLE);
                        } else {
                            vHolder.getTextView(R.id.txtJobDescription).setVisibility(View.GONE);
                        }
                        // An empty salary shows the unionwages text in its place.
                        String salary = jobsJson.getString("salary");
                        if (salary != null && !salary.isEmpty()) {
                            vHolder.getTextView(R.id.txtSalary).setText(salary);
                        } else {
                            vHolder.getTextView(R.id.txtSalary).setText(getString(R.string.unionwages));
                        }
                        String startDate = jobsJson.getString("start_date");
                        String endDate = jobsJson.getString("end_date");

                        // Both parts of the date range and the time range are passed to one format
                        // string. n_a appears only when start and end are both empty; if just one
                        // is empty, the other is still formatted.
                        if (startDate.isEmpty() && endDate.isEmpty()) {
                            vHolder.getTextView(R.id.txtFrom).setText(getString(R.string.n_a));
                        } else {
                            vHolder.getTextView(R.id.txtFrom).setText(getString(R.string._10_03_2018_on, startDate, endDate));
                        }
                        String startTime = jobsJson.getString("start_time");
                        String endTime = jobsJson.getString("end_time");
                        if (startTime.isEmpty() && endTime.isEmpty()) {
                            vHolder.getTextView(R.id.txtTime).setText(getString(R.string.n_a));
                        } else {
                            vHolder.getTextView(R.id.txtTime).setText(getString(R.string._10_03_2018_on, startTime, endTime));
                        }
                        // Hidden by default; only the expired tab below can show it again.
                        vHolder.getImageView(R.id.imgCheckStatus).setVisibility(View.GONE);
                        // The card body and the read-more button both open JobOfferFragment with
                        // the whole item as a JSON string. type is read when tapped, so it carries
                        // whichever tab is current at that moment.
                        vHolder.getLinearLayout(R.id.layoutJobOfferClick).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                JobOfferFragment jobOfferFragment = new JobOfferFragment();
                                bundle.putInt("type", type);
                                bundle.putString("obj", obj.toString());
                                jobOfferFragment.setArguments(bundle);
                                MainActivity.getMainActivity(getActivity()).changeFragment(jobOfferFragment, false, true, "jobofferFragment");
                            }
                        });
                            vHolder.getButton(R.id.readMoreButtonInbox).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    JobOfferFragment jobOfferFragment = new JobOfferFragment();
                                    bundle.putInt("type", type);
                                    bundle.putString("obj", obj.toString());
                                    jobOfferFragment.setArguments(bundle);
                                    MainActivity.getMainActivity(getActivity()).changeFragment(jobOfferFragment, false, true, "jobofferFragment");
                                }
                            });
                            // Each tab sets its own status icon, label and colour. An
                            // is_user_apply of 1 shows the in arrow, and any other value shows the
                            // out arrow.
                            if (type == 0) {

                                vHolder.getImageView(R.id.imgStatus).setBackgroundResource(R.drawable.pending_s);
                                // In the pending tab, is_user_apply also selects the wording: 1
                                // means a pending offer and anything else a pending application.
                                if (is_user_apply == 1){

                                    Log.e("TAG", "onBindViewHolder: isuserapply:" + is_user_apply);
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.GONE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.VISIBLE);
                                    vHolder.getTextView(R.id.txtStatus).setText(R.string.pending_offer);
                                }else {
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.VISIBLE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.GONE);
                                    vHolder.getTextView(R.id.txtStatus).setText(R.string.pending_application);
                                }

                                vHolder.getTextView(R.id.txtStatus).setTextColor(Color.parseColor("#fab13f"));

                            } else if (type == 1) {

                                if (is_user_apply == 1){
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.GONE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.VISIBLE);

                                }else {
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.VISIBLE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.GONE);

                                }
                                vHolder.getImageView(R.id.imgStatus).setBackgroundResource(R.drawable.accepted_s);
                                vHolder.getTextView(R.id.txtStatus).setText(getString(R.string.accepted));
                                vHolder.getTextView(R.id.txtStatus).setTextColor(getResources().getColor(R.color.accepted));
                            } else if (type == 2) {

                                if (is_user_apply == 1){
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.GONE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.VISIBLE);

                                }else {
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.VISIBLE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.GONE);

                                }
                                vHolder.getImageView(R.id.imgStatus).setBackgroundResource(R.drawable.rejected_s);
                                vHolder.getTextView(R.id.txtStatus).setText(R.string.rejected);
                                vHolder.getTextView(R.id.txtStatus).setTextColor(Color.RED);

                            } else if (type == 3) {

                                if (is_user_apply == 1){
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.GONE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.VISIBLE);

                                }else {
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.VISIBLE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.GONE);

                                }

                                vHolder.getImageView(R.id.imgStatus).setBackgroundResource(R.drawable.expired_selected);
                                vHolder.getTextView(R.id.txtStatus).setText(R.string.expired);
                                vHolder.getTextView(R.id.txtStatus).setTextColor(Color.BLACK);
                                // Expired cards show the status the job had before expiry: 0 shows
                                // the pending icon, 1 the accepted icon, and any other value hides
                                // the marker.
                                if (previous_status == 0) {
                                    vHolder.getImageView(R.id.imgCheckStatus).setVisibility(View.VISIBLE);
                                    vHolder.getImageView(R.id.imgCheckStatus).setImageResource(R.drawable.pending_s);
                                } else if (previous_status == 1) {
                                    vHolder.getImageView(R.id.imgCheckStatus).setVisibility(View.VISIBLE);

                                    vHolder.getImageView(R.id.imgCheckStatus).setImageResource(R.drawable.accepted_s);
                                } else {
                                    vHolder.getImageView(R.id.imgCheckStatus).setVisibility(View.GONE);

                                }
                            } else if (type == 4) {

                                if (is_user_apply == 1){
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.GONE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.VISIBLE);

                                }else {
                                    vHolder.getImageView(R.id.imgOutButton).setVisibility(View.VISIBLE);
                                    vHolder.getImageView(R.id.imgInButton).setVisibility(View.GONE);

                                }
                                vHolder.getImageView(R.id.imgStatus).setBackgroundResource(R.drawable.poor_s);
                                vHolder.getTextView(R.id.txtStatus).setText(R.string.receive_poor_rating);
                                vHolder.getTextView(R.id.txtStatus).setTextColor(Color.BLACK);
                            }


                            // for tag
                            SafeJSONArray tag_array = jobsJson.getJSONArray("tags");

                            // Only when the job has a "tags" array does the card show the compact
                            // tag row. The compact row is first reset to all-hidden so that the
                            // loop below decides each slot.
                            if (tag_array != null) {
                                vHolder.getLinearLayout(R.id.laypoutTags).setVisibility(View.VISIBLE);
                                vHolder.getRecyclerView(R.id.gr_view).setVisibility(View.GONE);

                                vHolder.getTextView(R.id.tag_name1).setVisibility(View.GONE);
                                vHolder.getTextView(R.id.tag_name2).setVisibility(View.GONE);
                                vHolder.getTextView(R.id.tag_name3).setVisibility(View.GONE);
                                vHolder.getLinearLayout(R.id.layoutMore).setVisibility(View.GONE);

                                // Walks three slots whatever the array length. Slots with a tag
                                // object are filled; where no object comes back for an index, that
                                // slot turns INVISIBLE so the row keeps its spacing.
                                for (int i = 0; i < 3; i++) {


                                    SafeJSONObject mobj = tag_array.getJSONObject(i);
                                    if (mobj != null) {
                                        String nametag;
                                        if (lan.equalsIgnoreCase("da")){
                                            nametag = mobj.getString("name_da");

                                        }else{
                                            nametag = mobj.getString("name_en");

                                        }
                                        if (i == 0) {
                                            vHolder.getTextView(R.id.tag_name1).setVisibility(View.VISIBLE);
                                            vHolder.getTextView(R.id.tag_name1).setText(nametag);

                                        }
                                        if (i == 1) {
                                            vHolder.getTextView(R.id.tag_name2).setVisibility(View.VISIBLE);
                                            vHolder.getTextView(R.id.tag_name2).setText(nametag);

                                        }
                                        // The third slot shows a remaining count rather than a
                                        // name: with 5 tags, slots one and two show names and slot
                                        // three reads "3 more". Since 5 minus 2 is 3, the count
                                        // covers tags three to five.
                                        if (i == 2) {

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
                                // Second adapter for the expanded grid, which lists every tag name
                                // in the chosen language.
                                RecyclerViewAdapter tagAdapter = new RecyclerViewAdapter(getActivity(), R.layout.tag_item) {

                                    @Override
                                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                                        final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                                        // The grid's holders are marked non-recyclable, so each
                                        // tag cell keeps its own holder.
                                        vHolder.setIsRecyclable(false);

                                        TextView txtName = vHolder.getTextView(R.id.tag_name);
                                        SafeJSONObject mobj = getItem(position);

                                        String nametag;
                                        if (lan.equalsIgnoreCase("da")){
                                            nametag = mobj.getString("name_da");

                                        }else{
                                            nametag = mobj.getString("name_en");

                                        }
                                        txtName.setVisibility(View.VISIBLE);
                                        txtName.setText(nametag);


                                    }
                                };

                                // The grid gets the full tag array, while the compact row above
                                // shows at most two names.
                                vHolder.getRecyclerView(R.id.gr_view).setAdapter(tagAdapter);
                                tagAdapter.setItemsData(tag_array);

                                // The more button swaps the compact row for the full grid and
                                // records this job's id. getItem here is the outer adapter's, so
                                // the id is that of the card, not of a tag.
                                vHolder.getLinearLayout(R.id.layoutMore).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        vHolder.getLinearLayout(R.id.laypoutTags).setVisibility(View.GONE);

                                        vHolder.getRecyclerView(R.id.gr_view).setVisibility(View.VISIBLE);
                                        SafeJSONObject obj = getItem(position);
                                        isExpandedIds.addString(obj.getString("id"));

                                        Log.e("TAG", "onClick: isExpanded:" + isExpandedIds);
                                    }
                                });
                            }
                        }
                    }


                }
            };
            // The cache size is taken from mArray as it is now; a response that arrives later does
            // not change it.
            recycleView.setItemViewCacheSize(mArray.length());
            recycleView.setAdapter(mAdapter);
    }

    /**
     * Tab taps go to onClick and pull-to-refresh goes to onRefresh.
     */
    @Override
    protected void setListeners(View view) {
        layoutPending.setOnClickListener(this);
        layoutAccept.setOnClickListener(this);
        layoutReject.setOnClickListener(this);
        layoutExpire.setOnClickListener(this);
        layoutPoorRate.setOnClickListener(this);
        getSwipeRefreshLayout(R.id.swiperefresh).setOnRefreshListener(this);
    }

    @Override
    protected void setVisibility(View view) {

    }

    /**
     * For each tab: reset underline and label colours, set the five icons, recolour the chosen
     * label, store the new type, then reload. type must be set before requsetMailData, which picks
     * its endpoint from it.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            // changeDrawable runs first because it resets every label colour. The label colour set
            // after it is the one that stays for the chosen tab.
            case R.id.layoutPending:
                changeDrawable(viewPending.getId(), txtPending.getId());
                imgPending.setImageResource(R.drawable.pending_s);
                imgAccept.setImageResource(R.drawable.accepted_uns);
                imgReject.setImageResource(R.drawable.rejected_uns);
                imgExpire.setImageResource(R.drawable.expired_unselected);
                imgPoorRate.setImageResource(R.drawable.poor_uns);
                txtPending.setTextColor(Color.parseColor("#fab13f"));
                type = 0;
                requsetMailData();
                break;

            case R.id.layoutAccept:
                changeDrawable(viewAccept.getId(), txtAccept.getId());
                imgPending.setImageResource(R.drawable.pending_uns);
                imgAccept.setImageResource(R.drawable.accepted_s);
                imgReject.setImageResource(R.drawable.rejected_uns);
                imgExpire.setImageResource(R.drawable.expired_unselected);
                imgPoorRate.setImageResource(R.drawable.poor_uns);
                txtAccept.setTextColor(getResources().getColor(R.color.accepted));
                type = 1;
                requsetMailData();
                break;
            case R.id.layoutReject:
                changeDrawable(viewReject.getId(), txtReject.getId());
                imgPending.setImageResource(R.drawable.pending_uns);
                imgAccept.setImageResource(R.drawable.accepted_uns);
                imgReject.setImageResource(R.drawable.rejected_s);
                imgExpire.setImageResource(R.drawable.expired_unselected);
                imgPoorRate.setImageResource(R.drawable.poor_uns);
                txtReject.setTextColor(Color.parseColor("#dc0d0d"));
                type = 2;
                requsetMailData();
                break;

            case R.id.layoutExpire:
                changeDrawable(viewExpire.getId(), txtExpire.getId());
                imgPending.setImageResource(R.drawable.pending_uns);
                imgAccept.setImageResource(R.drawable.accepted_uns);
                imgReject.setImageResource(R.drawable.rejected_uns);
                imgExpire.setImageResource(R.drawable.expired_selected);
                imgPoorRate.setImageResource(R.drawable.poor_ratings_unselected);
                txtExpire.setTextColor(Color.BLACK);
                type = 3;
                requsetMailData();
                break;
            case R.id.layoutPoorRate:
                changeDrawable(viewPoorRate.getId(), txtPoorRate.getId());
                imgPending.setImageResource(R.drawable.pending_uns);
                imgAccept.setImageResource(R.drawable.accepted_uns);
                imgReject.setImageResource(R.drawable.rejected_uns);
                imgExpire.setImageResource(R.drawable.expired_unselected);
                imgPoorRate.setImageResource(R.drawable.poor_s);
                txtPoorRate.setTextColor(Color.BLACK);
                type = 4;
                requsetMailData();
                break;
        }
    }

    /**
     * Loads the list for the current tab with the stored credentials. On success it replaces the
     * adapter data; on error it only dismisses the dialog and logs, so the previous list stays on
     * screen.
     */
    private void requsetMailData() {
        Request request = null;
        Log.e("TAG", "requsetMailData: pending:");
        // Each type from 0 to 4 picks one endpoint under temp/worker/.
        if (type == 0) {
            request = new Request("temp/worker/pending", getActivity());

        }
        if (type == 1) {
            request = new Request("temp/worker/accepted", getActivity());

        }
        if (type == 2) {
            request = new Request("temp/worker/rejected", getActivity());

        }
        if (type == 3) {

            request = new Request("temp/worker/expired", getActivity());

        }
        if (type == 4) {

            request = new Request("temp/worker/ratings", getActivity());

        }

        request.setParams("email", email);
        request.setParams("password", pass);
        // The callback receives the raw response text and an optional progress dialog, which is
        // dismissed on both the success and the error path.
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response pending Jobs" + response);
                SafeJSONObject jsonResponse = new SafeJSONObject(response);
                // The user_disabled flag from every response is passed on to
                // MainActivity.changeImage.
                user_disabled = jsonResponse.getInt("user_disabled");
                MainActivity.getMainActivity().changeImage(user_disabled, true);

                // A missing or empty "request" array becomes an empty array, so switching to a tab
                // with no items clears the rows of the previous tab.
                mArray = jsonResponse.getJSONArray("request");
                if (mArray != null && mArray.length() > 0) {
                    mAdapter.setItemsData(mArray);
                } else {
                    mArray = new SafeJSONArray();
                    mAdapter.setItemsData(mArray);
                }
            }

            @Override
            public void onRequestError(int error, String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("code " + error + " response " + response);
            }
        });

    }

    /**
     * Underlines only the tab whose view has viewId and puts all five labels back to their own tab
     * colours, so no label keeps a colour set for the previous selection.
     */
    @SuppressLint("ResourceAsColor")
    private void changeDrawable(int viewId, int textId) {

        viewPending.setVisibility(View.INVISIBLE);
        viewAccept.setVisibility(View.INVISIBLE);
        viewReject.setVisibility(View.INVISIBLE);
        viewExpire.setVisibility(View.INVISIBLE);
        viewPoorRate.setVisibility(View.INVISIBLE);

        getView(viewId).setVisibility(View.VISIBLE);
        txtPending.setTextColor(CompatUtils.getCompatColor(getActivity(), R.color.CFAB13F));
        txtAccept.setTextColor(CompatUtils.getCompatColor(getActivity(), R.color.accepted));
        txtReject.setTextColor(CompatUtils.getCompatColor(getActivity(), R.color.Cdc0d0d));
        txtExpire.setTextColor(CompatUtils.getCompatColor(getActivity(), R.color.C000000));
        txtPoorRate.setTextColor(CompatUtils.getCompatColor(getActivity(), R.color.C000000));
    }

    /**
     * Stops the spinner at once instead of waiting for the response, then reloads the current tab.
     */
    @Override
    public void onRefresh() {
        getSwipeRefreshLayout(R.id.swiperefresh).setRefreshing(false);
        requsetMailData();

    }

    /**
     * Two seconds after resuming, asks MainActivity to run requestViewInboxJob.
     */
    @Override
    public void onResume() {
        super.onResume();


        // The activity is checked both now and when the delayed task runs, because the fragment
        // may have been detached during the delay.
        if (getActivity() == null) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            // This method will be executed once the timer is over
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                MainActivity.getMainActivity(getActivity()).requestViewInboxJob();
            }
        }, 2000);

    }

    /**
     * Shows the badge with the number for a positive count and hides it for zero or less.
     */
    public void changeUnreadCount(int count) {

        if (count > 0) {
            getTextView(R.id.txtUnReadCounter).setVisibility(View.VISIBLE);
            // The count is concatenated into a String because setText with an int would be treated
            // as a string resource id.
            getTextView(R.id.txtUnReadCounter).setText("" + count);
        } else {
            getTextView(R.id.txtUnReadCounter).setVisibility(View.GONE);
        }
    }
}
