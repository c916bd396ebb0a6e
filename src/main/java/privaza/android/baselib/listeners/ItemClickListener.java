/*
 * Reports a tap on a list item with its view and position.
 */
package privaza.android.baselib.listeners;

import android.view.View;

/**
 * Told which item of a list was tapped.
 */
public interface ItemClickListener {

    void onClicked(View v, int position);
}
