package ecommerce.privaza.shopify.account

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.i
import ecommerce.privaza.shopify.buy3.cart.StorefrontApiException
import ecommerce.privaza.shopify.buy3.cart.StorefrontGateway
import ecommerce.privaza.shopify.buy3.localization.CountryLocalizationDefinition
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper
import ecommerce.privaza.shopify.buy3.model.ModelException
import io.a.j_2
import org.json.JSONArray

/**
 * Throws immediately if client is null, because of the non-null assertion.
 */
class LocalizationFetcher(client: i?) {

    private var storefrontGateway: StorefrontGateway? = StorefrontGateway(client!!)

    /**
     * Maps the store's localization to a currency JSONArray; StorefrontApiException is rewrapped
     * as ModelException, and all other errors pass through unchanged.
     */
    fun fetchLocalization(context : Context?, storeUrl : String?, defaultCurrency : String): j_2<JSONArray> =
        storefrontGateway!!
            .queryLocalization(CountryLocalizationDefinition(""), "")
            .b { localization: Storefront.Localization -> ShopifyMapper.toCurrencies(context, localization, storeUrl, defaultCurrency) }
            .c { e: Throwable ->
                j_2.a<JSONArray>(when (e) {
                    is StorefrontApiException -> ModelException(e.message)
                    else -> e
                })
            }
}
