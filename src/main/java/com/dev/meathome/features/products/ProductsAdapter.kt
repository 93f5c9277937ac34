/*
 * Shows a fixed list of products as rows built from the sub-category row layout. Each row shows
 * the product name and a price followed by its currency. A tap on a row passes that row's product
 * to the callback that the hosting screen supplies.
 */
package com.dev.meathome.features.products

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.entities.ProductModel
import com.dev.meathome.R

class ProductsAdapter(val list: List<ProductModel>, private val callback: OnProductClicked) :
    RecyclerView.Adapter<ProductsAdapter.ProductsVh>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductsVh(
        LayoutInflater.from(parent.context).inflate(R.layout.row_sub_categories, parent, false)
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ProductsVh, position: Int) = holder.bind(list[position])

    inner class ProductsVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: ProductModel) {
            // The after-discount price is used only when the discount flag is set, so a product at
            // 300 reduced to 250 shows 250.
            val price = if (model.hasDiscount) model.priceAfterDiscount else model.price
            itemView.findViewById<TextView>(R.id.tvCategoryName).text = model.name
            itemView.findViewById<TextView>(R.id.tvItemCount).text = "$price ${model.currency}"
            itemView.setOnClickListener { callback.onProductClick(model) }
        }
    }

    interface OnProductClicked {
        fun onProductClick(productModel: ProductModel)
    }
}
