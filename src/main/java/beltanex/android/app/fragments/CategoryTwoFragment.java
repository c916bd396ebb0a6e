/*
 * Shows the categories list in a grid of two columns.
 */
package beltanex.android.app.fragments;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.fragments.category.CategoryListFragment;

/**
 * The categories feature in two columns (layout ids 2 and 3).
 */
public class CategoryTwoFragment extends CategoryListFragment {
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two items per row, in place of the parent's layout manager.
        return new GridLayoutManager(getContext(), 2);
    }
}
