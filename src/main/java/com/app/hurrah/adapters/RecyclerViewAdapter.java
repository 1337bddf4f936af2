/*
 * Base for single-layout lists backed by a JSON array: subclasses bind rows, while this class
 * inflates each row from layoutResource into an AdapterViewHolder and reports the count. Callers
 * supply rows through setItemsData or notifyDataSetChanged(SafeJSONArray). Both replace the stored
 * array and trigger a full rebind.
 */
package com.app.hurrah.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context ctx;
    protected int layoutResource;
    protected View.OnClickListener mListener;
    public SafeJSONArray itemsData;
    Cursor cursor;
    SafeJSONObject object;

    public RecyclerViewAdapter(Context ctx, int layoutResource) {
        this.ctx = ctx;
        this.layoutResource = layoutResource;
        // Only this constructor turns on stable ids; the other two leave the RecyclerView default.
        setHasStableIds(true);

    }

    public RecyclerViewAdapter(Context ctx, View.OnClickListener listener, int layoutResource) {
        this.ctx = ctx;
        this.layoutResource = layoutResource;
        this.mListener = listener;
    }

    public RecyclerViewAdapter(Context ctx, View.OnClickListener listener, SafeJSONObject object, int layoutResource) {
        this.ctx = ctx;
        this.object = object;
        this.layoutResource = layoutResource;
        this.mListener = listener;
    }


    public void setOnClickListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    public void setItemsData(SafeJSONArray data) {
        // The stored array is rebuilt from data's text, so later edits to the caller's array do
        // not reach the adapter; data must not be null.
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

    /**
     * Returns the stored array itself, so edits made through it change the rows without any notify
     * call.
     */
    public SafeJSONArray getallItems() {
        return itemsData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        return new AdapterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Before any data is set the list reports zero rows instead of failing.
        if (itemsData == null) {
            return 0;
        }
        return itemsData.length();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
