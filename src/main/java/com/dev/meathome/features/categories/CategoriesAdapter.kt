/*
 * Binds categories to rows that show an icon, a name and a product count, and reports taps to the
 * host through OnCategoriesClicked.
 */
package com.dev.meathome.features.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.entities.CategoryModel
import com.dev.meathome.R
import com.dev.meathome.core.extentions.loadServerImage

/**
 * list is public and mutable, and rows only update after a notify call once it changes.
 */
class CategoriesAdapter(
    val list: MutableList<CategoryModel>,
    private val callback: OnCategoriesClicked
) : RecyclerView.Adapter<CategoriesAdapter.CategoriesVh>() {

    /**
     * attachToRoot is false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoriesVh(
        LayoutInflater.from(parent.context).inflate(R.layout.row_bank, parent, false)
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: CategoriesVh, position: Int) = holder.bind(list[position])

    inner class CategoriesVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: CategoryModel) {
            itemView.findViewById<ImageView>(R.id.ivIcon).loadServerImage(model.fullPath)
            itemView.findViewById<TextView>(R.id.tvCategoryName).text = model.name
            // Count and the localised word are joined by a space, so 12 gives "12 " followed by
            // the product string.
            itemView.findViewById<TextView>(R.id.tvItemCount).text =
                model.productsNumber.toString() + " " + itemView.context.getString(R.string.product)
            // The listener is set again on every bind, so a recycled row reports the model it now
            // shows.
            itemView.setOnClickListener { callback.onCategoriesClick(model) }
        }
    }

    interface OnCategoriesClicked {
        fun onCategoriesClick(categoryModel: CategoryModel)
    }
}
