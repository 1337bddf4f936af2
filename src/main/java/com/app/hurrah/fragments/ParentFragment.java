/*
 * Base class for screens that build their view from a layout id and a fixed series of setup hooks.
 * onCreateView inflates the subclass's layout into mView and binds ButterKnife. It then calls
 * setVariables, setVisibility, setValues and setListeners in that order, so each hook may rely on
 * the ones before it. The get... helpers look ids up in mView and cast the result. onTouch hides
 * the soft keyboard for any view that registers the fragment as its touch listener.
 */
package com.app.hurrah.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.hurrah.utilities.UIUtils;

public abstract class ParentFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    protected Fragment childFragment;
    /**
     * Root of the inflated layout. It is null until onCreateView runs, so the lookup helpers fail
     * if called earlier.
     */
    protected View mView;

    /**
     * Returns 0 unless a subclass overrides it.
     */
    protected int getChildFragmentContainerId() {
        return 0;
    }

    protected abstract int getLayoutRecource();

    protected abstract void setVariables(View mView);

    protected abstract void setValues();

    protected abstract void setVisibility(View mView);

    protected abstract void setListeners(View mView);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView must be assigned before any hook runs, because the hooks find their views through
        // the helpers below.
        mView = inflater.inflate(getLayoutRecource(), container, false);
        ButterKnife.bind(this, mView);
        setVariables(mView);
        setVisibility(mView);
        // setValues runs before setListeners, so values set here, such as a checked radio button,
        // do not fire listeners that are added afterwards.
        setValues();
        setListeners(mView);
        return mView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view still handles it normally after
        // the keyboard is hidden.
        UIUtils.hideSoftKeyboardInView(getActivity(), v);
        return false;
    }


    /**
     * Each helper returns null for an id that is not in this layout, and throws ClassCastException
     * if the view found is of another type.
     */
    public TextView getTextView(int id) {
        return (TextView) mView.findViewById(id);
    }

    public EditText getEditText(int id) {
        return (EditText) mView.findViewById(id);
    }

    public WebView getWebView(int id) {
        return (WebView) mView.findViewById(id);
    }

    /**
     * Same lookup as getEditText; the separate name adds no behaviour, and the same holds for
     * getTextViewRegular and getCheckBoxLight.
     */
    public EditText getEditTextLight(int id) {
        return (EditText) mView.findViewById(id);
    }

    public TextView getTextViewRegular(int id) {
        return (TextView) mView.findViewById(id);
    }

    public Button getButton(int id) {
        return (Button) mView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) mView.findViewById(id);
    }

    public ListView getListView(int id) {
        return (ListView) mView.findViewById(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return (RelativeLayout) mView.findViewById(id);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout(int id) {
        return (SwipeRefreshLayout) mView.findViewById(id);
    }

    public ConstraintLayout getConstraintLayout(int id) {
        return (ConstraintLayout) mView.findViewById(id);
    }

    public RecyclerView getRecyclerView(int id) {
        return (RecyclerView) mView.findViewById(id);
    }

    /**
     * Searches within mView, unlike Fragment's own no-argument getView, which returns the root
     * view.
     */
    public View getView(int id) {
        return mView.findViewById(id);
    }

    public Switch getSwitch(int id) {
        return (Switch) mView.findViewById(id);
    }

    public SwitchCompat getSwitchCompat(int id) {
        return (SwitchCompat) mView.findViewById(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return (LinearLayout) mView.findViewById(id);
    }

    public Spinner getSpinner(int id) {
        return (Spinner) mView.findViewById(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) mView.findViewById(id);
    }

    public CheckBox getCheckBoxLight(int id) {
        return (CheckBox) mView.findViewById(id);
    }

    public RadioButton getRadioButton(int id) {
        return (RadioButton) mView.findViewById(id);
    }
    /**
     * Same lookup as getRadioGroup.
     */
    public RadioGroup getRadioButtonGroup(int id) {
        return (RadioGroup) mView.findViewById(id);
    }

    public RadioGroup getRadioGroup(int id){
        return (RadioGroup)mView.findViewById(id);
    }
}
