package com.app.hurrah.listners;

import android.app.Dialog;

/**
 * Answer of a webservices.Request. The dialog is the request's progress dialog (null when the
 * request shows none); the callback dismisses it.
 */
public interface AsyncTaskCallBack {

    void onRequestComplete(String response, Dialog dialog);

    void onRequestError(int code, String response, Dialog dialog);
}
