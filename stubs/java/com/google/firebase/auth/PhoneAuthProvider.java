// Stand-in for Firebase Auth's PhoneAuthProvider (not served): written from this app's calls.
// No SMS is sent: the code issued for a number is kept here, where a test reads it with
// lastIssuedCode(phone), and only that code signs the number in.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Phone number verification: issues a one-time code for a number and makes credentials from typed codes. */
public class PhoneAuthProvider {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Open verifications: verification id to {phone number, code}. */
    static final Map<String, String[]> VERIFICATIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    /**
     * Issues a six-digit code for the number (E.164, e.g. +15551234567) and reports the
     * verification id to onCodeSent; a malformed number fails with
     * FirebaseAuthInvalidCredentialsException. No code is ever read automatically, so the
     * automatic-retrieval wait just runs out. Callbacks come on the main thread.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        String number = options.phoneNumber == null ? "" : options.phoneNumber.trim();
        if (!number.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        // The code is made locally, 000000 to 999999 and zero-padded, so 42 becomes 000042;
        // Firebase makes and sends its codes on its server.
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        VERIFICATIONS.put(verificationId, new String[]{number, code});
        LAST_CODES.put(number, code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), options.timeoutMillis);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code last issued for the number, as the SMS would have carried it; null if none. */
    public static String lastIssuedCode(String phoneNumber) {
        return LAST_CODES.get(phoneNumber);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
