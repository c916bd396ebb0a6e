/*
 * Has no setters, so only code writing fields directly can fill the name and role.
 */
package privaza.android.baselib.model.livestream;

/**
 * A host of a live stream: name and role.
 */
public class InfluencerInfo {

    private String name;
    private String designation;

    public InfluencerInfo() {
    }

    public String getName() { return name; }

    public String getDesignation() { return designation; }
}
