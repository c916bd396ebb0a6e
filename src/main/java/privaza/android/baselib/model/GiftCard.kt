/*
 * Gift card record whose amount used and balance are held as strings.
 */
package privaza.android.baselib.model

data class GiftCard(
     val amount_used: String,
     val balance: String,
     val id: String,
     val last_characters: String
 )
