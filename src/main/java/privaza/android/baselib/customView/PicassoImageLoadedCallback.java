/*
 * Holds the progress bar for subclasses and turns Picasso's onError(Exception) into a call to the
 * abstract no-argument onError. Subclasses supply onSuccess and onError.
 */
package privaza.android.baselib.customView;

import com.squareup.picasso.Callback;

/**
 * A Picasso load callback that keeps the progress bar shown over the image, so that subclasses can
 * hide it; a failed load is reported through the no-argument onError().
 */
public abstract class PicassoImageLoadedCallback implements Callback {

    protected DotProgressBar progressBar;

    public PicassoImageLoadedCallback(DotProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public abstract void onError();

    @Override
    public void onError(Exception e) {
        // The exception is dropped; subclasses learn only that the load failed.
        onError();
    }
}
