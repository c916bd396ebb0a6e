/*
 * Chooses localization fields by country code. An empty code asks for every available country; any
 * other code asks only for the contextual country. Both branches request currency iso code, name
 * and symbol, plus country name, iso code and unit system.
 */
package ecommerce.plobalapps.shopify.buy3.localization

import com.shopify.buy3.Storefront

class CountryLocalizationDefinition(countrySpecified: String) : Storefront.LocalizationQueryDefinition {
    private val countryCode: String = countrySpecified

    /**
     * A null query adds nothing, because both branches use safe calls.
     */
    override fun define(query: Storefront.LocalizationQuery?) {
        if (countryCode.isEmpty())
            query?.availableCountries { v -> addAvailableCountryFields(v) }
        else
            query?.country { v -> addCountryFields(v) }
    }

    private fun addAvailableCountryFields(v: Storefront.CountryQuery) {
        v
                .currency { v -> addCurrencyFields(v) }
                .name()
                .isoCode()
                .unitSystem()
    }

    private fun addCurrencyFields(v: Storefront.CurrencyQuery) {
        v
                .isoCode()
                .name()
                .symbol()
    }

    private fun addCountryFields(v: Storefront.CountryQuery) {
        v
                .currency { v -> addCountryCurrencyFields(v) }
                .name()
                .isoCode()
                .unitSystem()
    }

    private fun addCountryCurrencyFields(v: Storefront.CurrencyQuery) {
        v
                .isoCode()
                .name()
                .symbol()
    }
}
