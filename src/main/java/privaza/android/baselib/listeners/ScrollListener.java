/*
 * Passes on a list's scroll with its horizontal and vertical change.
 */
package privaza.android.baselib.listeners;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a list scrolled, by how much.
 */
public interface ScrollListener {

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
