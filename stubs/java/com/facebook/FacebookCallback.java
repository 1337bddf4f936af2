// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
