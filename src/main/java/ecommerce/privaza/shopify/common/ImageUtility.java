/*
 * Inserts a size suffix into an image URL's file name, keeping any query string untouched after
 * it.
 */
package ecommerce.privaza.shopify.common;

import android.text.TextUtils;

/**
 * Shopify CDN image sizes: the size goes into the file name before its extension, for example
 * tee.png?v=1 at 200 x 300, "crop_top", "2x" becomes tee_200x300_crop_top@2x.png?v=1.
 */
public class ImageUtility {

    public static String getSizedImageUrl(String url, int width, int height, String crop, String scale) {
        // With no URL, or with neither dimension positive, the URL comes back unchanged.
        if (TextUtils.isEmpty(url) || (width <= 0 && height <= 0)) {
            return url;
        }
        int queryStart = url.indexOf('?');
        String path = queryStart < 0 ? url : url.substring(0, queryStart);
        String query = queryStart < 0 ? "" : url.substring(queryStart);
        int dot = path.lastIndexOf('.');
        // A dot that sits only in a directory name, or no dot at all (-1 is never past the last
        // slash), means no extension, so the URL is returned as is.
        if (dot <= path.lastIndexOf('/')) {
            return url;
        }
        StringBuilder size = new StringBuilder("_");
        // A missing dimension is left blank: width 200 with height 0 gives _200x.
        size.append(width > 0 ? String.valueOf(width) : "").append('x').append(height > 0 ? String.valueOf(height) : "");
        if (!TextUtils.isEmpty(crop)) {
            size.append('_').append(crop);
        }
        if (!TextUtils.isEmpty(scale)) {
            size.append('@').append(scale);
        }
        return path.substring(0, dot) + size + path.substring(dot) + query;
    }
}
