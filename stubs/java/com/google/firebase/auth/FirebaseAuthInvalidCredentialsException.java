// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served): written from this app's calls.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A credential, phone number or verification code the sign-in service does not accept. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Firebase Auth inherits this from FirebaseAuthException; here it is declared directly.
     */
    public String getErrorCode() {
        return errorCode;
    }
}
