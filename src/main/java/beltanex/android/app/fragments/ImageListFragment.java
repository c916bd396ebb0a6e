/*
 * Shows the gallery as a vertical list and jumps to the "position" argument after each refresh.
 * Taps do nothing, so the list never opens another copy of itself.
 */
package beltanex.android.app.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The image gallery as a list, scrolled to the image it was opened at ("position").
 */
public class ImageListFragment extends ImageGridFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getArguments() != null) {
            // Without a position argument, the list starts at the first image.
            recyclerView.scrollToPosition(getArguments().getInt("position", 0));
        }
    }

    @Override
    protected void onImageClick(int position) {
    }
}
