/*
 * Sets the given typeface on a span's paint for both measuring and drawing, so the text is laid
 * out with the same font it is drawn in.
 */
package beltanex.android.app.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws an error message under a text field in the app's font (AppConfig's typeface; the system
 * font when it is null).
 */
public class ErrorSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public ErrorSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * A null typeface leaves the paint's current font untouched.
     */
    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
