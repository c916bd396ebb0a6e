/*
 * Shows each ProductModel of the list it was given as a list_item_text row holding only the title.
 * The adapter keeps a reference to the caller's list, so both the count and the rows follow that
 * list.
 */
package beltanex.android.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import beltanex.android.app.R
import privaza.android.baselib.model.ProductModel

/**
 * The cart's strip of recommended products: one row per product with its title.
 */
class CartProductsAdapter(private val context: Context, private val products: ArrayList<ProductModel>) :
    RecyclerView.Adapter<CartProductsAdapter.ProductHolder>() {

    class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.txtListItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder =
        ProductHolder(LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false))

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        // The title is set as plain text, without HTML decoding.
        holder.titleText.text = products[position].title
    }

    override fun getItemCount(): Int = products.size
}
