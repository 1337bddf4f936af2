/*
 * Base for chat lists that show each message in one of two row layouts, depending on who sent it.
 * getItemViewType compares a message's from_user_id with the signed-in user's id from GetUserData.
 * onCreateViewHolder inflates the left or right layout for that type into an AdapterViewHolder,
 * and subclasses bind the rows. Data arrives through setItemsData or
 * notifyDataSetChanged(SafeJSONArray), which store an array rebuilt from the given one's text and
 * refresh every row.
 */
package com.app.hurrah.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.hurrah.R;
import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;

public abstract class RecyclerViewChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context ctx;
    protected int layoutResource;

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    final int LEFT = 0;
    final int RIGHT = 1;

    protected View.OnClickListener mListener;
    public SafeJSONArray itemsData;
    Cursor cursor;

    SafeJSONObject object;

    public RecyclerViewChatAdapter(Context ctx, int layoutResource) {
        this.ctx = ctx;
        this.layoutResource = layoutResource;
    }

    public RecyclerViewChatAdapter(Context ctx, View.OnClickListener listener, int layoutResource) {
        this.ctx = ctx;
        this.layoutResource = layoutResource;
        this.mListener = listener;
    }

    public RecyclerViewChatAdapter(Context ctx, View.OnClickListener listener, SafeJSONObject object, int layoutResource) {
        this.ctx = ctx;
        this.object = object;
        this.layoutResource = layoutResource;
        this.mListener = listener;
    }


    public void setOnClickListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }


    public void setItemsData(SafeJSONArray data) {
        this.itemsData = new SafeJSONArray(data.toString());
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(SafeJSONArray dataList) {
        this.itemsData = new SafeJSONArray(dataList.toString());
        super.notifyDataSetChanged();
    }

    public SafeJSONObject getItem(int position) {
        return itemsData.getJSONObject(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads and parses the stored user record twice per call, once for the log line and once
        // for the comparison.
        SafeJSONObject object = itemsData.getJSONObject(position);

        Log.e("TAG", "getItemViewType: GetUserId:" + GetUserData.getUserID(ctx));

        // A missing object counts as LEFT; otherwise a case-insensitive match, e.g. from_user_id
        // "42" with user id "42", gives RIGHT.
        if (object != null && object.getString("from_user_id").equalsIgnoreCase(GetUserData.getUserID(ctx))) {

            return RIGHT;
        } else {

            return LEFT;
        }
    }

    public SafeJSONArray getallItems() {
        return itemsData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout passed to a constructor is overwritten here, so rows use only these two
        // layouts and the field keeps the last one inflated.
        if (viewType == LEFT) {
            layoutResource = R.layout.left_message_layout;
        } else {
            layoutResource = R.layout.right_message_layout;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        return new AdapterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (itemsData == null) {
            return 0;
        }
        return itemsData.length();
    }


}
