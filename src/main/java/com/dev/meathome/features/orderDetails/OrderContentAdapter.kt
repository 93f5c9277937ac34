/*
 * Shows an order's cart entries as rows with name, a summary line, count, image and price, and
 * passes the entry of a tapped row to the callback. The list is fixed when the adapter is built.
 * onCreateViewHolder always returns an OrderContentVh, so the cast in onBindViewHolder matches
 * every holder.
 */
package com.dev.meathome.features.orderDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.entities.CartModel
import com.dev.meathome.R
import com.dev.meathome.core.customViews.RoundRectImageView
import com.dev.meathome.core.extentions.loadServerImage

class OrderContentAdapter(val list: List<CartModel>, val callback: OnOrderContentClicked):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
     return OrderContentVh(LayoutInflater.from(parent.context).inflate(R.layout.row_order_content,parent,false))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? OrderContentVh)?.bind(list[position],position)
    }

    inner class OrderContentVh(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bind(model: CartModel,position: Int) {
          // joinToString uses its default ", " separator, so attribute names "Large" and "Sliced"
          // give "Large, Sliced"; a null attributes list gives null and an empty one gives an
          // empty string.
          val combinedString = model.attributes?.joinToString {
              it.attributeName
          }
            // Detail values are joined the same way, and this line is shown only when no attribute
            // text exists.
            val combinedDetailsString = model.details?.joinToString {
                it.value
            }

                itemView.findViewById<TextView>(R.id.tvMTitle).text = model.name
                // Fall back to the details when there are no attributes
                if (combinedString.isNullOrEmpty())
                {
                    itemView.findViewById<TextView>(R.id.tvCategoryName).text = combinedDetailsString
                }else
                {
                    itemView.findViewById<TextView>(R.id.tvCategoryName).text = combinedString
                }
                // The count label is the localized count_is text, one space and the count; for a
                // count of 3 that is the label followed by " 3".
                itemView.findViewById<TextView>(R.id.tvCount).text = itemView.context.getString(R.string.count_is) +" "+ model.count
                itemView.findViewById<RoundRectImageView>(R.id.ivOrderContent).apply {
                    loadServerImage(model.fullPath)
                }
            when(model.hasDiscount)
            {
                true -> {
                    // With a discount only the reduced price is shown. For example, 45 and
                    // currency "EGP" give "45.0 EGP".
                    itemView.findViewById<TextView>(R.id.tvPrice).text =
                        "${model.priceAfterDiscount} ${model.currency}"

                }
                // Without a discount the regular price is shown, joined to the currency by one
                // space.
                false ->
                {
                    itemView.findViewById<TextView>(R.id.tvPrice).text =
                        "${model.price} ${model.currency}"
                }
            }
            // Each bind replaces the listener, so a recycled row reports the entry it currently
            // shows.
            itemView.setOnClickListener {
                 callback.onOrderContentClicked(model)
            }
        }
    }

    /**
     * Implemented by the screen hosting this list to react to a tapped entry.
     */
    interface OnOrderContentClicked{
        fun onOrderContentClicked(cartModel: CartModel)
    }
}
