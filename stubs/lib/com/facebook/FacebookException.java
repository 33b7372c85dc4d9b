/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK, outside code: a sign-in service).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(Throwable throwable) {
        super(throwable);
    }
}
