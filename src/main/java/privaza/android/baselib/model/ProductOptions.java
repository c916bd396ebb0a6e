/*
 * Holds one option as a plain bean whose fields are set and read as given, with no check. Variant
 * keeps these in its option list, and being Serializable lets them go along when a variant is
 * serialized.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product option (for example "Size" with its values) or, in a variant's list, the value the
 * variant selects for the option at the same index.
 */
public class ProductOptions implements Serializable {

    /**
     * A fixed version keeps older serialized forms readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String options_id;
    private String name;
    private int position;
    private ArrayList<String> values;

    public ProductOptions() {
    }

    public void setOptions_id(String options_id) { this.options_id = options_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public ArrayList<String> getValues() { return values; }
    public void setValues(ArrayList<String> values) { this.values = values; }
}
