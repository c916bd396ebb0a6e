package beltanex.android.app.fragments;

/**
 * The home feature in its third layout.
 */
public class HomeThreeFragment extends HomeFragment {
}
