// Stand-in for Firebase Auth's PhoneAuthCredential (not served): written from this app's calls.
package com.google.firebase.auth;

/** A verification id with the code the user typed for it. */
public class PhoneAuthCredential extends AuthCredential {
    final String verificationId, smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public String getProvider() {
        return "phone";
    }
}
