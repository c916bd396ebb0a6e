/*
 * Holds the list-image display settings as plain values. Nothing here checks the strings, so any
 * text passes through as given.
 */
package privaza.android.baselib.model;

/**
 * How product images are shown in lists: image_view_type ("square" or "vertical"),
 * image_alignment_type ("fill" crops to the box) and half_width_px (above 0 when two images share
 * a row).
 */
public class ImageConfigModel {

    private String image_view_type;
    private String image_alignment_type;
    /**
     * Starts at 0, which means images do not share a row until a positive width is set.
     */
    private int half_width_px;

    public ImageConfigModel() {
    }

    public String getImage_view_type() { return image_view_type; }
    public void setImage_view_type(String image_view_type) { this.image_view_type = image_view_type; }

    public String getImage_alignment_type() { return image_alignment_type; }
    public void setImage_alignment_type(String image_alignment_type) { this.image_alignment_type = image_alignment_type; }

    public int getHalf_width_px() { return half_width_px; }
    public void setHalf_width_px(int half_width_px) { this.half_width_px = half_width_px; }
}
