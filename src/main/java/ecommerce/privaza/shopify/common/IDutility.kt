/*
 * Joins an id onto a base URL and trims leading and trailing whitespace and control characters
 * from the result.
 */
package ecommerce.privaza.shopify.common

object IDutility {
    @JvmStatic
    fun getEndPointwithID(baseUrlQL: String, id: String): String {
        val plQueryId: String =id.toString()
        val fqueryEndPoint = baseUrlQL + plQueryId
        val qEndPoint = fqueryEndPoint.trim { it <= ' ' }
        qEndPoint.replace("\n".toRegex(), "")
        return qEndPoint
    }
}
