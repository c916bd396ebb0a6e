// Stand-in for Firebase Auth's AuthCredential (not served): written from this app's calls.
package com.google.firebase.auth;

/** Proof of an account at a provider, exchanged for a signed-in user by FirebaseAuth.signInWithCredential. */
public abstract class AuthCredential {
    public abstract String getProvider();
}
