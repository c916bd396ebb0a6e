package beltanex.android.app.activities;

/**
 * The product list's filter screen for the other "filter_version" values (neither filter_v1.0
 * nor the filter_v1.2 sheet): the same screen as FilterActivity2.
 */
public class FilterActivity3 extends FilterActivity2 {
}
