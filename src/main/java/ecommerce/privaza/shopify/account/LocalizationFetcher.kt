/*
 * Asks the Storefront gateway for the store's localization and maps it into a JSONArray of
 * currencies with ShopifyMapper, returned as a Single.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphClient
import ecommerce.privaza.shopify.buy3.cart.StorefrontApiException
import ecommerce.plobalapps.shopify.buy3.cart.LocalizationFetcher as StorefrontGateway
import ecommerce.plobalapps.shopify.buy3.localization.CountryLocalizationDefinition
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper
import ecommerce.privaza.shopify.buy3.model.ModelException
import io.reactivex.Single
import org.json.JSONArray

class LocalizationFetcher(client: GraphClient?) {

    /**
     * client!! throws at construction if no GraphClient is given, so the gateway is never null
     * after that.
     */
    private var storefrontGateway: StorefrontGateway? = StorefrontGateway(client!!)

    fun fetchLocalization(context : Context?, storeUrl : String?, defaultCurrency : String): Single<JSONArray> =
        storefrontGateway!!
            .fetchLocalization(CountryLocalizationDefinition(""), "")
            .map { localization: Storefront.Localization -> ShopifyMapper.toCurrencies(context, localization, storeUrl, defaultCurrency) }
            .onErrorResumeNext { e: Throwable ->
                Single.error<JSONArray>(when (e) {
                    is StorefrontApiException -> ModelException(e.message)
                    else -> e
                })
            }
}
