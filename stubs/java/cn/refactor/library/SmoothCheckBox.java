// Stand-in for the SmoothCheckBox view library: a plain checkable view with the members this app calls.
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** A check mark that is ticked or not; the animation flag of setChecked is accepted and not drawn. */
public class SmoothCheckBox extends CompoundButton {

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
