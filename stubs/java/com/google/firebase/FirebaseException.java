// Stand-in for Firebase's com.google.firebase.FirebaseException (not served): written from this app's calls.
package com.google.firebase;

/** A failure reported by the sign-in service. */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
