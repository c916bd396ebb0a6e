/*
 * Holds one sign-up field definition together with the user's input. Because dependent_on is a
 * list index, the form's field order must stay fixed once dependencies are set; moving fields
 * changes which field a confirmation field refers to.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One field of the sign-up form: its id, label and input type, the value the user typed, whether
 * it is required, the allowed range, and for a confirmation field the index of the field it must
 * match (dependent_on).
 */
public class FormModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private String input_type;
    private String value;
    /**
     * Kept as text. Nothing here parses the bounds or checks value against them.
     */
    private String minimum_range;
    private String maximum_range;
    /**
     * An int starts at 0, which is also a valid index, so a field with no dependency set reads as
     * depending on the first field.
     */
    private int dependent_on;
    private boolean required;

    public FormModel() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getInput_type() { return input_type; }
    public void setInput_type(String input_type) { this.input_type = input_type; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public void setMinimum_range(String minimum_range) { this.minimum_range = minimum_range; }

    public void setMaximum_range(String maximum_range) { this.maximum_range = maximum_range; }

    public int getDependent_on() { return dependent_on; }
    public void setDependent_on(int dependent_on) { this.dependent_on = dependent_on; }

    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
}
