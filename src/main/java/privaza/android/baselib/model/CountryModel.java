/*
 * Models a country and, recursively, its provinces using the same class, so one object tree
 * carries a whole country with each level's own code and tax values. It is Serializable only, not
 * Parcelable.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country the shop ships to, or one of its provinces, with its code and tax.
 */
public class CountryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long country_id;
    private String name;
    private String code;
    /**
     * Stored as given. Nothing here checks its range or ties it to tax_type.
     */
    private double tax;
    private String tax_name;
    private String tax_type;
    /**
     * Nested entries make serialization recurse through each province. The field is null when no
     * provinces were set.
     */
    private ArrayList<CountryModel> provinces;

    public CountryModel() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getCountry_id() { return country_id; }
    public void setCountry_id(long country_id) { this.country_id = country_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public double getTax() { return tax; }
    public void setTax(double tax) { this.tax = tax; }

    public String getTax_name() { return tax_name; }
    public void setTax_name(String tax_name) { this.tax_name = tax_name; }

    public String getTax_type() { return tax_type; }
    public void setTax_type(String tax_type) { this.tax_type = tax_type; }

    public ArrayList<CountryModel> getProvinces() { return provinces; }
    public void setProvinces(ArrayList<CountryModel> provinces) { this.provinces = provinces; }
}
