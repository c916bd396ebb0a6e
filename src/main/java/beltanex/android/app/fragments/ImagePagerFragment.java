/*
 * Shows the gallery as a horizontal row that moves one image per swipe, reusing the list's refresh
 * and its scrolling to "position".
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The image gallery one image at a time, swiped sideways; a forwarded bundle's "position" turns
 * to that image.
 */
public class ImagePagerFragment extends ImageListFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The snap helper makes each fling settle on a whole image, giving page-by-page movement.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    public void onBundleReceived(Bundle bundle) {
        // A bundle can arrive before the view exists, so recyclerView is checked as well as the
        // bundle.
        if (bundle != null && recyclerView != null) {
            recyclerView.scrollToPosition(bundle.getInt("position", 0));
        }
    }
}
