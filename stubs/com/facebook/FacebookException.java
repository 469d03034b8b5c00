// Stand-in for the Facebook SDK (com.facebook): an error of the sign-in.
package com.facebook;

/** A Facebook sign-in error, with a message for the user. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
