/*
 * A Picasso transformation that shrinks a bitmap by one factor for both sides, with a key that
 * keeps each box size apart in Picasso's cache.
 */
package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a product image down to fit a width by height box, keeping its proportions; smaller
 * images are left as they are.
 */
public class ProductImageTransformation implements Transformation {
    private final int width;
    private final int height;

    public ProductImageTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (width <= 0 || height <= 0 || (source.getWidth() <= width && source.getHeight() <= height)) {
            return source;
        }
        // The tighter ratio wins. For example, 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25,
        // so 500x250. max(1, ...) keeps a side from rounding down to 0.
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        Bitmap result = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // Picasso expects the source to be recycled when another bitmap is returned.
        // createScaledBitmap may hand back the source itself, which must stay usable.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "product-fit-" + width + "x" + height;
    }
}
