package beltanex.android.app.fragments;

/**
 * A row action of the profile's list (this$1 the profile's adapter), whose cart line
 * ProfileCartAddNavListener hands to the profile screen.
 */
class ProfileFragment$ProfileAdapter$1 {
    final ProfileFragment.ProfileAdapter this$1;

    ProfileFragment$ProfileAdapter$1(ProfileFragment.ProfileAdapter adapter) {
        this.this$1 = adapter;
    }
}
