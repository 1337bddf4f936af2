package com.app.hurrah.listners;

import android.app.Dialog;

/**
 * Answer of a webservices.Request, on the main thread. The dialog is the request's progress dialog
 * (null when the request shows none); the callback dismisses it. onRequestError gets the HTTP
 * status and body, or -1 and {"code":0,"message":...} when no answer came; the request has
 * already shown the message to the user.
 */
public interface AsyncTaskCallBack {

    void onRequestComplete(String response, Dialog dialog);

    void onRequestError(int code, String response, Dialog dialog);
}
