// Stand-in for Firebase Auth's FirebaseAuth (not served): written from this app's calls.
// Google credentials sign in as the account their ID token names (its email, name and subject
// claims); phone credentials sign in only with the code PhoneAuthProvider issued for that
// verification. Each account keeps one user id for the life of the process.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The sign-in service: signs users in with credentials and holds the signed-in user. */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Users by provider and account ("google.com:<subject>", "phone:<number>"). */
    private final Map<String, FirebaseUser> users = new ConcurrentHashMap<>();
    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The app never adds a listener, so there is none to remove. */
    public void removeAuthStateListener(AuthStateListener listener) {
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    /**
     * The Task is already complete when returned and no network call is made, unlike Firebase
     * Auth, which checks the credential with its servers and completes the Task later.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            FirebaseUser user;
            if (credential instanceof PhoneAuthCredential) {
                user = phoneUser((PhoneAuthCredential) credential);
            } else if (credential instanceof GoogleAuthProvider.Credential) {
                user = googleUser(((GoogleAuthProvider.Credential) credential).idToken);
            } else {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "Unsupported credential.");
            }
            currentUser = user;
            AuthResult result = () -> user;
            return Tasks.forResult(result);
        } catch (FirebaseAuthInvalidCredentialsException e) {
            return Tasks.forException(e);
        }
    }

    private FirebaseUser phoneUser(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] verification = credential.verificationId == null ? null : PhoneAuthProvider.VERIFICATIONS.get(credential.verificationId);
        if (verification == null || !verification[1].equals(credential.smsCode)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid.");
        }
        PhoneAuthProvider.VERIFICATIONS.remove(credential.verificationId);
        String number = verification[0];
        return users.computeIfAbsent("phone:" + number, k -> new FirebaseUser(newUid(), null, null, number));
    }

    /** Reads the claims of the ID token (a JWT: header.payload.signature, Base64url). */
    private FirebaseUser googleUser(String idToken) throws FirebaseAuthInvalidCredentialsException {
        try {
            // The token's signature, issuer and expiry are never checked here, unlike Firebase
            // Auth, which rejects Google ID tokens that fail verification.
            String[] parts = idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            String email = claims.getString("email");
            String subject = claims.optString("sub", email);
            String name = claims.optString("name", null);
            return users.computeIfAbsent("google.com:" + subject, k -> new FirebaseUser(newUid(), name, email, null));
        } catch (Exception e) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired.");
        }
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
