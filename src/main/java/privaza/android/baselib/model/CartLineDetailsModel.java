/*
 * Describes one discount on a cart line. toString builds a new Gson on each call and returns the
 * object's JSON, so printing a list of these yields a JSON array of objects.
 */
package privaza.android.baselib.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One discount applied to a cart line: the discount's title and the amount it takes off the line.
 * toString gives the JSON form, so a list of these prints as a JSON array (the cart table stores
 * it that way).
 */
public class CartLineDetailsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty string rather than null. Gson leaves out null fields by default but
     * includes this key even when no title was set.
     */
    private String discountTile = "";
    private double discountedAmount;

    public CartLineDetailsModel() {
    }

    public String getDiscountTile() { return discountTile; }
    public void setDiscountTile(String discountTile) { this.discountTile = discountTile; }

    public double getDiscountedAmount() { return discountedAmount; }
    public void setDiscountedAmount(double discountedAmount) { this.discountedAmount = discountedAmount; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
