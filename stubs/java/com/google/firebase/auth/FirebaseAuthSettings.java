// Stand-in for Firebase Auth's FirebaseAuthSettings (not served): written from this app's calls.
package com.google.firebase.auth;

/** Settings of the sign-in service. */
public class FirebaseAuthSettings {
    boolean appVerificationDisabledForTesting;

    FirebaseAuthSettings() {
    }

    public void setAppVerificationDisabledForTesting(boolean disabled) {
        appVerificationDisabledForTesting = disabled;
    }
}
