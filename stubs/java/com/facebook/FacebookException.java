// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
