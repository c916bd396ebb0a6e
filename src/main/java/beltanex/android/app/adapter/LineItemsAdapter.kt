/*
 * Shows each LineItem of a fixed list as one row, inflating the shopping_cart_item_checkout_new
 * layout and filling its title, variant-and-quantity and total price views. Prices are formatted
 * by the AnalyticsTracker instance with the currency passed in, which may be null.
 */
package beltanex.android.app.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import beltanex.android.app.R
import ecommerce.privaza.shopify.buy3.model.LineItem
import privaza.android.baselib.cart.AnalyticsTracker
import java.math.BigDecimal

/**
 * The lines of a placed order on the confirmation page: title, variant and the line's price
 * (unit price times quantity) in the order's currency.
 */
class LineItemsAdapter(
    private val items: ArrayList<LineItem>,
    private val context: Context,
    private val currency: String?
) : RecyclerView.Adapter<LineItemsAdapter.LineViewHolder>() {

    /**
     * Looked up once per adapter with the application context, and used only to format the line
     * prices.
     */
    private val tracker = AnalyticsTracker.getInstance(context.applicationContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.shopping_cart_item_checkout_new, parent, false)
        // The pages list the lines across: each line takes its own width, not the whole list's
        row.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        return LineViewHolder(row)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        val item = items[position]
        // An empty or null title shows as blank instead of being parsed; any other title has its
        // HTML tags and entities rendered.
        holder.title.text = if (TextUtils.isEmpty(item.title)) "" else Html.fromHtml(item.title)
        val variant = item.variantTitle ?: ""
        // A variant equal to the default_title_value string counts as no variant. With quantity 2,
        // a variant "Red" shows "Red x 2", while the default one shows just "x 2".
        if (variant.isNotEmpty() && variant != context.getString(R.string.default_title_value)) {
            holder.variant.visibility = View.VISIBLE
            holder.variant.text = "$variant x ${item.quantity}"
        } else {
            holder.variant.visibility = View.VISIBLE
            holder.variant.text = "x ${item.quantity}"
        }
        // The total is an exact decimal: a price of 12.50 with quantity 3 gives 37.50, and
        // toPlainString keeps it from being written in exponent form.
        val linePrice = item.price.multiply(BigDecimal(item.quantity))
        holder.price.text = tracker.formatPriceWithCurrency(currency, linePrice.toPlainString())
    }

    override fun getItemCount(): Int = items.size

    class LineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txtTitle)
        val variant: TextView = view.findViewById(R.id.txtVariant)
        val price: TextView = view.findViewById(R.id.txtPrice)
    }
}
