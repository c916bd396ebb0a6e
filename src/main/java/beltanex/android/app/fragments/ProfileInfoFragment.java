/*
 * Finishes its host with RESULT_OK once the profile is saved, and does nothing when no activity is
 * attached.
 */
package beltanex.android.app.fragments;

import android.app.Activity;

/**
 * Asks a customer who has just signed in for the name their profile lacks; once saved the screen
 * returns to the login that opened it.
 */
public class ProfileInfoFragment extends EditProfileFragment {
    @Override
    protected void onSaved() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
