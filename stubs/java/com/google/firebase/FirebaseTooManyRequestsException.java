// Stand-in for Firebase's com.google.firebase.FirebaseTooManyRequestsException (not served): written from this app's calls.
package com.google.firebase;

/** The sign-in service refuses further requests from this device for now. */
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
