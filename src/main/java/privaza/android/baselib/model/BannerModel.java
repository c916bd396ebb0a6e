/*
 * Read-only holder for one banner's id, name and target type. There are no setters, so nothing in
 * this class changes the fields, and the no-argument constructor leaves all three null.
 */
package privaza.android.baselib.model;

/**
 * A home-screen banner or promotion: its id, name and what it opens (type_of_banner: collection,
 * page, product ...).
 */
public class BannerModel {

    private String banner_id;
    private String banner_name;
    private String type_of_banner;

    public BannerModel() {
    }

    public String getBanner_id() { return banner_id; }

    public String getBanner_name() { return banner_name; }

    public String getType_of_banner() { return type_of_banner; }
}
