/*
 * Lets the user choose their tags from a three-column grid and save them to their profile.
 * setViews reads the stored email, password and language, turns the "arrayTags" intent extra into
 * the id list held in tags, then calls requestTags, which fetches every tag from "tags/list" and
 * fills the grid once the response arrives. Each row shows its Danish or English name in one of
 * two text views, depending on whether its id is in tags, and a tap adds or removes that id and
 * swaps the two views in place. The tick button sends tags to "user/profile" and, on success,
 * shows a popup whose button closes the screen.
 */
package com.app.hurrah;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class ActivityEditTags extends ParentActivity {
    ImageView imgBack, imgTick;
    TextView tagNameTV, selectedTagnameTV;
    RecyclerView recycleTag;
    String tagName;
    RecyclerViewAdapter tagAdapter;
    /**
     * Stays empty: setTagAdapter hands it to the adapter, and requestTags then replaces it with
     * the server's list.
     */
    SafeJSONArray tagArray = new SafeJSONArray();
    String tagSelected;
    SafeJSONArray tagArraySelected = new SafeJSONArray();
    /**
     * Ids of the chosen tags, stored as strings but compared through getInt; this is what the tick
     * button sends and what decides each row's look.
     */
    SafeJSONArray tags = new SafeJSONArray();
    /**
     * Shared between taps: the click loop sets it when the id is already chosen, and the removal
     * branch resets it to false before the next tap.
     */
    boolean isChecked = false;
    AlertDialog alertDialog;
    String email, pass, lan;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void setViews() {
        // The email and password are sent with both the tag list request and the profile update.
        email = GetUserData.getUserEmail(ActivityEditTags.this);
        pass = GetUserData.getUserPassword(ActivityEditTags.this);
        lan = GetUserData.getUserLanguage(ActivityEditTags.this);
        // With no stored language the device language is used; for example "de" is not "da", so
        // the locale becomes "eng" and rows show "name_en".
        if (lan == null || lan.isEmpty()) {
            lan = Locale.getDefault().getLanguage();
        }
        if (lan.equalsIgnoreCase("da")) {
            UIUtils.setLocale(ActivityEditTags.this, "da");

        } else {
            UIUtils.setLocale(ActivityEditTags.this, "eng");

        }
        imgTick = getImageView(R.id.imgTick);
        imgBack = getImageView(R.id.imgBack);
        recycleTag = getRecyclerView(R.id.gr_view);
        recycleTag.setLayoutManager(new GridLayoutManager(this, 3));
        tagSelected = getIntent().getStringExtra("arrayTags");
        // The extra must be a JSON array of objects that each carry an "id".
        tagArraySelected = new SafeJSONArray(tagSelected);
        Log.e("TAG", "setViews: tag ArraySelected:" + tagArraySelected);
        // the saved tags, once: the rows show them and taps change them
        for (int i = 0; i < tagArraySelected.length(); i++) {
            // For example, [{"id":4},{"id":9}] leaves tags as ["4","9"].
            tags.addString(String.valueOf(tagArraySelected.getJSONObject(i).getInt("id")));
        }
        requestTags();
    }

    private void setTagAdapter() {
        tagAdapter = new RecyclerViewAdapter(ActivityEditTags.this, R.layout.tag_item) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The two text views are looked up on every bind and kept in the activity fields,
                // so those fields always point at the most recently bound row.
                AdapterViewHolder holders = (AdapterViewHolder) holder;
                selectedTagnameTV = holders.getTextView(R.id.tag_name_selected);
                tagNameTV = holders.getTextView(R.id.tag_name);
                SafeJSONObject object = getItem(position);
                if (lan.equalsIgnoreCase("da")) {
                    tagName = object.getString("name_da");
                } else {
                    tagName = object.getString("name_en");
                }
                int tagId = object.getInt("id");
                Log.e("TAG", "onBindViewHolder: tag id:" + tagId);
                // Linear scan of the chosen ids; with tags ["4","9"] and tagId 9 the row counts as
                // selected.
                boolean selected = false;
                for (int i = 0; i < tags.length(); i++) {
                    if (tags.getInt(i) == tagId) {
                        selected = true;
                    }
                }
                // Exactly one of the two views is visible: the selected view in white for chosen
                // tags, the plain view otherwise.
                if (selected) {
                    Log.e("TAG", "onBindViewHolder:selected tag inside if:" + tagId + " " + tagName);
                    tagNameTV.setVisibility(View.GONE);
                    selectedTagnameTV.setVisibility(View.VISIBLE);
                    selectedTagnameTV.setTextColor(Color.WHITE);
                    selectedTagnameTV.setText(tagName);
                } else {
                    tagNameTV.setVisibility(View.VISIBLE);
                    selectedTagnameTV.setVisibility(View.GONE);
                    tagNameTV.setText(tagName);
                }
                Log.e("TAG", "onBindViewHolder: tagName: " + tagName);

                // The listener keeps the position from this bind and reads the item again when
                // tapped.
                holders.getRelativeLayout(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", "onClick: tag clcked" + position);

                        SafeJSONObject object = getItem(position);
                        int id = object.getInt("id");
                        String tagName;
                        if (lan.equalsIgnoreCase("da")) {
                            tagName = object.getString("name_da");
                        } else {
                            tagName = object.getString("name_en");
                        }
                        Log.e("TAG", "onClick: tags ids:" + tags);
                        if (tags != null) {
                            for (int i = 0; i < tags.length(); i++) {
                                if (id == tags.getInt(i)) {
                                    isChecked = true;
                                    break;
                                }
                            }
                            // Updates the row currently on screen for this position directly,
                            // without asking the adapter to rebind it.
                            RecyclerView.ViewHolder viewHolder = recycleTag.findViewHolderForAdapterPosition(position);
                            TextView tagNameTV = viewHolder.itemView.findViewById(R.id.tag_name);
                            TextView selectedTagnameTV = viewHolder.itemView.findViewById(R.id.tag_name_selected);
                            Log.e("TAG", "onClick2: id:" + id + " " + tagName + " addid:isChecked?" + isChecked);

                            // Id already present: remove it, show the plain view, and clear the
                            // shared flag so the next tap starts from false.
                            if (isChecked) {
                                tags = tags.removeStringInArray(tags, String.valueOf(id));
                                tagNameTV.setVisibility(View.VISIBLE);
                                selectedTagnameTV.setVisibility(View.GONE);
                                tagNameTV.setText(tagName);
                                isChecked = false;
                            } else {
                                // Id not present: append it and show the white selected view.
                                tags.addString(String.valueOf(id));
                                tagNameTV.setVisibility(View.GONE);
                                selectedTagnameTV.setVisibility(View.VISIBLE);
                                selectedTagnameTV.setTextColor(Color.WHITE);
                                selectedTagnameTV.setText(tagName);
                            }
                        }
                    }
                });
            }
        };
        recycleTag.setHasFixedSize(true);
        recycleTag.setAdapter(tagAdapter);
        // The grid starts empty here; the list from requestTags fills it afterwards.
        tagAdapter.setItemsData(tagArray);
    }

    /**
     * Posts the credentials to "tags/list"; the response is expected to hold a "tags" array of
     * objects with "id", "name_da" and "name_en".
     */
    private void requestTags() {
        Request request = new Request("tags/list", ActivityEditTags.this);
        request.setParams("email", email);
        request.setParams("password", pass);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            @SuppressLint("NewApi")
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) dialog.dismiss();
                Logger.debug("response" + response);
                SafeJSONObject object = new SafeJSONObject(response);
                SafeJSONArray arrTags = object.getJSONArray("tags");
                Log.e("TAG", "onRequestComplete:tagArray: " + arrTags.length());
                // A new adapter is built on each successful response, then given the server list,
                // so rows are bound only after tags is already filled.
                setTagAdapter();
                tagAdapter.setItemsData(arrTags);
            }

            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                if (dialog != null) dialog.dismiss();
                Logger.debug("code " + code + " response" + response);
            }
        });
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setActions() {
        imgBack.setOnClickListener(this);
        imgTick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgTick:
                // At least one tag must be chosen; with none, a message is shown and nothing is
                // sent.
                if (tags.length() > 0) {
                    requestEditTags();
                } else
                    UIUtils.showErrorMessage(ActivityEditTags.this, getString(R.string.minimum_one_tag));
        }
    }

    private void requestEditTags() {
        Request request = new Request("user/profile", ActivityEditTags.this);
        request.setParams("email", email);
        request.setParams("password", pass);
        // tags goes out as JSON array text, for example ["4","9"].
        request.setParams("tags", tags.toString());

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) dialog.dismiss();
                Logger.debug(" response " + response);
                SafeJSONObject object = new SafeJSONObject(response);
                // Only a "code" of 1 counts as success; any other value shows the server's
                // "message" and skips the popup.
                if (object.getInt("code") != 1) {
                    UIUtils.showErrorMessage(ActivityEditTags.this, object.getString("message"));
                    return;
                }
                showPopUp();
            }

            @Override
            public void onRequestError(int code, String response, Dialog dialog) {
                if (dialog != null) dialog.dismiss();
                Logger.debug(" code " + code + " response " + response);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void showPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditTags.this, R.style.TranslucentBlue);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogView);
        TextView textView = dialogView.findViewById(R.id.textView);
        Button button = dialogView.findViewById(R.id.btnOk);
        button.setText(getString(R.string.done));
        textView.setText(getString(R.string.successfully_profile_edit));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog = builder.create();
        // Back and outside taps are disabled so the user has to press the button, which also
        // finishes the screen.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(R.color.C5205891));
        window.setBackgroundDrawableResource(R.color.C5205891);

        wlp.gravity = Gravity.TOP;
        // Assigning replaces every existing window flag with the translucent status flag, and the
        // next line then clears dimming behind the dialog.
        wlp.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }
}
