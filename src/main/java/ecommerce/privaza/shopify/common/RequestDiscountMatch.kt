/*
 * Posts a JSON body to the given url and returns the poster's JSONObject result, which may be
 * null.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.account.JsonObjectPoster
import org.json.JSONObject

internal suspend fun CartService.requestDiscountMatch(
    requestJsonObject: JSONObject,
    url: String
): JSONObject? {

    // Context must be set before this call; a null context throws here.
    return JsonObjectPoster(context!!, requestJsonObject, url).postCoroutine()
}
