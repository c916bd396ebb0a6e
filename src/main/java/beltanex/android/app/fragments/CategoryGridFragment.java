/*
 * Shows the categories list in a grid of three columns.
 */
package beltanex.android.app.fragments;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.fragments.category.CategoryListFragment;

/**
 * The categories feature as a grid of three columns (layout id 4).
 */
public class CategoryGridFragment extends CategoryListFragment {
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three items per row, in place of the parent's layout manager.
        return new GridLayoutManager(getContext(), 3);
    }
}
