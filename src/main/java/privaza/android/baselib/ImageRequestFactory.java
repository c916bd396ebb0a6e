/*
 * Builds one Picasso instance on the first request and hands back that same instance from all
 * three getters.
 */
package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso image loader, under the three names the callers use.
 */
public class ImageRequestFactory {
    private static Picasso picasso;

    public static synchronized Picasso with(Context context) {
        // Built from the application context, so the shared loader keeps no activity alive after
        // its screen closes.
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }

    public static Picasso getInstance(Context context) {
        return with(context);
    }

    public static Picasso getImageLoader(Context context) {
        return with(context);
    }
}
