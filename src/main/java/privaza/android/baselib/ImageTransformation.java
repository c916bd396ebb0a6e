/*
 * Passes everything to ProductImageTransformation unchanged, so both give identical results and
 * cache keys.
 */
package privaza.android.baselib;

import android.content.Context;

/**
 * The product image transformation under the name one caller uses.
 */
public class ImageTransformation extends ProductImageTransformation {

    public ImageTransformation(Context context, int width, int height) {
        super(context, width, height);
    }
}
