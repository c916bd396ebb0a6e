package beltanex.android.app.fragments;

import beltanex.android.app.fragments.category.CategoryListFragment;

/**
 * The categories feature in the plain list layout (layout ids other than 2, 3 and 4).
 */
public class CategoryFallbackFragment extends CategoryListFragment {
}
