/*
 * Holds a profile adapter so a row action can reach the profile fragment through the adapter's
 * fragment field.
 */
package beltanex.android.app.fragments;

/**
 * A row action of the profile's list (holding the profile's adapter), whose cart line
 * ProfileCartAddNavListener hands to the profile screen.
 */
class ProfileRowAction {
    final ProfileFragment.ProfileAdapter adapter;

    ProfileRowAction(ProfileFragment.ProfileAdapter adapter) {
        this.adapter = adapter;
    }
}
