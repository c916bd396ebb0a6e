// Stand-in for Firebase Auth's FirebaseUser (not served): written from this app's calls.
package com.google.firebase.auth;

/** A user of the sign-in service: a stable id, and the name, email or phone number of the account. */
public class FirebaseUser {
    private final String uid, displayName, email, phoneNumber;

    FirebaseUser(String uid, String displayName, String email, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
