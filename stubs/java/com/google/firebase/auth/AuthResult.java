// Stand-in for Firebase Auth's AuthResult (not served): written from this app's calls.
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public interface AuthResult {
    FirebaseUser getUser();
}
