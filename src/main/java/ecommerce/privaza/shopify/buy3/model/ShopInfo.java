/*
 * Holds the shop's name, country, card vault URL and accepted card brands, each set once by the
 * constructor.
 */
package ecommerce.privaza.shopify.buy3.model;

import com.shopify.buy3.pay.CardBrand;

import java.util.Set;

/** The shop's name and payment settings. */
public final class ShopInfo {
    public final String name;
    /**
     * The set is stored as given, not copied.
     */
    public final Set<CardBrand> cardBrands;
    public final String countryCode;
    public final String cardVaultUrl;

    public ShopInfo(String name, Set<CardBrand> cardBrands, String countryCode, String cardVaultUrl) {
        this.name = name;
        this.cardBrands = cardBrands;
        this.countryCode = countryCode;
        this.cardVaultUrl = cardVaultUrl;
    }
}
