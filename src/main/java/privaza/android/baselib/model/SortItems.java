/*
 * A plain Serializable bean: the three strings are stored and read as given, nothing is parsed or
 * checked, and each reads null until set.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One sort option of a product list: the field it sorts by (id), its label (name) and the
 * direction (sort_by).
 */
public class SortItems implements Serializable {

    /**
     * A fixed version keeps stored forms readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String sort_by;

    public SortItems() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getSort_by() { return sort_by; }
    public void setSort_by(String sort_by) { this.sort_by = sort_by; }
}
