/*
 * Collects one review form into a bean filled through setters before it is sent; appkey and domain
 * can be set but not read back through this class. Nothing here validates anything, so empty text,
 * a blank email or an odd score is kept exactly as given.
 */
package privaza.android.baselib.model.integrations;

/**
 * A review the customer writes for a product, with the product details the review service needs.
 */
public class ReviewWriteModel {

    private String appkey;
    private String domain;
    private String sku;
    private String product_title;
    private String product_description;
    /**
     * Links are plain strings, not parsed, so a malformed one is only noticed by the code that
     * uses it.
     */
    private String product_url;
    private String product_image_url;
    private String display_name;
    /**
     * Kept as given; no format check happens here.
     */
    private String email;
    private String review_content;
    private String review_title;
    /**
     * A float so half steps such as 4.5 fit; no range is enforced, so 0, negative or too large
     * scores are stored as given.
     */
    private float review_score;

    public ReviewWriteModel() {
    }

    public void setAppkey(String appkey) { this.appkey = appkey; }

    public void setDomain(String domain) { this.domain = domain; }

    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }

    public String getProduct_title() { return product_title; }
    public void setProduct_title(String product_title) { this.product_title = product_title; }

    public String getProduct_description() { return product_description; }
    public void setProduct_description(String product_description) { this.product_description = product_description; }

    public String getProduct_url() { return product_url; }
    public void setProduct_url(String product_url) { this.product_url = product_url; }

    public String getProduct_image_url() { return product_image_url; }
    public void setProduct_image_url(String product_image_url) { this.product_image_url = product_image_url; }

    public String getDisplay_name() { return display_name; }
    public void setDisplay_name(String display_name) { this.display_name = display_name; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getReview_content() { return review_content; }
    public void setReview_content(String review_content) { this.review_content = review_content; }

    public String getReview_title() { return review_title; }
    public void setReview_title(String review_title) { this.review_title = review_title; }

    public float getReview_score() { return review_score; }
    public void setReview_score(float review_score) { this.review_score = review_score; }
}
