// Stand-in for Firebase Auth's GoogleAuthProvider (not served): written from this app's calls.
package com.google.firebase.auth;

/** Makes a credential from a Google sign-in's ID token. */
public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /**
     * The access token is dropped; Firebase's credential keeps both tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new Credential(idToken);
    }

    /** A Google ID token; the account it names is read when it is signed in with. */
    static final class Credential extends AuthCredential {
        final String idToken;

        Credential(String idToken) {
            this.idToken = idToken;
        }

        @Override
        public String getProvider() {
            return "google.com";
        }
    }
}
