package privaza.android.baselib.customView;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Children that do not fit the width start a new row; each row is placed by the gravity. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsIntoRowsAndCentresEachRow() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        View[] chips = new View[3];
        for (int i = 0; i < chips.length; i++) {
            chips[i] = new View(layout.getContext());
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(40, 20);
            params.rightMargin = 10;
            layout.addView(chips[i], params);
        }
        layout.measure(MeasureSpec.makeMeasureSpec(110, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 110, layout.getMeasuredHeight());

        assertEquals(40, layout.getMeasuredHeight());
        // Two chips of 50 fill the first row (5 px left on each side), the third moves down.
        assertEquals(5, chips[0].getLeft());
        assertEquals(55, chips[1].getLeft());
        assertEquals(0, chips[1].getTop());
        assertEquals(30, chips[2].getLeft());
        assertEquals(20, chips[2].getTop());
    }
}
