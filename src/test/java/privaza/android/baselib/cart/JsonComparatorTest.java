/*
 * Checks JsonComparator.INSTANCE.areEqual on cart attribute objects: the same pairs in another
 * order must match, while a changed value, a renamed key or a missing key must not. The
 * missing-key case shows the comparison is not one-sided, since every key of that shorter object
 * is also in a with the same value.
 */
package privaza.android.baselib.cart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cart lines are the same line only when their custom attributes match key for key. */
@RunWith(RobolectricTestRunner.class)
public class JsonComparatorTest {

    @Test
    public void attributesMatchKeyForKeyWhateverTheirOrder() throws Exception {
        JSONObject a = new JSONObject("{\"engraving\":\"AB\",\"gift\":\"yes\"}");
        assertTrue(JsonComparator.INSTANCE.areEqual(a, new JSONObject("{\"gift\":\"yes\",\"engraving\":\"AB\"}")));
        assertFalse(JsonComparator.INSTANCE.areEqual(a, new JSONObject("{\"gift\":\"yes\",\"engraving\":\"CD\"}")));
        assertFalse(JsonComparator.INSTANCE.areEqual(a, new JSONObject("{\"gift\":\"yes\",\"wrap\":\"AB\"}")));
        assertFalse(JsonComparator.INSTANCE.areEqual(a, new JSONObject("{\"gift\":\"yes\"}")));
    }
}
