/*
 * Holds one metafield as four plain strings. The value is kept raw, so parsing it according to
 * type is left to the reader.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One metafield of a product, variant or collection: its namespace and key, the stored value and
 * the metafield type.
 */
public class MetaFieldModel implements Serializable {

    /**
     * Fixed so that ProductModel's serialized form, which holds lists of these, stays readable
     * when fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String namespace;
    private String key;
    private String value;
    private String type;

    public MetaFieldModel() {
    }

    public String getNamespace() { return namespace; }
    public void setNamespace(String namespace) { this.namespace = namespace; }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
