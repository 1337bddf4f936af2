/*
 * Loads a list of tags from the server, shows them in a three-column grid, lets the user toggle
 * any number of them on and off, and hands the chosen tag IDs on to the employment-history screen.
 * setViews reads the stored credentials and language, copies the profile fields that arrived in
 * the intent, and ends by calling requestTags. When the response arrives, setTagAdapter builds the
 * grid adapter and the tag list is loaded into it. The selected IDs live in the shared tags array:
 * row binding reads it to show each row's state, row clicks add to it or remove from it, and the
 * Next button requires it to be non-empty before passing it on.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hurrah.adapters.AdapterViewHolder;
import com.app.hurrah.adapters.RecyclerViewAdapter;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.app.hurrah.webservices.Request;

import java.util.Locale;

public class ActivityTags extends ParentActivity {
    ImageView imgBack;
    Button btnNext;
    RecyclerView recycleTag;
    RecyclerViewAdapter tagAdapter;
    String email, pass, tagName, lan;
    /**
     * Selected tag IDs, empty at start. Binding reads entries with getInt, while clicks add them
     * as strings. Next sends the whole array as JSON text in the "tags" extra.
     */
    SafeJSONArray tags = new SafeJSONArray();
    /**
     * Overwritten on every bind, so after binding these hold the views of whichever row was bound
     * last, not of any fixed row.
     */
    TextView tagNameTV, selectedTagnameTV;
    /**
     * Carries the result of the click handler's search. It is set true only when the clicked ID is
     * already in tags, and reset to false right after that removal.
     */
    boolean isChecked = false;
    /**
     * Profile fields entered on earlier screens. They are read from the intent in setViews and
     * forwarded unchanged by the Next button.
     */
    String name, dob, sex, contact, emailNew,
            arrayArea, photoPath, address, city, country,
            intro, longitude, latitude, driver_lisence;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tags;
    }

    @Override
    protected void setValues() {

    }



    @Override
    protected void setViews() {
        imgBack = getImageView(R.id.imgBack);
        btnNext = getButtonView(R.id.btnNext);
        recycleTag = getRecyclerView(R.id.gr_view);
        // Three columns per row.
        recycleTag.setLayoutManager(new GridLayoutManager(this,3));

        email = GetUserData.getUserEmail(this);
        pass = GetUserData.getUserPassword(this);

        lan = GetUserData.getUserLanguage(this);
        // A missing or empty stored language falls back to the device language.
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        // Only "da", in any case, selects Danish; any other value, such as "de", uses "eng". The
        // same lan later picks between name_da and name_en for tag labels.
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(ActivityTags.this, "da");
        } else {
            UIUtils.setLocale(ActivityTags.this, "eng");
        }

        name = getIntent().getStringExtra("name");
        dob = getIntent().getStringExtra("dob");
        sex = getIntent().getStringExtra("sex");
        contact = getIntent().getStringExtra("contact");
        emailNew = getIntent().getStringExtra("emailNew");
        arrayArea = getIntent().getStringExtra("arrayArea");
        intro = getIntent().getStringExtra("intro");
        address = getIntent().getStringExtra("address");
        city = getIntent().getStringExtra("city");
        country = getIntent().getStringExtra("country");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        photoPath = getIntent().getStringExtra("photoPath");

        driver_lisence = getIntent().getStringExtra("driver_lisence");

        Logger.debug("pre Detail " + name + ":" + dob + ":" + sex + ":" + contact + ":" + emailNew + ":" + intro + ":" + arrayArea);

        // The adapter does not exist until this request's success callback runs, so the grid stays
        // empty until then.
        requestTags();
    }

    private void setTagAdapter() {
        // Anonymous adapter subclass: rows come from the JSON items set later with setItemsData.
        tagAdapter = new RecyclerViewAdapter(this, R.layout.tag_item) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                AdapterViewHolder holder1 = (AdapterViewHolder) holder;
                selectedTagnameTV = holder1.getTextView(R.id.tag_name_selected);
                tagNameTV = holder1.getTextView(R.id.tag_name);
                final SafeJSONObject itemjson = getItem(position);


                if (lan.equalsIgnoreCase("da")) {
                    tagName = itemjson.getString("name_da");
                } else {
                    tagName = itemjson.getString("name_en");
                }

                Log.e("TAG", "onBindViewHolder: tag id:"+itemjson.getInt("id"));
                // a recycled row shows the state of the tag it now holds
                boolean selected = false;
                // Linear scan of the selected IDs. With three tags selected, each bind makes three
                // comparisons. The null check is inside the loop condition, so a null array counts
                // as nothing selected.
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    if (tags.getInt(i) == itemjson.getInt("id")) {
                        selected = true;
                    }
                }
                // Exactly one of the two labels is visible: the selected variant in white text, or
                // the plain one.
                tagNameTV.setVisibility(selected ? View.GONE : View.VISIBLE);
                selectedTagnameTV.setVisibility(selected ? View.VISIBLE : View.GONE);
                selectedTagnameTV.setTextColor(Color.WHITE);
                selectedTagnameTV.setText(tagName);
                tagNameTV.setText(tagName);
                Log.e("TAG", "onBindViewHolder: tagName: "+tagName );
                // The listener captures the position from bind time and fetches that item again
                // when clicked.
                holder1.getRelativeLayout(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("TAG", "onClick: tag clcked" + position);
                        final SafeJSONObject itemJson = getItem(position);

                        final int id = itemJson.getInt("id");
                        final String tag_name;

                        if (lan.equalsIgnoreCase("da")) {
                            tag_name = itemJson.getString("name_da");
                        } else {
                            tag_name = itemJson.getString("name_en");
                        }
                        Log.e("TAG", "onClick: tags ids:"+tags );
                        // Toggle the tag: remove it if already selected, otherwise add it
                        if (tags != null && tags.length() > 0) {
                            // The loop only ever sets isChecked; if the ID is not found, it stays
                            // false from the previous reset.
                            for (int i = 0; i < tags.length(); i++) {
                                if (id == tags.getInt(i)) {
                                    isChecked = true;
                                    break;
                                }
                            }
                            // The current holder for this position is looked up so its two labels
                            // can be switched directly, without notifying the adapter.
                            final RecyclerView.ViewHolder viewHolder = recycleTag.findViewHolderForAdapterPosition(position);
                            final TextView name = viewHolder.itemView.findViewById(R.id.tag_name);
                            final TextView selectName = viewHolder.itemView.findViewById(R.id.tag_name_selected);
                            Log.e("TAG", "onClick2: id:"+id+" "+tag_name+" addid:isChecked?"+isChecked);
                            if (isChecked) {

                                // The ID is removed by its string form, and tags is replaced by
                                // the array the call returns.
                                tags = tags.removeStringInArray(tags, String.valueOf(id));
                                name.setVisibility(View.VISIBLE);
                                selectName.setVisibility(View.GONE);
                                name.setText(tag_name);
                                // Cleared so the next click starts its search from false.
                                isChecked = false;
                            } else {
                                tags.addString(String.valueOf(id));
                                name.setVisibility(View.GONE);
                                selectName.setVisibility(View.VISIBLE);
                                selectName.setTextColor(Color.WHITE);
                                selectName.setText(tag_name);
                            }
                        } else {

                            final RecyclerView.ViewHolder viewHolder = recycleTag.findViewHolderForAdapterPosition(position);
                            final TextView name = viewHolder.itemView.findViewById(R.id.tag_name);
                            final TextView selectName = viewHolder.itemView.findViewById(R.id.tag_name_selected);
                            Log.e("TAG", "onClickelse: id:"+id+" "+tag_name+" addid:isChecked?"+isChecked);
                            // isChecked is set true only just before a removal and cleared right
                            // after it, so with an empty tags array this check goes to the add
                            // branch. Example: the first click on tag 7 adds "7"; a second click
                            // finds 7 in the array and removes it.
                            if (isChecked) {
                                tags = tags.removeStringInArray(tags, String.valueOf(id));
                                name.setVisibility(View.VISIBLE);
                                selectName.setVisibility(View.GONE);
                                name.setText(tag_name);
                                isChecked = false;
                            } else {
                                tags.addString(String.valueOf(id));
                                name.setVisibility(View.GONE);
                                selectName.setVisibility(View.VISIBLE);
                                selectName.setTextColor(Color.WHITE);
                                selectName.setText(tag_name);
                            }
                        }
                    }
                });
            }
        };
        // Declares that the RecyclerView's own size does not change when the item set changes.
        recycleTag.setHasFixedSize(true);
        recycleTag.setAdapter(tagAdapter);
    }

    private void requestTags() {
        // Fetches the tag catalogue using the stored email and password as parameters.
        Request request = new Request("tags/list", this);
        request.setParams("email", email);
        request.setParams("password", pass);
        request.executeString(new AsyncTaskCallBack() {
            @SuppressLint("NewApi")
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                // The callback may receive no progress dialog, so it is dismissed only when
                // present.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("response" + response);
                SafeJSONObject jsonObject = new SafeJSONObject(response);
                // Tags are read from the "tags" key of the response object.
                SafeJSONArray array = jsonObject.getJSONArray("tags");
                Log.e("TAG", "onRequestComplete:tagArray: "+array.length());
                // A new adapter is built on each successful response before the items are
                // assigned.
                setTagAdapter();
                tagAdapter.setItemsData(array);
            }

            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("code " + code + " response" + response);
            }
        });
    }

    @Override
    protected void setActions() {
        imgBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnNext:
                // Navigation is blocked with an error message until at least one tag is selected.
                if (tags.length() <= 0) {
                    UIUtils.showErrorMessage(this, getString(R.string.minimum_one_tag));
                    return;
                }

                Log.e("TAG", "onClick: lisence2:"+driver_lisence);
                // Forwards every received field unchanged, plus the selected IDs as the JSON text
                // of tags.
                startActivity(new Intent(this, ActivityEmploymentHistory.class)
                        .putExtra("name", name)
                        .putExtra("dob", dob)
                        .putExtra("sex", sex)
                        .putExtra("contact", contact)
                        .putExtra("emailNew", emailNew)
                        .putExtra("arrayArea", arrayArea)
                        .putExtra("intro", intro)
                        .putExtra("photoPath", photoPath)
                        .putExtra("address", address)
                        .putExtra("city", city)
                        .putExtra("country", country)
                        .putExtra("longitude", longitude)
                        .putExtra("driver_lisence", driver_lisence)
                        .putExtra("latitude", latitude)
                        .putExtra("tags", tags.toString()));
                break;
        }
    }
}
