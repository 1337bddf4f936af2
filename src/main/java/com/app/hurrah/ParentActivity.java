/*
 * Base screen that fixes the setup order for subclasses. onCreate inflates the layout from
 * getLayoutRes, binds ButterKnife fields to it, then calls setViews, setValues and setActions in
 * that order. Binding has to come after setContentView because the bound views come from that
 * layout, so all three hooks can use bound fields. The getters are typed findViewById casts: an id
 * of another view type throws ClassCastException, and an id missing from the layout returns null.
 */
package com.app.hurrah;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Every subclass must also implement onClick, because the class declares itself a click listener.
 */
public abstract class ParentActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract int getLayoutRes();

    protected abstract void setViews();

    protected abstract void setValues();

    protected abstract void setActions();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        ButterKnife.bind(this);
        setViews();
        setValues();
        setActions();
    }

    public TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }

    public EditText getEditText(int id) {
        return (EditText) findViewById(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public Button getButtonView(int id) {
        return (Button) findViewById(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return (RelativeLayout) findViewById(id);
    }

    public RecyclerView getRecyclerView(int id) {
        return (RecyclerView) findViewById(id);
    }

    public Spinner getSpinner(int id) {
        return (Spinner) findViewById(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) findViewById(id);
    }
}
