/*
 * Wraps one inflated RecyclerView row and looks up its child views by resource id, returning each
 * as the requested widget type. Adapters in this package create it in onCreateViewHolder and call
 * its getters while binding rows. Every getter searches the row's view tree again on each call; no
 * view references are kept.
 */
package com.app.hurrah.adapters;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class AdapterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Tagging the row view with its holder lets code that only has the view, such as a click
     * listener receiving it, get the holder back through getTag().
     */
    public AdapterViewHolder(View view) {
        super(view);
        view.setTag(this);
    }

    /**
     * Returns null when no view with this id exists under the row; an id that belongs to a view of
     * another class fails with a ClassCastException here.
     */
    public TextView getTextView(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public CheckBox getCheckBox(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public ProgressBar getProgressBar(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public LinearLayout getLinearLayout(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public Spinner getSpinner(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public EditText getEditText(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public ImageView getImageView(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public RelativeLayout getRelativeLayout(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public RecyclerView getRecyclerView(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public ConstraintLayout getConstraintLayout(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public View getView(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public RatingBar getRatingBar(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public Button getButton(int resource_id) {
        return itemView.findViewById(resource_id);
    }

    public SeekBar getSeekBar(int resource_id) {
        return itemView.findViewById(resource_id);
    }
}
