/*
 * Describes one media item of a product. The three-argument constructor fills only imageId, src
 * and originalSrc, leaving id, type, videoUrl and both timestamps null, so an object built that
 * way has a null type.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One image or video of a product. src is the display URL (possibly resized), originalSrc the
 * full image; a video carries its type ("video", "youtube", "vimeo") and videoUrl, with the
 * preview image in originalSrc.
 */
public class ImageInfo implements Serializable {

    /**
     * Fixed stream version for ProductModel's serialized form, which holds both a single ImageInfo
     * and a list of them.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String imageId;
    private String src;
    private String originalSrc;
    private String type;
    private String videoUrl;
    /**
     * The timestamps are plain strings; nothing here parses them or checks their format.
     */
    private String created_at;
    private String updated_at;

    public ImageInfo() {
    }

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public ImageInfo(String imageId, String src, String originalSrc) {
        this.imageId = imageId;
        this.src = src;
        this.originalSrc = originalSrc;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getImageId() { return imageId; }
    public void setImageId(String imageId) { this.imageId = imageId; }

    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }

    public String getOriginalSrc() { return originalSrc; }
    public void setOriginalSrc(String originalSrc) { this.originalSrc = originalSrc; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public String getUpdated_at() { return updated_at; }
    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
}
