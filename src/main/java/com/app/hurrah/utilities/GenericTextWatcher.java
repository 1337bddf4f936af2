/*
 * Copies each edit of a form field into a shared JSON object, under a key chosen by the field's
 * view id, and then stores that object at the row's position in a shared array. The constructor
 * does not attach the watcher as a listener. It records the watcher in the view's tag, so a later
 * construction on the same view can detach it.
 */
package com.app.hurrah.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.app.hurrah.R;
import com.app.hurrah.models.SafeJSONArray;
import com.app.hurrah.models.SafeJSONObject;

public class GenericTextWatcher implements TextWatcher {

    SafeJSONObject obj = new SafeJSONObject();
    SafeJSONArray array = new SafeJSONArray();

    private View mView;
    private int mPosition;

    public GenericTextWatcher(View view, int position, SafeJSONObject mainobj, SafeJSONArray mainArray) {
        mView = view;
        mPosition = position;
        // References to the caller's object and array are kept, so every edit updates them in
        // place, and watchers given the same object add their keys to it.
        obj = mainobj;
        array = mainArray;
        // a rebound row gets a new watcher: the one an earlier bind left on the field goes
        if (view.getTag() instanceof TextWatcher) {
            ((TextView) view).removeTextChangedListener((TextWatcher) view.getTag());
        }
        // Overwrites any other tag the view held.
        view.setTag(this);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void afterTextChanged(Editable editable) {
        String text = editable.toString();

        // Views with an id not listed below are ignored, and the shared data is left unchanged.
        switch (mView.getId()) {
            case R.id.txtDescription:
                obj.putString("description", text);
                array.addJSONObject(obj, mPosition);
                break;
            case R.id.txtLocation:
                obj.putString("location", text);
                array.addJSONObject(obj, mPosition);
                break;
            case R.id.txtCompany:
                obj.putString("company", text);
                array.addJSONObject(obj, mPosition);
                break;
            case R.id.txtPosition:
                obj.putString("position", text);
                array.addJSONObject(obj, mPosition);
                break;
            case R.id.txtSchool:
                obj.putString("school", text);
                array.addJSONObject(obj, mPosition);
                break;
            case R.id.txtProgram:
                obj.putString("program", text);
                array.addJSONObject(obj, mPosition);
                break;
        }
    }

}
