/*
 * Carries one choice inside a filter. The copy constructor copies every field one to one, which
 * lets FilterModel's copy constructor give a copied filter its own checked flags. The mapping
 * table is the only mutable object that is shared rather than duplicated.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One value of a filter: its id, label and the value sent to the search, how it is shown
 * (display_view: list, range or a swatch colour), the range bounds of a range value, and whether
 * it is enabled, preselected (required) or checked by the user.
 */
public class FilterValueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private String value;
    private String input_type;
    private String display_view;
    /**
     * The bounds are kept as text, so a reader must parse them and handle null or non-numeric
     * values itself.
     */
    private String range_low;
    private String range_high;
    /**
     * HashMap and ArrayList are both Serializable, so this table goes along when the parent filter
     * is parceled.
     */
    private HashMap<String, ArrayList<String>> mapping;
    private int position;
    private boolean is_enabled;
    private boolean required;
    private boolean checked;

    public FilterValueModel() {
    }

    public FilterValueModel(FilterValueModel other) {
        id = other.id;
        label = other.label;
        value = other.value;
        input_type = other.input_type;
        display_view = other.display_view;
        range_low = other.range_low;
        range_high = other.range_high;
        // Shares the same map object, so a change made to the map through one value shows through
        // the other.
        mapping = other.mapping;
        position = other.position;
        is_enabled = other.is_enabled;
        required = other.required;
        // Copying checked keeps the selection state as it is at the moment of the copy; later
        // toggles on either object do not cross over.
        checked = other.checked;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getInput_type() { return input_type; }
    public void setInput_type(String input_type) { this.input_type = input_type; }

    public String getDisplay_view() { return display_view; }
    public void setDisplay_view(String display_view) { this.display_view = display_view; }

    public String getRange_low() { return range_low; }
    public void setRange_low(String range_low) { this.range_low = range_low; }

    public String getRange_high() { return range_high; }
    public void setRange_high(String range_high) { this.range_high = range_high; }

    public void setMapping(HashMap<String, ArrayList<String>> mapping) { this.mapping = mapping; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public boolean getIs_enabled() { return is_enabled; }
    public void setIs_enabled(boolean is_enabled) { this.is_enabled = is_enabled; }

    public boolean isRequired() { return required; }
    // Kotlin callers write the flag both as isRequired and as required.
    public boolean getRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }

    /**
     * Named getChecked rather than isChecked, so Kotlin exposes it as the property checked.
     */
    public boolean getChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
