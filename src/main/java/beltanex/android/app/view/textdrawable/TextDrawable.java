package beltanex.android.app.view.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Locale;

/**
 * A round avatar: a filled circle with one or two letters centred on it. It is made through a
 * builder whose calls read, in order: a() starts a builder, c() opens its text settings, a(int)
 * sets the text colour, a(Typeface) the font, c(int) the font size in pixels, a() bold, b() upper
 * case, d() closes the settings, and a(text, color) builds the drawable.
 */
public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        this.text = builder.toUpperCase ? text.toUpperCase(Locale.getDefault()) : text;
        this.fontSize = builder.fontSize;
        getPaint().setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        int size = fontSize < 0 ? Math.min(r.width(), r.height()) / 2 : fontSize;
        textPaint.setTextSize(size);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
    }

    /** Starts a builder. */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private int textColor = 0xffffffff;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize = -1;
        private boolean bold;
        private boolean toUpperCase;

        /** Opens the text settings. */
        public Builder c() {
            return this;
        }

        /** Text colour. */
        public Builder a(int color) {
            textColor = color;
            return this;
        }

        /** Font. */
        public Builder a(Typeface typeface) {
            font = typeface;
            return this;
        }

        /** Font size in pixels. */
        public Builder c(int size) {
            fontSize = size;
            return this;
        }

        /** Bold text. */
        public Builder a() {
            bold = true;
            return this;
        }

        /** Upper-case text. */
        public Builder b() {
            toUpperCase = true;
            return this;
        }

        /** Closes the text settings. */
        public Builder d() {
            return this;
        }

        /** The round drawable with the text on the given fill colour. */
        public TextDrawable a(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
