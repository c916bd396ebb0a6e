/*
 * Pages a list from scroll events: onScrolled runs on every scroll, checks the subclass's state
 * hooks and then calls both request hooks, so a subclass may override either one. Only isLoading
 * must be implemented.
 */
package beltanex.android.app.helpers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled down to its last few rows, unless a page is
 * loading, the list is refreshing or its end was reached. Lists name the request loadNextPage or
 * loadMore, and the end isRefreshing or isEndReached; both pairs are asked.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /** Rows left below the last visible one when the next page is asked for. */
    private static final int THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;

    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean isLoading();

    public boolean isRefreshing() {
        return false;
    }

    public boolean isEndReached() {
        return false;
    }

    public void loadNextPage() {
    }

    public void loadMore() {
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward and zero scrolls never page. Because this runs on every scroll event, isLoading
        // must turn true as soon as a load starts, or each event asks again.
        if (dy <= 0 || isLoading() || isRefreshing() || isEndReached()) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 items the test is lastVisible >= 16, so once row 16 shows, only rows 17 to 19
        // remain below and the request fires.
        if (lastVisible >= layoutManager.getItemCount() - 1 - THRESHOLD) {
            loadNextPage();
            loadMore();
        }
    }
}
