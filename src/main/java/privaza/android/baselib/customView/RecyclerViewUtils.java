/*
 * Holds list helpers; its one listener hides or shows a bar by sliding it as the list scrolls,
 * then passes each scroll on.
 */
package privaza.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.listeners.ScrollListener;

/**
 * Scroll helpers for lists.
 */
public class RecyclerViewUtils {

    /**
     * Slides a bar above the list out of sight while the list scrolls down and back in when it
     * scrolls up, then passes every scroll on to the given listener.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        private final View toolbar;
        private final ScrollListener listener;
        /**
         * Remembers the bar's state, so each direction change starts only one animation instead of
         * one per scroll event.
         */
        private boolean hidden;

        public ShowHideToolbarOnScrollingListener(View toolbar, ScrollListener listener) {
            this.toolbar = toolbar;
            this.listener = listener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Positive dy means the list moved towards later items.
            if (dy > 0 && !hidden) {
                hidden = true;
                // Moves the bar up by its current height, just out of view above its own position.
                toolbar.animate().translationY(-toolbar.getHeight()).start();
            } else if (dy < 0 && hidden) {
                hidden = false;
                toolbar.animate().translationY(0).start();
            }
            // The listener may be null, in which case only the bar moves.
            if (listener != null) {
                listener.onScrolled(recyclerView, dx, dy);
            }
        }
    }
}
