/*
 * Holds one billing address as read-only string fields, Serializable so it can be written out as
 * bytes.
 */
package ecommerce.privaza.shopify.buy3.model

import java.io.Serializable

/**
 * Equality compares all eleven fields, id included.
 */
data class BillingAddress(val id:String, val address1 : String, val address2 :String, val phone : String,
                          val company : String,val firstName : String,
                          val lastName :String, val zip:String, val country :String ,val city:String,
                          val provience :String):Serializable
