/*
 * Builds a LinearLayoutManager with its default settings and adds no behaviour of its own.
 */
package privaza.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout manager of the paged lists.
 */
public class PALinearLayoutManager extends LinearLayoutManager {

    public PALinearLayoutManager(Context context) {
        super(context);
    }
}
