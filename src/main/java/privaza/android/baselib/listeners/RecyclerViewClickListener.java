/*
 * Reports a tapped row of a list with its view and position.
 */
package privaza.android.baselib.listeners;

import android.view.View;

/**
 * Told which row of a list was tapped.
 */
public interface RecyclerViewClickListener {

    void onClicked(View view, int position);
}
