/*
 * Converts a fixed dp margin to pixels once and applies it to all four sides of every list item.
 */
package privaza.android.baselib.customView;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same margin (MARGIN_DP) around every item of a list.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private static final int MARGIN_DP = 4;

    private final int margin;

    public MarginDecoration(Activity activity) {
        // At density 2.5 the 4 dp margin becomes 10 px.
        margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP,
                activity.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Since both neighbours add their margin, items end up twice the margin apart, while the
        // list edges get a single margin.
        outRect.set(margin, margin, margin, margin);
    }
}
