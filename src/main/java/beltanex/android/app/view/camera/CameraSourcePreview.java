/*
 * Lays out every child over the whole group, so the preview and anything stacked on it share the
 * same area.
 */
package beltanex.android.app.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The area of the barcode screen that holds the camera's preview; its children fill it.
 */
public class CameraSourcePreview extends ViewGroup {

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child positions are relative to the group, hence (0, 0) and the group's own width
            // and height.
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}
