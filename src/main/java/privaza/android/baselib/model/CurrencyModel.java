/*
 * Describes one selling currency for a country. toString serializes it with a new Gson instance on
 * each call, so the stored JSON holds every non-null field, including decimal and position.
 */
package privaza.android.baselib.model;

import com.google.gson.Gson;

/**
 * A currency the shop sells in, for one country: display name, ISO code, price format and number
 * of decimals, the country code and its position in the country list. toString gives the JSON
 * form, which is what the currency preferences store.
 */
public class CurrencyModel {

    private String name;
    private String currency_code;
    private String currency_format;
    /**
     * Kept as a String and has a setter but no getter here. Gson reads the field directly, so it
     * still appears in the JSON.
     */
    private String decimal;
    private String countryCode;
    /**
     * An int defaults to 0, so an object whose position was never set looks like the first entry.
     */
    private int position;

    public CurrencyModel() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCurrency_code() { return currency_code; }
    public void setCurrency_code(String currency_code) { this.currency_code = currency_code; }

    public String getCurrency_format() { return currency_format; }
    public void setCurrency_format(String currency_format) { this.currency_format = currency_format; }

    public void setDecimal(String decimal) { this.decimal = decimal; }

    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
